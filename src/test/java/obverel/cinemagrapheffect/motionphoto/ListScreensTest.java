/*
 * Robolectric tests for the project-history screen (ActivityOldProject) and the more-apps screen
 * (ActivityMoresApp). Each test starts with the static singletons cleared. History tests save
 * projects through store before building the screen. More-apps tests go through loadedMoreApps,
 * which waits for the list and the spinner delay before anything is checked. Row taps are checked
 * through the intent Robolectric records as the next started activity, and both back paths are
 * checked to start ActivityHome and finish the screen.
 */
package obverel.cinemagrapheffect.motionphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.mask.BitmapUtils;
import app.mask.MaskEditor;
import app.mask.OverlayBus;
import app.motion.core.data.MediaProcessor;
import app.motion.core.model.MotionPhoto;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The fixed 360x640 dp screen gives the RecyclerViews room to lay out every row, so getChildCount
 * and getChildAt see all entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ListScreensTest {

    @Before
    public void setUp() {
        // Clears the cached instances so each test creates them again for its own application
        // instead of reusing one from an earlier test.
        MediaProcessor.instance = null;
        MaskEditor.instance = null;
        OverlayBus.instance = null;
    }

    /**
     * Saves a blank 40x30 bitmap under the given name and wraps its Uri in a MotionPhoto with that
     * name. It then prepares the project through the shared MediaProcessor. The returned id is
     * what the history screen is expected to send when that row is tapped.
     */
    static long store(String name) throws Exception {
        Uri uri = BitmapUtils.saveImage(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), name);
        MotionPhoto project = new MotionPhoto(name, null, uri);
        project.prepare(MediaProcessor.getInstance(RuntimeEnvironment.getApplication()));
        return project.id;
    }

    static void assertHomeOpened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Builds the screen and checks that the spinner shows at once. It then runs the main looper
     * until appList fills or 10 s of uptime pass, yielding between idles so any loading thread can
     * run.
     */
    static ActivityMoresApp loadedMoreApps() {
        ActivityMoresApp activity = Robolectric.buildActivity(ActivityMoresApp.class).setup().get();
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        long deadline = SystemClock.uptimeMillis() + 10000;
        while (activity.appList.isEmpty() && SystemClock.uptimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // The spinner must still be visible right after the list fills; it is expected to be gone
        // only after the 200 ms advance below.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    @Test
    public void historyListsStoredProjectsAndOpensTheTappedOne() throws Exception {
        // Saved before "second", and expected in the second row (index 1) of the list.
        long first = store("first");
        store("second");
        ActivityOldProject activity = Robolectric.buildActivity(ActivityOldProject.class).setup().get();
        // Runs pending main-looper tasks before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.galleryView;
        assertEquals(2, list.getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_item).getVisibility());
        View row = list.getChildAt(1);
        assertEquals("first", ((TextView) row.findViewById(R.id.galeria_nome)).getText().toString());
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JavaActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing extra fail instead of matching a real id.
        assertEquals(first, next.getLongExtra("idProjeto", -1));
    }

    @Test
    public void emptyHistoryShowsNoItem() {
        ActivityOldProject activity = Robolectric.buildActivity(ActivityOldProject.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_item).getVisibility());
        assertEquals(0, activity.galleryView.getAdapter().getItemCount());
    }

    @Test
    public void historyBackOpensFreshHome() {
        // Two screens are needed because the first one is finishing after its button click; the
        // second checks the system back key on its own.
        ActivityOldProject bar = Robolectric.buildActivity(ActivityOldProject.class).setup().get();
        bar.findViewById(R.id.btVoltar).performClick();
        assertHomeOpened(bar);
        ActivityOldProject key = Robolectric.buildActivity(ActivityOldProject.class).setup().get();
        key.onBackPressed();
        assertHomeOpened(key);
    }

    @Test
    public void moreAppsListsShippedEntriesThenHidesSpinner() {
        ActivityMoresApp activity = loadedMoreApps();
        // The title is expected to be empty, which TextUtils accepts as either null or "".
        assertTrue(TextUtils.isEmpty(activity.getSupportActionBar().getTitle()));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        String[] names = {"Sample App One", "Sample App Two", "Sample App Three"};
        assertEquals(names.length, activity.recyclerView.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) activity.recyclerView.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void moreAppsTapOpensStorePageOrWebFallback() {
        ActivityMoresApp activity = loadedMoreApps();
        View row = activity.recyclerView.getChildAt(1);
        row.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.sampletwo"),
                shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.sampletwo");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsBackOpensFreshHome() {
        ActivityMoresApp bar = Robolectric.buildActivity(ActivityMoresApp.class).setup().get();
        bar.findViewById(R.id.btVoltar).performClick();
        assertHomeOpened(bar);
        ActivityMoresApp key = Robolectric.buildActivity(ActivityMoresApp.class).setup().get();
        key.onBackPressed();
        assertHomeOpened(key);
    }
}
