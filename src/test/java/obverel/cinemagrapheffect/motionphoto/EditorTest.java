/*
 * Robolectric tests of the editor JavaActivity and of the mask, mesh and database classes it uses.
 * setUp writes a 400x300 blue image with black stripes; open builds the editor from the "uri_crop"
 * extra, a shared stream or a stored "idProjeto", then drains the main looper. touch and drag
 * express positions in image pixels and map them through the view's image matrix, pinch builds
 * two-pointer gestures, and shown, changed and idleFor compare preview frames over simulated time.
 * Most tests check the result by reading the project back through database.findProject.
 */
package obverel.cinemagrapheffect.motionphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.SeekBar;

import app.mask.BitmapUtils;
import app.mask.MaskEditor;
import app.mask.OverlayBus;
import app.motion.core.data.MediaProcessor;
import app.mesh.TriangleMesh;
import app.motion.core.model.MotionPhoto;
import app.motion.listeners.geometry.ControlPoint;
import app.motion.listeners.geometry.SelectionShape;
import obverel.cinemagrapheffect.motionphoto.views.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditorTest {
    /**
     * File URI of crop.png, rewritten before every test.
     */
    Uri image;

    @Before
    public void setUp() throws Exception {
        MediaProcessor.instance = null;
        MaskEditor.instance = null;
        OverlayBus.instance = null;
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // Black stripes 10 px wide every 20 px over blue give changed() clear red and blue
        // contrast when the image warps.
        for (int x = 0; x < 400; x += 20) {
            canvas.drawRect(x, 0, x + 10, 300, new android.graphics.Paint());
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = Uri.fromFile(file);
    }

    JavaActivity open(Intent intent) {
        // setClass makes any intent explicit to JavaActivity, including the ACTION_SEND ones; idle
        // lets the loading posted to the main looper finish.
        intent.setClass(RuntimeEnvironment.getApplication(), JavaActivity.class);
        JavaActivity activity = Robolectric.buildActivity(JavaActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    JavaActivity openCrop() {
        return open(new Intent().putExtra("uri_crop", image.toString()));
    }

    /** Sends a touch at image pixel (x, y) to the editor's image view. */
    static void touch(JavaActivity activity, int action, float x, float y) {
        float[] point = {x, y};
        // Mapping through a copy of the image matrix turns image pixels into view coordinates
        // whatever fit or zoom the view applies.
        Matrix matrix = new Matrix(activity.zoomImageView.getImageMatrix());
        matrix.mapPoints(point);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
        activity.zoomImageView.dispatchTouchEvent(event);
        event.recycle();
    }

    static void drag(JavaActivity activity, float x1, float y1, float x2, float y2) {
        touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
        // Ten evenly spaced moves precede the lift; from 100 to 160 the moves pass 106, 112 and so
        // on up to 160.
        for (int i = 1; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(activity, MotionEvent.ACTION_UP, x2, y2);
    }

    JavaActivity openProject(long id) {
        return open(new Intent().putExtra("idProjeto", id));
    }

    static void click(JavaActivity activity, int... ids) {
        // Clicks every id in order and idles once at the end; pen followed by a tool opens the pen
        // panel and picks that tool.
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int maskAlpha(Bitmap mask, int x, int y) {
        // A mask that is still null counts as fully transparent.
        return mask == null ? 0 : Color.alpha(mask.getPixel(x, y));
    }

    @Test
    public void opensFromTheCropTheSharedImageAndTheStoredProject() {
        JavaActivity activity = openCrop();
        assertTrue(activity.projectLoaded);
        assertEquals(400, activity.currentProject.getWidth());
        assertEquals(View.VISIBLE, activity.toolBar.getVisibility());
        assertTrue(activity.findViewById(R.id.btMask).isEnabled());
        assertEquals(400, activity.zoomImageView.getDrawable().getIntrinsicWidth());
        long id = activity.currentProject.id;
        // Opening from the crop stores the project in the database at once.
        assertNotNull(activity.database.findProject(id));

        JavaActivity shared = open(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, image));
        assertTrue(shared.projectLoaded);
        // A shared image creates a second project with its own id.
        assertTrue(shared.currentProject.id != id);

        // Request code 2 with result 0, PERMISSION_GRANTED, must leave the shared project loaded.
        shared.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(shared.projectLoaded);

        JavaActivity stored = openProject(id);
        assertEquals(id, stored.currentProject.id);
        assertEquals(300, stored.currentProject.getHeight());
        assertTrue(stored.findViewById(R.id.btMask).isEnabled());
    }

    @Test
    public void aContentUriShareOpensTheImageTurnedByItsExif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The JPEG goes under the app's external files so the FileProvider URI below can serve it.
        File file = new File(app.getExternalFilesDir(null), "Pictures/shared.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapFactory.decodeFile(image.getPath()).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF rotation by 90 degrees must swap the sides, so the 400x300 image opens as 300x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri content = FileProvider.getUriForFile(app, app.getPackageName() + ".provider", file);
        JavaActivity shared = open(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, content));
        assertTrue(shared.projectLoaded);
        assertEquals(300, shared.currentProject.getWidth());
        assertEquals(400, shared.currentProject.getHeight());
    }

    @Test
    public void turningThePhoneKeepsTheOpenProject() {
        ActivityController<JavaActivity> controller = Robolectric.buildActivity(JavaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JavaActivity.class).putExtra("uri_crop", image.toString())).setup();
        JavaActivity activity = controller.get();
        click(activity, R.id.pen, R.id.btMovimento);
        drag(activity, 100, 150, 160, 150);
        long id = activity.currentProject.id;
        // The editor handles the configuration change itself: assertSame shows no new instance,
        // and the table still holds one project, not a duplicate.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertEquals(id, activity.currentProject.id);
        assertEquals(1, activity.currentProject.controlPoints.size());
        assertEquals(1, DatabaseUtils.queryNumEntries(activity.database.getReadableDatabase(), "tb_projeto"));
    }

    @Test
    public void motionArrowIsDrawnStoredAndRestored() {
        JavaActivity activity = openCrop();
        click(activity, R.id.pen, R.id.btMovimento);
        drag(activity, 100, 150, 160, 150);
        // Halfway along the arrow, at (130, 150), the preview is painted in the accent colour.
        assertEquals(activity.getColor(R.color.colorAccent), activity.previewBitmap.getPixel(130, 150));
        ControlPoint point = openProject(activity.currentProject.id).currentProject.controlPoints.get(0);
        // A tolerance of 1 px absorbs the float round trip through the image matrix.
        assertEquals(100, point.x, 1);
        assertEquals(160, point.targetX, 1);
        assertFalse(point.fixed);
    }

    @Test
    public void sequenceLaysPointsBySizeBarSpacing() {
        JavaActivity activity = openCrop();
        click(activity, R.id.pen, R.id.btMovSequence);
        // A 210 px sequence stroke at the default brush size lays 6 points.
        drag(activity, 50, 150, 260, 150);
        assertEquals(6, activity.currentProject.controlPoints.size());

        SeekBar.OnSeekBarChangeListener sizeBar = shadowOf(activity.editor.brushSizeBar).getOnSeekBarChangeListener();
        // The bar's progress is offset by MaskEditor.minSize, so this sets a brush size of 80.
        sizeBar.onProgressChanged(activity.editor.brushSizeBar, 80 - MaskEditor.minSize, true);
        // The details icon shows while the bar is dragged and hides on release.
        assertEquals(View.VISIBLE, activity.detailsIcon.getVisibility());
        sizeBar.onStopTrackingTouch(activity.editor.brushSizeBar);
        assertEquals(View.INVISIBLE, activity.detailsIcon.getVisibility());
        drag(activity, 50, 50, 260, 50);
        // The same stroke length at size 80 adds only 3 more points, so the spacing follows the
        // size bar.
        assertEquals(6 + 3, activity.currentProject.controlPoints.size());
    }

    @Test
    public void stabilizeShowsTheMagnifierAndAddsAnAnchorOnRelease() {
        JavaActivity activity = openCrop();
        click(activity, R.id.pen, R.id.btEstabilizar);
        touch(activity, MotionEvent.ACTION_DOWN, 200, 100);
        // Pressing shows the magnifier without adding a point yet; the anchor is added and stored
        // only on release, and it is fixed.
        assertEquals(View.VISIBLE, activity.magnifierView.getVisibility());
        assertTrue(activity.currentProject.controlPoints.isEmpty());
        touch(activity, MotionEvent.ACTION_UP, 200, 100);
        assertEquals(View.INVISIBLE, activity.magnifierView.getVisibility());
        assertTrue(activity.database.findProject(activity.currentProject.id).controlPoints.get(0).fixed);
    }

    @Test
    public void maskIsPaintedErasedAndStored() {
        // Running AsyncTasks inline on the calling thread makes mask saves finish before the
        // assertions read them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JavaActivity activity = openCrop();
        click(activity, R.id.btMask);
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(View.VISIBLE, activity.magnifierView.getVisibility());
        touch(activity, MotionEvent.ACTION_MOVE, 140, 100);
        touch(activity, MotionEvent.ACTION_UP, 140, 100);
        // The stroke from 100 to 140 at y = 100 masks (120, 100) but leaves the far corner (300,
        // 250) clear.
        assertTrue(maskAlpha(activity.editor.buffer.bitmap, 120, 100) > 0);
        assertEquals(0, maskAlpha(activity.editor.buffer.bitmap, 300, 250));

        JavaActivity reopened = openProject(activity.currentProject.id);
        assertTrue(maskAlpha(reopened.editor.buffer.bitmap, 120, 100) > 0);
        // btApagarMascara switches to erasing; dragging across the stored stroke must clear it in
        // the buffer and in the database.
        click(reopened, R.id.btApagarMascara);
        drag(reopened, 90, 100, 150, 100);
        assertEquals(0, maskAlpha(reopened.editor.buffer.bitmap, 120, 100));
        assertEquals(0, maskAlpha(openProject(activity.currentProject.id).currentProject.mask, 120, 100));
    }

    @Test
    public void theLengthChosenOnTheSaveScreenOutlastsALaterMaskStroke() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<JavaActivity> editor = Robolectric.buildActivity(JavaActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), JavaActivity.class).putExtra("uri_crop", image.toString())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        JavaActivity activity = editor.get();
        click(activity, R.id.btSalvar);
        editor.pause();
        // The editor is paused before the save screen opens, as when the save screen covers it.
        ActivitySave save = Robolectric.buildActivity(ActivitySave.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        save.tempoSeek.setProgress(7000);
        // Progress 7000 is stored on the lift as a 3000 ms duration.
        shadowOf(save.tempoSeek).getOnSeekBarChangeListener().onStopTrackingTouch(save.tempoSeek);
        save.findViewById(R.id.cancle_save).performClick();
        editor.resume();
        click(activity, R.id.btMask);
        drag(activity, 100, 100, 140, 100);
        // The mask stroke saves the project again after resume; the duration chosen on the save
        // screen, 3000 ms, must survive that save.
        assertEquals(3000, MediaProcessor.getInstance(activity).findProject(activity.currentProject.id).duration);
    }

    @Test
    public void selectionDeletesThePointsInsideAndRebuildsTheMesh() {
        JavaActivity activity = openCrop();
        click(activity, R.id.pen, R.id.btMovimento);
        drag(activity, 100, 100, 120, 100);
        drag(activity, 300, 200, 320, 200);
        click(activity, R.id.btSelect);
        // The selection rectangle 80..200 by 80..150 holds the arrow at (100, 100) only; the one
        // at (300, 200) stays.
        drag(activity, 80, 80, 200, 150);
        MotionPhoto stored = activity.database.findProject(activity.currentProject.id);
        assertEquals(1, stored.controlPoints.size());
        assertEquals(300, stored.controlPoints.get(0).x, 1);
        TriangleMesh mesh = activity.shapeDrawer.mesh;
        assertEquals(1, mesh.points.size());
        // One remaining point in the image rectangle joins the four corners, giving 4 triangles,
        // as the 2n + 2 rule in the mesh test predicts for n = 1.
        assertEquals(4, mesh.triangles.size());
    }

    @Test
    public void zoomToolPinchesTheImageAndOtherToolsTurnZoomOff() {
        JavaActivity activity = openCrop();
        click(activity, R.id.btZoom);
        ZoomImageView view = activity.zoomImageView;
        pinch(view, 100, 200);
        // Spreading the fingers from 100 px to 200 px each side of centre doubles their distance,
        // so the scale must pass 1.5.
        assertTrue(view.getZoomScale() > 1.5f);
        click(activity, R.id.btMask);
        float zoom = view.getZoomScale();
        pinch(view, 100, 200);
        // Under the mask tool the same pinch must leave the zoom unchanged.
        assertEquals(zoom, view.getZoomScale(), 0.001f);
    }

    static void pinch(View view, float from, float to) {
        // Both fingers sit on the view's horizontal centre line, at half to the left and right of
        // centre.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_DOWN, cx, cy, from, 1));
        // The pointer index sits in the action's bits from 8 up, so 1 << 8 marks the second
        // pointer going down or up.
        view.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), cx, cy, from, 2));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(pointers(t + i * 10, MotionEvent.ACTION_MOVE, cx, cy, from + (to - from) * i / 10, 2));
        }
        view.dispatchTouchEvent(pointers(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << 8), cx, cy, to, 2));
        view.dispatchTouchEvent(pointers(t + 200, MotionEvent.ACTION_UP, cx, cy, to, 1));
    }

    static MotionEvent pointers(long time, int action, float cx, float cy, float half, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + (i == 0 ? -half : half);
            coords[i].y = cy;
        }
        // Pointer count and arrays come first; the remaining arguments are meta state, button
        // state, x and y precision 1, device id, edge flags, source and flags.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void penTogglesItsPanelAndShowsTheChosenTool() {
        JavaActivity activity = openCrop();
        View panel = activity.findViewById(R.id.pen_layout);
        click(activity, R.id.pen);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(activity, R.id.pen);
        // A second click on pen hides the panel again.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(activity, R.id.pen, R.id.btMovSequence);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        ImageButton pen = activity.findViewById(R.id.pen);
        // Picking a tool closes the panel and swaps the pen icon for that tool's drawable.
        assertEquals(R.drawable.sequence, shadowOf(pen.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backAsksFirstAndSaveOpensTheSaveScreen() {
        JavaActivity activity = openCrop();
        click(activity, R.id.btVoltar);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back asks before leaving; the negative button keeps the editor open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        click(activity, R.id.btVoltar);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityHome.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        JavaActivity editor = openCrop();
        click(editor, R.id.btSalvar);
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(ActivitySave.class.getName(), save.getComponent().getClassName());
        // The save intent carries the project itself as a parcelable with the same id.
        assertEquals(editor.currentProject.id, ((MotionPhoto) save.getParcelableExtra(ActivitySave.PROJECT_EXTRA)).id);
    }

    @Test
    public void aGoneProjectFallsBackToTheLastOpenedThenTheNewest() throws Exception {
        JavaActivity activity = openCrop();
        MediaProcessor db = activity.database;
        MotionPhoto last = newProject(db);
        MotionPhoto newest = newProject(db);
        // "idUltimoProjeto" in the preference file names the project to fall back to first.
        activity.getSharedPreferences(activity.getString(R.string.preference_file_key), 0).edit()
                .putLong("idUltimoProjeto", last.id).apply();
        db.getWritableDatabase().delete("tb_projeto", "id=?", new String[]{String.valueOf(activity.currentProject.id)});
        // With the open project's row deleted, any activity result makes the editor reload,
        // falling back to the last opened one.
        activity.onActivityResult(0, 0, null);
        assertEquals(last.id, activity.currentProject.id);

        db.getWritableDatabase().delete("tb_projeto", "id=?", new String[]{String.valueOf(last.id)});
        activity.onActivityResult(0, 0, null);
        // With that one gone too, the newest stored project is loaded.
        assertEquals(newest.id, activity.currentProject.id);
        assertTrue(activity.projectLoaded);
    }

    MotionPhoto newProject(MediaProcessor db) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // nanoTime keeps each saved image file name distinct; prepare stores the project and gives
        // it an id.
        MotionPhoto project = new MotionPhoto("p", bitmap, BitmapUtils.saveImage(RuntimeEnvironment.getApplication(), bitmap, "p" + System.nanoTime()));
        project.prepare(db);
        return project;
    }

    static Bitmap shown(JavaActivity activity) {
        // The copy keeps the snapshot fixed even if the preview later draws into the same bitmap.
        return ((BitmapDrawable) activity.zoomImageView.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Pixels of the arrow's area that differ clearly between two pictures. */
    static int changed(Bitmap a, Bitmap b) {
        int count = 0;
        // The window 60..199 by 110..189 surrounds the arrow from (100, 150) to (160, 150).
        for (int x = 60; x < 200; x++) {
            for (int y = 110; y < 190; y++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // Green is ignored; a red plus blue change above 60 counts as a clear difference.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.blue(p) - Color.blue(q)) > 60) {
                    count++;
                }
            }
        }
        return count;
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock and runs the delayed posts that step the preview.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    JavaActivity projectWithArrowAndStillPatch() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JavaActivity activity = openCrop();
        click(activity, R.id.pen, R.id.btMovimento);
        drag(activity, 100, 150, 160, 150);
        click(activity, R.id.btMask);
        // The mask stroke at y = 50 from 300 to 340 makes a patch the preview must keep still.
        drag(activity, 300, 50, 340, 50);
        return activity;
    }

    @Test
    public void previewPlaysTheLoopWithTheStillPatchAndStops() {
        JavaActivity activity = projectWithArrowAndStillPatch();
        // (320, 50) lies inside the masked patch, so every preview frame must keep the original
        // pixel there.
        int still = activity.currentProject.original.getPixel(320, 50);
        click(activity, R.id.preview);
        // The editor reports busy while the preview plays and not after it stops.
        assertTrue(activity.editor.busy);
        Bitmap first = shown(activity);
        idleFor(1500);
        Bitmap later = shown(activity);
        assertTrue(changed(first, later) > 100);
        assertEquals(still, first.getPixel(320, 50));
        assertEquals(still, later.getPixel(320, 50));

        click(activity, R.id.preview);
        assertFalse(activity.editor.busy);
        Bitmap editing = shown(activity);
        idleFor(1000);
        assertEquals(0, changed(editing, shown(activity)));
        // Stopping puts the play icon back on the preview button.
        assertEquals(R.drawable.play, shadowOf(activity.previewButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void speedBarSetsTheLoopLength() {
        JavaActivity activity = projectWithArrowAndStillPatch();
        click(activity, R.id.preview);
        Bitmap start = shown(activity);
        // 3993 ms into the default loop the frame is still clearly different from the first.
        idleFor(3993);
        assertTrue(changed(start, shown(activity)) > 100);

        SeekBar bar = activity.editor.speedSeekBar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, 6000, true);
        // While the speed bar is dragged, previewImage shows a picture.
        assertEquals(View.VISIBLE, activity.editor.previewImage.getVisibility());
        assertNotNull(activity.editor.previewImage.getDrawable());
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 6000 on the speed bar gives the player a 4000 ms delay.
        assertEquals(4000, JavaActivity.getPlayer(activity).delay);
        start = shown(activity);
        idleFor(3993);
        // 3993 ms is just under the new 4000 ms loop, so the frame is nearly back at the start.
        assertTrue(changed(start, shown(activity)) < 20);
    }

    @Test
    public void meshStaysADelaunayTriangulationOfTheImage() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        TriangleMesh mesh = new TriangleMesh(bitmap);
        float[][] points = {{100, 150}, {200, 80}, {300, 220}, {120, 260}, {250, 150}, {50, 40}};
        for (float[] p : points) {
            mesh.addPoint(new ControlPoint(p[0], p[1], false));
        }
        // n points inside a rectangle triangulated with its 4 corners give 2n + 2 triangles: 14
        // for these 6.
        assertEquals(2 * points.length + 2, mesh.triangles.size());
        double area = 0;
        for (SelectionShape t : mesh.triangles) {
            // edgeSide gives twice the signed area, so half of its absolute value is the
            // triangle's area.
            area += Math.abs(t.edgeSide(t.p3, t.p1, t.p2)) / 2;
            ControlPoint centre = t.getCircumcenter();
            float radius = t.p1.distanceTo(centre);
            for (ControlPoint p : mesh.points) {
                // Delaunay rule: apart from points the triangle contains, no mesh point lies
                // inside its circumcircle, with 0.01 px slack for rounding.
                assertFalse(!t.contains(p) && p.distanceTo(centre) < radius - 0.01f);
            }
        }
        // The triangles cover the 400x300 image exactly once, so their areas add to 120000.
        assertEquals(400 * 300, area, 1);
    }

    @Test
    public void maskBrushAddsOnlyNewAreaAndEraseCutsOnlyMaskedArea() {
        JavaActivity activity = openCrop();
        MaskEditor editor = activity.editor;
        // On an empty mask clipCircle has nothing to cut and returns null.
        assertNull(editor.clipCircle(100, 100, 1));
        Bitmap added = editor.eraseCircle(100, 100, 1);
        assertTrue(maskAlpha(added, 100, 100) > 0);
        // A second eraseCircle returns only newly covered area: (100, 100) was masked already,
        // (125, 100) is new.
        Bitmap again = editor.eraseCircle(110, 100, 1);
        assertEquals(0, maskAlpha(again, 100, 100));
        assertTrue(maskAlpha(again, 125, 100) > 0);
        Bitmap cut = editor.clipCircle(130, 100, 1);
        // clipCircle returns only the masked area it removed: (125, 100) was masked, (145, 100)
        // never was.
        assertTrue(maskAlpha(cut, 125, 100) > 0);
        assertEquals(0, maskAlpha(cut, 145, 100));
        assertEquals(0, maskAlpha(editor.buffer.bitmap, 125, 100));
        assertTrue(maskAlpha(editor.buffer.bitmap, 95, 100) > 0);
        // (95, 100) from the first circle is still masked, so cutting there returns it.
        assertTrue(maskAlpha(editor.clipCircle(100, 100, 1), 95, 100) > 0);
    }

    @Test
    public void databaseGivesBackProjectsWithMaskPointsAndSettings() throws Exception {
        MediaProcessor db = MediaProcessor.getInstance(RuntimeEnvironment.getApplication());
        MotionPhoto older = newProject(db);
        MotionPhoto project = newProject(db);
        project.addPoint(db, new ControlPoint(5, 6, 20, 25));
        project.addPoint(db, new ControlPoint(30, 10, true));
        project.mask = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        project.mask.setPixel(3, 4, Color.RED);
        project.setDuration(4000);
        project.save(db);
        MotionPhoto back = db.findProject(project.id);
        assertEquals(Color.RED, back.mask.getPixel(3, 4));
        assertEquals(2, back.controlPoints.size());
        assertEquals(25, back.controlPoints.get(0).targetY, 0);
        assertFalse(back.controlPoints.get(0).fixed);
        assertTrue(back.controlPoints.get(1).fixed);
        assertEquals(4000, back.duration);
        // getProjects lists the newest project first.
        assertEquals(project.id, db.getProjects().get(0).id);
        assertEquals(older.id, db.getProjects().get(1).id);
        back.deletePoints(db, back.controlPoints.subList(0, 1));
        assertEquals(1, db.findProject(project.id).controlPoints.size());
        // An id with no row gives null rather than throwing.
        assertNull(db.findProject(project.id + 100));
    }
}
