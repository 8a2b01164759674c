/*
 * Robolectric tests drive the launcher ActivityHome through its four buttons and check which
 * activity each one starts. Camera and gallery are gated by runtime permissions and a rationale
 * dialog, and a granted path ends in ActivityCrop with "SEND_URI_IMG" while home finishes. The
 * last two tests cover the native ad. setUp resets the singletons and FileProvider's cache, then
 * registers activities in an "other" package that answer capture and pick. The helpers chain:
 * clickOnHome builds a fresh home, clicks and drains the main looper; nextStarted pops intents
 * past permission requests; opensCrop asserts the crop hand-off.
 */
package obverel.cinemagrapheffect.motionphoto;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.internal.ads.AdLoaderBuilder;
import com.google.android.gms.internal.ads.AdsClient;
import com.google.android.gms.internal.ads.MediationAdapterFactory;

import app.mask.MaskEditor;
import app.mask.OverlayBus;
import app.motion.core.data.MediaProcessor;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifiers give the window a 360x640 dp size, so the decor view has nonzero width and height
 * for the screenshot bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityHomeTest {

    /**
     * The start: the launcher shows its buttons. A picture of the screen goes to the file named by
     * the "screen" property (target/home.png by default).
     */
    @Test
    public void startsWithItsButtons() throws Exception {
        // setup() runs the lifecycle through resume and makes the window visible, so the views are
        // laid out before they are checked.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        for (int id : new int[]{R.id.btCamera, R.id.btGaleria, R.id.btHistorico, R.id.btMaisApps}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
            // isShown is true only when every ancestor is visible too, so this catches a hidden
            // parent that the button's own visibility check misses.
            assertEquals(true, home.findViewById(id).isShown());
        }
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero dimension would make
        // createBitmap throw, which the screen qualifiers prevent.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // FileOutputStream throws if the target's parent directory does not exist;
        // try-with-resources closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/home.png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Order matters: the rationale test compares this array with what home requested, and grant
     * arrays below line up with it by position, so {G, G, D} denies only CAMERA.
     */
    private static final String[] CAMERA_PERMS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA};
    private static final String[] STORAGE_PERMS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    /**
     * Short names keep grant arrays such as {G, G, D} readable position by position against the
     * permission arrays.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    /** Other apps take the capture and the pick. FileProvider caches its roots, which are new in each test. */
    @Before
    public void setUp() throws Exception {
        // Clearing the static instances gives each test new singletons instead of ones still tied
        // to the previous test's application or database.
        MediaProcessor.instance = null;
        MaskEditor.instance = null;
        OverlayBus.instance = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        IntentFilter[] filters = {new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE), new IntentFilter(Intent.ACTION_PICK, "image/*")};
        for (IntentFilter filter : filters) {
            // The filter's own action doubles as the class name, so each filter gets a distinct
            // activity in the "other" package.
            ComponentName app = new ComponentName("other", filter.getAction(0));
            // Implicit intents sent to startActivity carry CATEGORY_DEFAULT, and a filter without
            // that category would not match them.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The activity is registered first because the package manager shadow attaches filters
            // only to activities it already knows.
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, filter);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each call builds a new home, so a test that calls it twice gets two independent activities;
     * idle runs whatever the click posted, such as a permission request or a dialog.
     */
    private static ActivityHome clickOnHome(int button) {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Skips the permission requests, which Robolectric records as started activities. */
    private static Intent nextStarted(ActivityHome home) {
        // getNextStartedActivity removes the intent it returns, so every call consumes the queue;
        // the loop drops permission-request entries and returns the first other intent, or null
        // once the queue is empty.
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    private static Intent opensCrop(ActivityHome home) {
        // A null from nextStarted fails here with a NullPointerException rather than an assertion
        // message.
        Intent crop = nextStarted(home);
        assertEquals(ActivityCrop.class.getName(), crop.getComponent().getClassName());
        assertTrue(home.isFinishing());
        return crop;
    }

    /** Camera, permissions held: the capture writes to a provider URI; cancel stays, OK crops that file. */
    @Test
    public void cameraPhotoReachesCrop() {
        // With all three permissions already held, the click asks for nothing and goes straight to
        // the capture intent.
        shadowOf(app()).grantPermissions(CAMERA_PERMS);
        ActivityHome home = clickOnHome(R.id.btCamera);
        Intent capture = nextStarted(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is where the camera app writes the photo; the checks require a content URI
        // under the app's provider authority, not a file URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("obverel.cinemagrapheffect.motionphoto.provider", output.getAuthority());
        File photo = home.tempPhotoFile;
        // The name must be "JPEG_", eight digits, an underscore, six digits, an underscore, any
        // run of digits (possibly none) and ".jpg".
        assertTrue(photo.getName().matches("JPEG_\\d{8}_\\d{6}_\\d*\\.jpg"));
        // Matching the last path segment ties the provider URI to the very file home keeps in
        // tempPhotoFile.
        assertEquals(photo.getName(), output.getLastPathSegment());

        // A cancelled capture with no data must start nothing and leave home open.
        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(home));
        assertFalse(home.isFinishing());

        // The OK result carries no data intent, so home must take the photo from its own
        // tempPhotoFile and pass it to the crop as a file URI.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo).toString(), opensCrop(home).getStringExtra("SEND_URI_IMG"));
    }

    /** Gallery: storage asked (22) and granted, the chooser of ACTION_PICK image/*; the picked PNG goes to the crop. */
    @Test
    public void galleryPickReachesCrop() throws Exception {
        ActivityHome home = clickOnHome(R.id.btGaleria);
        // No permissions are granted in this test, so the gallery click ends in a request with
        // code 22 for the two storage permissions.
        assertEquals(22, shadowOf(home).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE_PERMS, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // Calling the callback directly plays the user granting both storage permissions.
        home.onRequestPermissionsResult(22, STORAGE_PERMS, new int[]{G, G});
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real request in EXTRA_INTENT, so the pick's action and type are
        // read from there.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A real 40x30 PNG is written to the cache directory so the picked URI points at a
        // decodable file.
        File png = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult matches the chooser intent to the request code home used when starting it
        // and delivers the picked URI as the result's data.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(Uri.fromFile(png).toString(), opensCrop(home).getStringExtra("SEND_URI_IMG"));
    }

    /** One denied permission, or a cancelled request, leaves home as it is (11, 22); all granted opens the camera; held ones the gallery. */
    @Test
    public void permissionResultsDecide() {
        // No permissions are held, so each click ends in a request: code 11 for the camera, 22 for
        // the gallery.
        ActivityHome camera = clickOnHome(R.id.btCamera);
        assertEquals(11, shadowOf(camera).getLastRequestedPermission().requestCode);
        // The third result denies CAMERA while the two storage permissions are granted.
        camera.onRequestPermissionsResult(11, CAMERA_PERMS, new int[]{G, G, D});
        ActivityHome gallery = clickOnHome(R.id.btGaleria);
        // Denying WRITE_EXTERNAL_STORAGE alone must block the gallery.
        gallery.onRequestPermissionsResult(22, STORAGE_PERMS, new int[]{D, G});
        // Empty result arrays are what Android delivers when a request is cancelled; they must
        // count as not granted.
        camera.onRequestPermissionsResult(11, CAMERA_PERMS, new int[0]);
        gallery.onRequestPermissionsResult(22, STORAGE_PERMS, new int[0]);
        // After two denials and two cancellations, neither activity may have started anything past
        // its permission requests or finished.
        for (ActivityHome home : new ActivityHome[]{camera, gallery}) {
            assertNull(nextStarted(home));
            assertFalse(home.isFinishing());
        }
        // Home acts on the result array alone: the application still holds none of the camera
        // permissions, yet all three granted here opens the capture.
        camera.onRequestPermissionsResult(11, CAMERA_PERMS, new int[]{G, G, G});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted(camera).getAction());
        // Once storage is granted at the application level, a second click skips the request and
        // starts the chooser without any callback.
        shadowOf(app()).grantPermissions(STORAGE_PERMS);
        gallery.findViewById(R.id.btGaleria).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(gallery).getAction());
    }

    /** Where Android wants a rationale, the dialog explains first; its button asks for the permissions. */
    @Test
    public void rationaleDialogAsksForPermissions() {
        // The rationale flag is set for CAMERA only, which is enough to send the camera click to
        // the dialog instead of a request.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        ActivityHome home = clickOnHome(R.id.btCamera);
        assertNull(shadowOf(home).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.permissao_titulo),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(home.getString(R.string.permissao_texto),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's request is posted to the main looper, so it is drained before the
        // recorded request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, shadowOf(home).getLastRequestedPermission().requestCode);
        assertArrayEquals(CAMERA_PERMS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    /** More apps and history open their screens; home finishes. */
    @Test
    public void moreAppsAndHistoryOpenTheirScreens() {
        // Buttons and screen class names are parallel arrays paired by index.
        int[] buttons = {R.id.btMaisApps, R.id.btHistorico};
        String[] screens = {ActivityMoresApp.class.getName(), ActivityOldProject.class.getName()};
        for (int i = 0; i < 2; i++) {
            ActivityHome home = clickOnHome(buttons[i]);
            assertEquals(screens[i], nextStarted(home).getComponent().getClassName());
            assertTrue(home.isFinishing());
        }
    }

    /**
     * Records destroy() so the test can see whether home destroys the ad it holds when it is
     * itself destroyed.
     */
    private static class RecordingAd extends UnifiedNativeAd {
        boolean destroyed;
        @Override public void destroy() { destroyed = true; }
    }

    /** The loaded ad shows the placeholder and is bound to the template; onDestroy destroys it. */
    @Test
    public void nativeAdShownAndDestroyed() {
        // The ad's load callbacks arrive through the main looper, so it is idled before the
        // placeholder and template are checked.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityHome home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.placeholder).getVisibility());
        TemplateView template = home.findViewById(R.id.my_template);
        assertNotNull(template.styles);
        assertNotNull(template.nativeAd);
        // The template must be bound to the very ad home keeps, not a copy.
        assertSame(ActivityHome.getNativeAd(home), template.nativeAd);

        RecordingAd ad = new RecordingAd();
        // Replacing the held ad routes home's destroy call to RecordingAd; pause, stop and destroy
        // must all run to reach onDestroy.
        ActivityHome.setNativeAd(home, ad);
        controller.pause().stop().destroy();
        assertTrue(ad.destroyed);
    }

    /** A loader that fails to build leaves home working, with no ad. */
    @Test
    public void aLoaderThatFailsToBuildLeavesHomeWithoutAnAd() {
        // AdsClient.instance is static, so the original factory is kept and restored in finally;
        // leaving the throwing one in place would affect later tests.
        AdsClient.LoaderFactory factory = AdsClient.instance.loaderFactory;
        ReflectionHelpers.setField(AdsClient.instance, "loaderFactory", new AdsClient.LoaderFactory() {
            @Override
            public AdLoaderBuilder createBuilder(Context context, String unitId, MediationAdapterFactory mediation) {
                return new AdLoaderBuilder() {
                    @Override
                    public AdLoaderBuilder build() throws RemoteException {
                        // Building the loader throws RemoteException, the failure home must
                        // survive.
                        throw new RemoteException("no ads service");
                    }
                };
            }
        });
        try {
            ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.findViewById(R.id.btCamera).isShown());
            // After the failed build home keeps its buttons and holds no ad.
            assertNull(ActivityHome.getNativeAd(home));
        } finally {
            ReflectionHelpers.setField(AdsClient.instance, "loaderFactory", factory);
        }
    }
}
