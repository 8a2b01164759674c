/*
 * Robolectric tests of the crop screen, each fed a solid red PNG written to the cache directory.
 * Loading and saving finish outside the test's own calls, so helpers poll the main looper until a
 * condition holds. The tests cover the touch block while loading, load and save failures, the
 * aspect ratio buttons and their highlight, the rotate wheel, the saved result and the editor it
 * opens, and both ways back to the home screen.
 */
package obverel.cinemagrapheffect.motionphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.mask.MaskEditor;
import app.mask.OverlayBus;
import app.motion.core.data.MediaProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityCropTest {

    @Before
    public void clearSingletons() {
        // These singletons are static fields, so clearing them before each test keeps one test's
        // state from reaching the next.
        MediaProcessor.instance = null;
        MaskEditor.instance = null;
        OverlayBus.instance = null;
    }

    private static Uri png(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        // Every call writes the same file name, so each image replaces the previous one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static ActivityController<ActivityCrop> build(Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCrop.class)
                .putExtra("SEND_URI_IMG", uri.toString());
        return Robolectric.buildActivity(ActivityCrop.class, intent);
    }

    private static ActivityCrop loaded(int width, int height) throws Exception {
        ActivityCrop crop = build(png(width, height)).setup().get();
        // blockView turning unclickable is the load-finished signal this suite relies on; the
        // first test pins that behaviour.
        waitFor(() -> !crop.blockView.isClickable());
        return crop;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 s; each pass idles the main looper first so callbacks
        // posted there have run before the condition is checked.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    private static void click(ActivityCrop crop, int id) {
        crop.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y is fixed at 10 and the meta state at 0, so calls differ only in action and x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void blockViewHoldsTouchesUntilTheImageLoads() throws Exception {
        // visible() is held back so the block can be checked before the window is shown; after it,
        // the load must clear both clickability and visibility.
        ActivityController<ActivityCrop> controller = build(png(300, 200)).create().start().resume();
        ActivityCrop crop = controller.get();
        assertTrue(crop.blockView.isClickable());
        assertEquals(View.VISIBLE, crop.blockView.getVisibility());
        controller.visible();
        waitFor(() -> !crop.blockView.isClickable());
        assertEquals(View.GONE, crop.blockView.getVisibility());
    }

    @Test
    public void aLoadFailureSaysSo() throws Exception {
        // A path that does not exist makes loading fail; a toast must appear and the block must
        // stay, leaving the screen untouchable.
        ActivityCrop crop = build(Uri.fromFile(new File("/no/such.png"))).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(crop.blockView.isClickable());
    }

    @Test
    public void ratioButtonsSetTheFrameAndHighlightOnlyTheTappedOne() throws Exception {
        ActivityCrop crop = loaded(300, 200);
        // ids and ratios are parallel arrays: each button must set both the target ratio and the
        // overlay frame's width over height to the matching value, within 0.01.
        int[] ids = {R.id.ra11, R.id.ra169, R.id.ra43, R.id.ra34, R.id.ra916};
        float[] ratios = {1f, 16f / 9, 4f / 3, 3f / 4, 9f / 16};
        for (int i = 0; i < ids.length; i++) {
            click(crop, ids[i]);
            RectF frame = crop.overlayView.getCropViewRect();
            assertEquals(ratios[i], crop.cropImageView.getTargetAspectRatio(), 0.01);
            assertEquals(ratios[i], frame.width() / frame.height(), 0.01);
            assertFalse(crop.overlayView.isFreestyleCropEnabled());
            assertHighlighted(crop, ids[i]);
        }
        click(crop, R.id.ratiofree);
        assertTrue(crop.overlayView.isFreestyleCropEnabled());
        assertHighlighted(crop, R.id.ratiofree);
    }

    /**
     * Every child of aspectRatioLayout must have a ColorDrawable background, or the cast throws;
     * exactly the tapped one may equal the accent colour.
     */
    private static void assertHighlighted(ActivityCrop crop, int id) {
        int accent = crop.getResources().getColor(R.color.colorAccent);
        for (int i = 0; i < crop.aspectRatioLayout.getChildCount(); i++) {
            View button = crop.aspectRatioLayout.getChildAt(i);
            int colour = ((ColorDrawable) button.getBackground()).getColor();
            assertEquals(button.getId() == id, colour == accent);
        }
    }

    @Test
    public void theWheelRotatesShowsTheAngleAndFitsTheImageBack() throws Exception {
        ActivityCrop crop = loaded(300, 200);
        View wheel = crop.findViewById(R.id.rotate_scroll_wheel);
        float scale = crop.cropImageView.getCurrentScale();
        // A drag from x 300 to x 90, 210 px to the left, must give exactly 5 degrees, shown with
        // one decimal and a degree sign.
        touch(wheel, MotionEvent.ACTION_DOWN, 300);
        touch(wheel, MotionEvent.ACTION_MOVE, 90);
        assertEquals(5f, crop.cropImageView.getCurrentAngle(), 0.01);
        assertEquals(String.format("%.1f\u00b0", 5f), crop.rotateIndexText.getText().toString());
        // While the finger is down the scale stays put; only after ACTION_UP must the image grow
        // by more than 5 percent, which the test takes as fitting it back.
        assertEquals(scale, crop.cropImageView.getCurrentScale(), 1e-4);
        touch(wheel, MotionEvent.ACTION_UP, 90);
        waitFor(() -> crop.cropImageView.getCurrentScale() > scale * 1.05f);
    }

    @Test
    public void cropSavesAPngAndOpensTheEditorOnIt() throws Exception {
        ActivityCrop crop = loaded(300, 200);
        click(crop, R.id.ra11);
        click(crop, R.id.btCrop);
        // Right after the tap the label hides and the progress bar shows while saving runs.
        assertEquals(View.INVISIBLE, crop.cropText.getVisibility());
        assertEquals(View.VISIBLE, crop.progressBar.getVisibility());
        // peek leaves the Intent queued; getNextStartedActivity then takes it off.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(JavaActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap result = BitmapFactory.decodeFile(Uri.parse(next.getStringExtra("uri_crop")).getPath(), options);
        assertEquals("image/png", options.outMimeType);
        // The 1:1 ratio chosen before cropping must yield a square PNG.
        assertEquals(result.getWidth(), result.getHeight());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aCropFailureSaysSoAndGivesTheButtonBack() throws Exception {
        ActivityCrop crop = loaded(300, 200);
        // A directory created at the output path makes writing the file there fail; mkdirs must
        // return true, so nothing may exist at that path beforehand.
        assertTrue(new File(crop.cropImageView.getImageOutputPath()).mkdirs());
        click(crop, R.id.btCrop);
        // After the failure the label returns, the progress bar hides, a toast explains, no
        // activity starts and the screen stays open.
        waitFor(() -> crop.cropText.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, crop.progressBar.getVisibility());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void backButtonAndBackKeyStartAFreshHome() throws Exception {
        for (int way = 0; way < 2; way++) {
            // A fresh activity for each way, and neither way waits for the image to load.
            ActivityCrop crop = build(png(300, 200)).setup().get();
            if (way == 0) click(crop, R.id.btVoltar);
            else for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                crop.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            Intent next = shadowOf(crop).getNextStartedActivity();
            // Both ways must start ActivityHome and finish this screen.
            assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
            assertTrue(crop.isFinishing());
        }
    }
}
