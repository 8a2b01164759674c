/*
 * Robolectric tests of ActivityVideoView, the screen that plays a finished video. Before each test
 * a one-frame 16x16 MP4 is encoded into external storage, and open() launches the screen with its
 * path under "Filepath". Playback tests follow the progressTicker runnable on the screen's
 * handler; share tests read back the bytes behind each chooser's content URI. The rating dialog
 * writes "rating_para" in the "mPreferent" preferences, which flag() reads, and once it is set a
 * later open shows no dialog.
 */
package obverel.cinemagrapheffect.motionphoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RatingBar;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.jcodec.api.android.AndroidSequenceEncoder;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The "details?id=" suffix is shared by the market URI and the web URL the rating tests
     * expect.
     */
    private final String store = "details?id=" + app.getPackageName();
    private File mp4;

    @Before
    public void video() throws Exception {
        // FileProvider keeps the first test's storage root in a static cache.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        mp4 = new File(Environment.getExternalStorageDirectory(), "v.mp4");
        // One transparent black frame at 30 fps is enough for a playable file; the content is
        // never checked.
        AndroidSequenceEncoder encoder = AndroidSequenceEncoder.createSequenceEncoder(mp4, 30);
        encoder.encodeImage(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        encoder.finish();
    }

    private ActivityVideoView open() {
        return Robolectric.buildActivity(ActivityVideoView.class,
                new Intent(app, ActivityVideoView.class).putExtra("Filepath", mp4.getPath())).setup().get();
    }

    private long flag() {
        // Returns -1 while the preference is unset; any submitted rating sets it to 1.
        return app.getSharedPreferences("mPreferent", 0).getLong("rating_para", -1);
    }

    private static ActivityVideoView rate(ActivityVideoView v, int stars) {
        ((RatingBar) v.ratingDialog.findViewById(R.id.rat)).setRating(stars);
        v.ratingDialog.findViewById(R.id.submid).performClick();
        assertFalse(v.ratingDialog.isShowing());
        return v;
    }

    @Test
    public void playStartsATapPausesAndTheEndRewinds() {
        ActivityVideoView v = open();
        v.playImage.performClick();
        assertTrue(v.videoView.isPlaying());
        assertEquals(View.INVISIBLE, v.playImage.getVisibility());
        // Playing posts progressTicker to the handler; pausing must remove it so no updates run
        // while stopped.
        assertTrue(v.handler.hasCallbacks(v.progressTicker));
        ((View) v.videoView.getParent().getParent()).performClick();
        assertFalse(v.videoView.isPlaying());
        assertEquals(View.VISIBLE, v.playImage.getVisibility());
        assertFalse(v.handler.hasCallbacks(v.progressTicker));
        v.playImage.performClick();
        v.videoView.seekTo(500);
        // Completion after a seek to 500 ms must rewind to 0 and bring the play icon back.
        shadowOf(v.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(0, v.videoView.getCurrentPosition());
        assertEquals(View.VISIBLE, v.playImage.getVisibility());
    }

    @Test
    public void leavingWhilePlayingStopsTheTicker() {
        ActivityController<ActivityVideoView> controller = Robolectric.buildActivity(ActivityVideoView.class,
                new Intent(app, ActivityVideoView.class).putExtra("Filepath", mp4.getPath())).setup();
        ActivityVideoView v = controller.get();
        v.playImage.performClick();
        // Back while playing, then a full teardown, must leave no ticker queued on the handler.
        v.onBackPressed();
        controller.pause().stop().destroy();
        assertFalse(v.handler.hasCallbacks(v.progressTicker));
    }

    @Test
    public void sharesSendTheContentUriOfTheVideo() throws Exception {
        ActivityVideoView v = open();
        int[] buttons = {R.id.btFacebook, R.id.btTwitter, R.id.btInstagram, R.id.btCompartilhar};
        // Parallel to the buttons: three app packages the share intent must target, and null for
        // the generic share button, which targets none.
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", null};
        for (int i = 0; i < buttons.length; i++) {
            v.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(v).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/*", send.getType());
            assertEquals(apps[i], send.getPackage());
            // Opening the stream through the activity's resolver proves the provider URI resolves
            // to the MP4, byte for byte.
            try (InputStream in = v.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
                assertArrayEquals(Files.readAllBytes(mp4.toPath()), ByteStreams.toByteArray(in));
            }
        }
    }

    @Test
    public void remindClosesTheDialogAndFourStarsOpenTheStoreOnce() {
        ActivityVideoView v = open();
        // "Remind" closes the dialog without writing the flag, so the next open asks again.
        v.ratingDialog.findViewById(R.id.remind).performClick();
        assertFalse(v.ratingDialog.isShowing());
        assertEquals(-1, flag());
        v = rate(open(), 4);
        // Four stars open the store through the market URI and set the flag, so a later open has
        // no rating dialog at all.
        assertEquals("market://" + store, shadowOf(v).getNextStartedActivity().getDataString());
        assertEquals(1, flag());
        assertNull(open().ratingDialog);
    }

    @Test
    public void withoutAStoreAppTheWebPageOpens() {
        // With checkActivities on, starting an intent nothing resolves fails; only the web URL is
        // registered, so the market attempt fails and the web page opens.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + store));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        ActivityVideoView v = rate(open(), 5);
        assertEquals(web.getData(), shadowOf(v).getNextStartedActivity().getData());
    }

    @Test
    public void fewerStarsThankTheUser() {
        ActivityVideoView v = rate(open(), 3);
        // Three stars only thank the user: nothing is started, but the flag is still set.
        assertTrue(ShadowToast.showedToast("Thanks for rating!"));
        assertNull(shadowOf(v).getNextStartedActivity());
        assertEquals(1, flag());
    }

    @Test
    public void backAndTheBackButtonOpenAFreshHome() {
        for (int i = 0; i < 2; i++) {
            ActivityVideoView v = open();
            if (i == 0) v.findViewById(R.id.btVoltar).performClick();
            else v.onBackPressed();
            Intent home = shadowOf(v).getNextStartedActivity();
            assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
            // Both flags must be set on the home intent; the mask ignores any others.
            int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            assertEquals(fresh, home.getFlags() & fresh);
            assertTrue(v.isFinishing());
        }
    }
}
