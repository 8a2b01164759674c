package obverel.cinemagrapheffect.motionphoto;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityHomeTest {

    /**
     * The start: the launcher shows its buttons. A picture of the screen goes to the file named by
     * the "screen" property (target/home.png by default).
     */
    @Test
    public void startsWithItsButtons() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        for (int id : new int[]{R.id.btCamera, R.id.btGaleria, R.id.btHistorico, R.id.btMaisApps}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
            assertEquals(true, home.findViewById(id).isShown());
        }
        View root = home.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/home.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
