/*
 * Runs a photo-animation editor screen that loads a still image, keeps it as a MotionPhoto project
 * stored through MediaProcessor, and lets the user place control points and paint a mask over it.
 * It gets its image from a shared image, from a stored project id or from a "uri_crop" URI, and
 * loadProject hands the project to the shared OverlayBus and MaskEditor singletons. Touches on the
 * ZoomImageView are mapped into bitmap coordinates and handled by the editor's mode: they add or
 * drag points, lay chains of points, paint circles into the mask, or select points and delete them
 * while rebuilding the triangle mesh. After each change renderPreview draws the base image,
 * guides, points, mask and brush outlines into previewBitmap. projectLoaded gates both touch
 * handling and rendering, so nothing reacts until loadProject has finished, and mask edits are
 * scaled to project size and saved on a background task.
 */
package obverel.cinemagrapheffect.motionphoto;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.gms.ads.AdRequest;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import app.listeners.DialogDismissListener;
import app.listeners.JavaBackToHomeListener;
import app.motion.core.data.MediaProcessor;
import app.mask.BitmapUtils;
import app.mask.MaskEditor;
import app.mask.OverlayBus;
import app.mask.PreviewPlayer;
import app.mesh.TriangleMesh;
import app.motion.listeners.geometry.ControlPoint;
import app.motion.core.model.MotionPhoto;
import app.motion.listeners.geometry.SelectionShape;
import app.utils.ActivityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import obverel.cinemagrapheffect.motionphoto.views.LupaImageView;
import obverel.cinemagrapheffect.motionphoto.views.ZoomImageView;

/**
 * State is held in public fields and reached both through the package-level getters below, which
 * the inner listener classes use, and through the static accessors that take an activity argument.
 */
public class JavaActivity extends AppCompatActivity {
    /**
     * During a brush stroke in modes 3 and 6 this holds a mutable copy of the cached mask as it
     * was at touch-down. On release it is composited into cropBitmap.
     */
    public Bitmap originalBitmap;
    /**
     * A transparent bitmap the size of originalBitmap, onto which each brush circle of the current
     * stroke is drawn in red.
     */
    public Bitmap cropBitmap;
    public ImageView detailsIcon;
    /**
     * Obtained during field initialization, before onCreate runs, with the activity passed as the
     * argument.
     */
    public MediaProcessor database = MediaProcessor.getInstance(this);
    public FloatingActionButton previewButton;
    public ConstraintLayout toolBar;
    /**
     * The OverlayBus singleton bound by loadProject. It stays null until the first project loads,
     * which is why getPlayer checks it.
     */
    public OverlayBus shapeDrawer;
    public LupaImageView magnifierView;
    public MaskEditor editor;
    public ZoomImageView zoomImageView;
    public Bitmap previewBitmap;
    public MotionPhoto currentProject;
    /**
     * projectLoaded is false while loadProject runs and when a project fails to load, and both
     * onTouch and renderPreview do nothing then. dragging is set on ACTION_DOWN and cleared on
     * ACTION_UP, and ACTION_MOVE only edits while it is set.
     */
    public boolean projectLoaded = false, dragging = false;
    public float touchX;
    public float touchY;
    /**
     * Collects the points laid down by one mode-5 stroke. Each mode-5 touch-down replaces it with
     * a fresh list.
     */
    public List<ControlPoint> shapes = new CopyOnWriteArrayList<>();
    /**
     * The point being created or dragged by the current gesture. In mode 4 it is the fixed corner
     * of the selection rectangle.
     */
    public ControlPoint selectedShape;
    public boolean showGuides = false;
    public AdView adView;
    /**
     * Written on each mode-4 move with whether any mesh point is currently selected, and read on
     * mode-4 release to decide whether selected points are deleted. It is static, so every
     * instance shares it.
     */
    public static Boolean selectionActive = false;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources. This runs once when
        // the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Toggles the animated preview. If the editor is already busy, finishPreview stops it and
     * nothing else happens. Otherwise the editor is marked busy, the speed panel is shown, the
     * tool-size and pen panels are hidden, and the preview is configured from the project's stored
     * duration.
     */
    public void preview_effect(View view) {
        editor.clearSelection();
        MaskEditor instance = editor;
        // This check is what makes the method a toggle: a second press while the preview runs only
        // stops it.
        if (instance.busy) {
            instance.finishPreview();
            return;
        }
        // busy is set before the listener check, so without a listener the editor stays busy while
        // nothing else is configured.
        instance.busy = true;
        instance.speedLayout.setVisibility(View.VISIBLE);
        if (instance.toolSizeLayout.isShown()) {
            instance.toolSizeLayout.setVisibility(View.INVISIBLE);
        }
        if (instance.penLayout.isShown()) {
            instance.penLayout.setVisibility(View.INVISIBLE);
        }
        MaskEditor.PreviewListener previewListener = instance.listener;
        // The listener is installed in onCreate, so this early return only happens if it was never
        // set.
        if (previewListener == null) {
            return;
        }
        JavaActivity.this.getDetailsIcon().setVisibility(View.INVISIBLE);
        JavaActivity.this.getZoomImageView().resetView();
        // Only mode 7 has zoom enabled in onCreate, and it is switched off here for the length of
        // the preview.
        if (JavaActivity.this.getEditor().mode == 7) {
            JavaActivity.this.getZoomImageView().setZoomAtivado(false);
        }
        // The project is reloaded from the database first, so duration reflects a value changed on
        // the save screen.
        JavaActivity.this.getCurrentProject().refresh(JavaActivity.this.getDatabase());
        MaskEditor editor1 = JavaActivity.this.getEditor();
        int i = JavaActivity.this.getCurrentProject().duration;
        editor1.delay = i;
        // Stepping through 1 and 2 makes the seek bar report at least one real change even when
        // the final value equals the progress it had before the call.
        editor1.speedSeekBar.setProgress(1);
        editor1.speedSeekBar.setProgress(2);
        // The seek bar runs inversely to the duration. For example, a duration of 3000 gives
        // progress 7000.
        editor1.speedSeekBar.setProgress(10000 - i);
        // The overlay gets the same duration as its speed, and refresh then applies it.
        JavaActivity.this.getDrawingState().speed = JavaActivity.this.getCurrentProject().duration;
        JavaActivity.this.getDrawingState().refresh();
        JavaActivity.this.getPreviewButton().setImageResource(R.drawable.ic_pause);
    }


    /**
     * Re-renders on each scale step because renderPreview divides stroke widths, dash lengths and
     * brush radii by the current zoom scale. Without this, outlines would keep their old thickness
     * until the next touch.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The result of the superclass call is returned unchanged, so gesture handling is left
            // as it was.
            JavaActivity.this.renderPreview();
            return super.onScale(scaleGestureDetector);
        }
    }

    /**
     * Installed as the overlay listener by loadProject each time a project is bound.
     */
    public class DrawingListener implements OverlayBus.OverlayListener {
        public DrawingListener() {
        }

        // Puts the point back at its origin once the preview stops moving it.
        @Override
        public void apply(ControlPoint point) {
            point.resetPosition(point.x, point.y);
        }
    }

    /**
     * Does all editing on the canvas. Each event is mapped into bitmap coordinates and then
     * handled by the action (down, move or up) and by the editor's mode. Returning false leaves
     * the event unconsumed.
     */
    class CanvasTouchListener implements View.OnTouchListener {
        public CanvasTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int i;
            int i2;
            // Until a project has loaded, no event is consumed and nothing is changed.
            if (!JavaActivity.this.isProjectLoaded()) {
                return false;
            }
            Rect bounds = JavaActivity.this.getZoomImageView().getDrawable().getBounds();
            int width = (JavaActivity.this.getZoomImageView().getWidth() - bounds.right) / 2;
            int height = (JavaActivity.this.getZoomImageView().getHeight() - bounds.bottom) / 2;
            // While the preview animation runs, touches are ignored so that points cannot change
            // under it.
            if (JavaActivity.this.getEditor().busy) {
                return false;
            }
            int actionIndex = motionEvent.getActionIndex();
            float x = motionEvent.getX(actionIndex);
            float y = motionEvent.getY(actionIndex);
            // map the touch point from view coordinates into image coordinates
            Matrix matrix = new Matrix();
            // Inverting the image matrix turns view pixels into bitmap pixels, and the scroll
            // offset is added after that inverse. For example, with a pure scale of 2 and no
            // scroll, a touch at (200, 100) maps to (100, 50).
            JavaActivity.this.getZoomImageView().getImageMatrix().invert(matrix);
            matrix.postTranslate(JavaActivity.this.getZoomImageView().getScrollX(), JavaActivity.this.getZoomImageView().getScrollY());
            float[] imagePoint = {x, y};
            matrix.mapPoints(imagePoint);
            float imageX = imagePoint[0];
            float imageY = imagePoint[1];
            // A point at the current touch, created on every event. In mode 4 it is the moving
            // corner of the selection, in mode 5 the reference for point spacing, and in mode 2
            // the point added on release.
            ControlPoint controlPoint = new ControlPoint(imageX, imageY, true);
            // All three tool panels are hidden on every handled event, before the action is
            // checked.
            JavaActivity.this.getEditor().toolSizeLayout.setVisibility(View.INVISIBLE);
            JavaActivity.this.getEditor().speedLayout.setVisibility(View.INVISIBLE);
            JavaActivity.this.getEditor().penLayout.setVisibility(View.INVISIBLE);
            // A solid red paint used only to record brush circles into cropBitmap.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setFilterBitmap(true);
            paint.setColor(Color.RED);
            // Anything but down, move and up, such as ACTION_CANCEL, falls through and returns false.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Touch-down stores the start position and a provisional selectedShape built with
                // the flag true. Modes 1 and 5 replace it with one built with false.
                JavaActivity.this.setDragging(true);
                JavaActivity.this.setTouchX(imageX);
                JavaActivity.this.setTouchY(imageY);
                JavaActivity.this.setSelectedShape(new ControlPoint(JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY(), true));
                // For modes without a case here, such as 7, touch-down only records the position.
                switch (JavaActivity.this.getEditor().mode) {
                    case 1:
                        // The new point is written to the project's database and added to the mesh
                        // only when containsPoint reports false for it. Either way, later moves
                        // and the release act on this new point.
                        JavaActivity.this.setSelectedShape(new ControlPoint(JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY(), false));
                        if (JavaActivity.this.getDrawingState().containsPoint(JavaActivity.this.getSelectedShape())) {
                            break;
                        } else {
                            JavaActivity.this.getCurrentProject().addPoint(JavaActivity.this.getDatabase(), JavaActivity.this.getSelectedShape());
                            JavaActivity.this.getDrawingState().mesh.addPoint(JavaActivity.this.getSelectedShape());
                            break;
                        }
                    case 2:
                        JavaActivity.updateMagnifierSide(JavaActivity.this, JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY());
                        // While the editor's playing flag is set, renderPreview draws a dot at
                        // editor.touchX/touchY, which is updated here and on every move.
                        JavaActivity.this.getEditor().setPlaying(true);
                        MaskEditor editor = JavaActivity.this.getEditor();
                        editor.touchX = imageX;
                        editor.touchY = imageY;
                        JavaActivity.this.renderPreview();
                        JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                        JavaActivity.this.getMagnifierView().setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        JavaActivity.updateMagnifierSide(JavaActivity.this, imageX, imageY);
                        JavaActivity.this.getEditor().dragging = true;
                        // The cached mask may be null. In that case no snapshot or crop bitmap is
                        // made, but the erase below still runs.
                        JavaActivity.this.setOriginalBitmap(MaskEditor.getCachedBitmap());
                        if (JavaActivity.this.getOriginalBitmap() != null) {
                            JavaActivity.this.setOriginalBitmap(JavaActivity.this.getOriginalBitmap().copy(Bitmap.Config.ARGB_8888, true));
                            // The new ARGB_8888 bitmap starts fully transparent and is then filled
                            // stroke by stroke.
                            JavaActivity.this.setCropBitmap(Bitmap.createBitmap(JavaActivity.this.getOriginalBitmap().getWidth(), JavaActivity.this.getOriginalBitmap().getHeight(), Bitmap.Config.ARGB_8888));
                            // The radius is brushSize divided by the zoom scale, so the circle
                            // keeps its on-screen size. For example, brushSize 40 at zoom 2 gives
                            // a radius of 20 bitmap pixels.
                            new Canvas(JavaActivity.this.getCropBitmap()).drawCircle(JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY(), (1.0f / JavaActivity.this.getZoomImageView().getZoomScale()) * MaskEditor.instance.brushSize, paint);
                        }
                        // Passes the zoom scale so the editor can convert the brush size in the
                        // same way.
                        JavaActivity.this.getEditor().eraseCircle(JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY(), JavaActivity.this.getZoomImageView().getZoomScale());
                        JavaActivity.this.renderPreview();
                        JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                        JavaActivity.this.getMagnifierView().setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Touch-down only clears the previous selection. selectedShape keeps the
                        // start corner for the moves that follow.
                        JavaActivity.this.getEditor().clearSelection();
                        break;
                    case 5:
                        // Mode 5 starts a chain with a first point, stored under the same
                        // containsPoint check as mode 1.
                        JavaActivity.this.setSelectedShape(new ControlPoint(JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY(), false));
                        if (JavaActivity.this.getDrawingState().containsPoint(JavaActivity.this.getSelectedShape())) {
                            break;
                        } else {
                            JavaActivity.this.getCurrentProject().addPoint(JavaActivity.this.getDatabase(), JavaActivity.this.getSelectedShape());
                            JavaActivity.this.getDrawingState().mesh.addPoint(JavaActivity.this.getSelectedShape());
                            // A fresh list per stroke, so shapes only ever holds the current
                            // chain.
                            JavaActivity.this.setShapes(new CopyOnWriteArrayList());
                            JavaActivity.this.getShapes().add(JavaActivity.this.getSelectedShape());
                            break;
                        }
                    case 6:
                        JavaActivity.updateMagnifierSide(JavaActivity.this, imageX, imageY);
                        JavaActivity.this.getEditor().dragging = true;
                        JavaActivity.this.setOriginalBitmap(MaskEditor.getCachedBitmap());
                        if (JavaActivity.this.getOriginalBitmap() != null) {
                            JavaActivity.this.setOriginalBitmap(JavaActivity.this.getOriginalBitmap().copy(Bitmap.Config.ARGB_8888, true));
                            JavaActivity.this.setCropBitmap(Bitmap.createBitmap(JavaActivity.this.getOriginalBitmap().getWidth(), JavaActivity.this.getOriginalBitmap().getHeight(), Bitmap.Config.ARGB_8888));
                            new Canvas(JavaActivity.this.getCropBitmap()).drawCircle(JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY(), (1.0f / JavaActivity.this.getZoomImageView().getZoomScale()) * MaskEditor.instance.brushSize, paint);
                        }
                        JavaActivity.this.getEditor().clipCircle(JavaActivity.this.getTouchX(), JavaActivity.this.getTouchY(), JavaActivity.this.getZoomImageView().getZoomScale());
                        JavaActivity.this.renderPreview();
                        JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                        JavaActivity.this.getMagnifierView().setVisibility(View.VISIBLE);
                        break;
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // A move that arrives without a prior touch-down is consumed but changes nothing.
                if (JavaActivity.this.isDragging()) {
                    switch (JavaActivity.this.getEditor().mode) {
                        case 1:
                            // Only the in-memory point moves here. The database is updated when
                            // the finger is lifted.
                            JavaActivity.this.getSelectedShape().moveTo(imageX, imageY);
                            break;
                        case 2:
                            JavaActivity.updateMagnifierSide(JavaActivity.this, motionEvent.getX(), motionEvent.getY());
                            MaskEditor editor2 = JavaActivity.this.getEditor();
                            editor2.touchX = imageX;
                            editor2.touchY = imageY;
                            JavaActivity.this.renderPreview();
                            JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                            break;
                        case 3:
                            JavaActivity.updateMagnifierSide(JavaActivity.this, motionEvent.getX(), motionEvent.getY());
                            JavaActivity.this.getEditor().eraseCircle(imageX, imageY, JavaActivity.this.getZoomImageView().getZoomScale());
                            if (JavaActivity.this.getOriginalBitmap() != null) {
                                new Canvas(JavaActivity.this.getCropBitmap()).drawCircle(imageX, imageY, (1.0f / JavaActivity.this.getZoomImageView().getZoomScale()) * MaskEditor.instance.brushSize, paint);
                                JavaActivity.this.renderPreview();
                                JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                                break;
                            }
                            JavaActivity.this.renderPreview();
                            JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                            break;
                        case 4:
                            // The selection spans from the touch-down corner to the current touch.
                            // The loop below then stops at the first selected mesh point: i2 is 1
                            // if it finds one and 0 if none are selected.
                            JavaActivity.this.getEditor().applySelection(JavaActivity.this.getSelectedShape(), controlPoint);
                            Iterator<ControlPoint> it = JavaActivity.this.getDrawingState().mesh.points.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    i2 = 0;
                                    break;
                                }
                                if (it.next().selected) {
                                    i2 = 1;
                                    break;
                                }
                            }
                            // The editor's playing state follows whether anything is selected, and
                            // the shared flag records it for the release.
                            if (i2 != 0) {
                                JavaActivity.this.getEditor().onPlayingChanged(true);
                                i = 1;
                            } else {
                                JavaActivity.this.getEditor().onPlayingChanged(false);
                                i = 0;
                            }
                            selectionActive = i != 0;
                            break;
                        case 5:
                            JavaActivity.this.getSelectedShape().moveTo(imageX, imageY);
                            // When distanceTo between the dragged point and the current touch
                            // reaches sequenceSize divided by the zoom scale (for example 60 / 2 =
                            // 30 bitmap pixels), the dragged point is saved and a new one starts
                            // at the touch. A stroke therefore leaves evenly spaced points.
                            if (JavaActivity.this.getSelectedShape().distanceTo(controlPoint) >= JavaActivity.this.getEditor().sequenceSize / JavaActivity.this.getZoomImageView().getZoomScale()) {
                                JavaActivity.this.getCurrentProject().updatePoint(JavaActivity.this.getDatabase(), JavaActivity.this.getSelectedShape());
                                JavaActivity.this.setSelectedShape(new ControlPoint(imageX, imageY, false));
                                JavaActivity.this.getCurrentProject().addPoint(JavaActivity.this.getDatabase(), JavaActivity.this.getSelectedShape());
                                JavaActivity.this.getDrawingState().mesh.addPoint(JavaActivity.this.getSelectedShape());
                                JavaActivity.this.getShapes().add(JavaActivity.this.getSelectedShape());
                                break;
                            }
                            break;
                        case 6:
                            JavaActivity.updateMagnifierSide(JavaActivity.this, motionEvent.getX(), motionEvent.getY());
                            JavaActivity.this.getEditor().clipCircle(imageX, imageY, JavaActivity.this.getZoomImageView().getZoomScale());
                            if (JavaActivity.this.getOriginalBitmap() != null) {
                                new Canvas(JavaActivity.this.getCropBitmap()).drawCircle(imageX, imageY, (1.0f / JavaActivity.this.getZoomImageView().getZoomScale()) * MaskEditor.instance.brushSize, paint);
                                JavaActivity.this.renderPreview();
                                JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                                break;
                            }
                            JavaActivity.this.renderPreview();
                            JavaActivity.this.getMagnifierView().setFocus(imageX, imageY);
                            break;
                    }
                    // Each handled move ends with a render, so cases that already rendered draw
                    // once more.
                    JavaActivity.this.renderPreview();
                    return true;
                }
                return true;
            } else if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                return false;
            } else {
                // Release ends the drag and hides the magnifier, whatever the mode.
                JavaActivity.this.setDragging(false);
                JavaActivity.this.getMagnifierView().setVisibility(View.INVISIBLE);
                switch (JavaActivity.this.getEditor().mode) {
                    case 1:
                    case 5:
                        // The final position is written to the database only here, not on each
                        // move.
                        JavaActivity.this.getSelectedShape().moveTo(imageX, imageY);
                        JavaActivity.this.getCurrentProject().updatePoint(JavaActivity.this.getDatabase(), JavaActivity.this.getSelectedShape());
                        break;
                    case 2:
                        // The point is created only when the finger lifts, at the release
                        // position, and is stored in the project and the mesh.
                        JavaActivity.this.getCurrentProject().addPoint(JavaActivity.this.getDatabase(), controlPoint);
                        JavaActivity.this.getDrawingState().mesh.addPoint(controlPoint);
                        JavaActivity.this.getEditor().setPlaying(false);
                        break;
                    case 3:
                        // Clearing dragging stops renderPreview from drawing the brush ring.
                        JavaActivity.this.getEditor().dragging = false;
                        // The cached mask is taken as the stroke's result, scaled to project size
                        // and saved in the background.
                        JavaActivity.this.applyBitmap(MaskEditor.getCachedBitmap());
                        if (JavaActivity.this.getOriginalBitmap() != null) {
                            // DST_OUT keeps the red stroke circles only where the snapshot of the
                            // old mask is transparent. Where the old mask had coverage, they are
                            // cut away.
                            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                            paint2.setFilterBitmap(true);
                            paint2.setStyle(Paint.Style.FILL);
                            new Canvas(JavaActivity.this.getCropBitmap()).drawBitmap(JavaActivity.this.getOriginalBitmap(), 0.0f, 0.0f, paint2);
                            break;
                        }
                        break;
                    case 4:
                        // The last corner is applied, and clearing the editor's flag stops
                        // renderPreview from drawing the dashed rectangle.
                        JavaActivity.this.getEditor().applySelection(JavaActivity.this.getSelectedShape(), controlPoint);
                        JavaActivity.this.getEditor().selectionActive = false;
                        // The static flag set by the last move decides whether the selected points
                        // are deleted.
                        if (selectionActive) {
                            JavaActivity.this.getEditor().finishPreview();
                            // remove the selected points and rebuild the mesh from the remaining ones
                            List<ControlPoint> selection = JavaActivity.this.getDrawingState().getSelection();
                            if (!selection.isEmpty()) {
                                JavaActivity.this.getCurrentProject().deletePoints(JavaActivity.this.getDatabase(), selection);
                                OverlayBus overlayBus = JavaActivity.this.getDrawingState();
                                List<ControlPoint> selected = overlayBus.getSelection();
                                TriangleMesh mesh = overlayBus.mesh;
                                // The selection is read again from the overlay, and every selected
                                // point is dropped from the point list.
                                mesh.points.removeAll(selected);
                                // The copy has to be taken before points is cleared, because the
                                // loop below refills points through addPoint.
                                List<ControlPoint> remaining = new CopyOnWriteArrayList<>(mesh.points);
                                mesh.triangles.clear();
                                mesh.points.clear();
                                // Triangles are rebuilt from the boundary alone and then re-split
                                // by feeding each surviving point back through addPoint. Clearing
                                // shapes without re-adding the points would leave a mesh that
                                // ignores them.
                                mesh.triangles.addAll(SelectionShape.fromBitmap(mesh.bitmap));
                                for (ControlPoint point : remaining) {
                                    mesh.addPoint(point);
                                }
                            }
                            // After a delete, playing is switched off and zoom is disabled before
                            // the final render.
                            JavaActivity.this.getEditor().onPlayingChanged(false);
                            JavaActivity.this.getZoomImageView().setZoomAtivado(false);
                            JavaActivity.this.renderPreview();
                            break;
                        }
                        break;
                    case 6:
                        // This mirrors the mode-3 release, using the snapshot taken at touch-down.
                        JavaActivity.this.getEditor().dragging = false;
                        JavaActivity.this.applyBitmap(MaskEditor.getCachedBitmap());
                        if (JavaActivity.this.getOriginalBitmap() != null) {
                            Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
                            // DST_IN keeps the red stroke circles only where the snapshot of the
                            // old mask has coverage.
                            paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                            paint3.setFilterBitmap(true);
                            paint3.setStyle(Paint.Style.FILL);
                            new Canvas(JavaActivity.this.getCropBitmap()).drawBitmap(JavaActivity.this.getOriginalBitmap(), 0.0f, 0.0f, paint3);
                            break;
                        }
                        break;
                }
                // Every release ends with a render and consumes the event.
                JavaActivity.this.renderPreview();
                return true;
            }
            JavaActivity.this.renderPreview();
            return true;
        }
    }

    /**
     * Saves the current project off the UI thread. applyBitmap starts one after each mask change.
     */
    class PersistTask extends AsyncTask<Void, Void, Void> {
        public PersistTask() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // currentProject is read when the task runs, not when it is created.
            JavaActivity.this.getCurrentProject().save(JavaActivity.this.getDatabase());
            return null;
        }
    }

    /**
     * Installed as the editor's listener in onCreate. It shows small tool images in the details
     * icon, and preview_effect returns early without it.
     */
    public class PreviewListener implements MaskEditor.PreviewListener {
        public JavaActivity activity = JavaActivity.this;

        @Override
        public void onSequenceChanged(int i, Bitmap bitmap) {
            // A null bitmap disables zoom and re-renders. renderPreview also hides the details
            // icon while a project is loaded.
            if (bitmap == null) {
                JavaActivity.this.getZoomImageView().setZoomAtivado(false);
                JavaActivity.this.renderPreview();
                return;
            }
            // The strip is as wide as the preview and as tall as a dimension resource.
            // previewBitmap must already exist, so a render must have happened first.
            int round = (int) JavaActivity.this.getResources().getDimension(R.dimen.width_indecate_vector);
            Bitmap createBitmap = Bitmap.createBitmap(JavaActivity.this.getPreviewBitmap().getWidth(), round, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            canvas.drawColor(JavaActivity.this.getResources().getColor(R.color.bg_trang));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setFilterBitmap(true);
            // The icon is centred by integer division. For example, on a 1080-wide strip a
            // 100-wide icon starts at x 490.
            canvas.drawBitmap(bitmap, (createBitmap.getWidth() / 2) - (bitmap.getWidth() / 2), (createBitmap.getHeight() / 2) - (bitmap.getHeight() / 2), paint);
            JavaActivity.this.getDetailsIcon().setImageBitmap(createBitmap);
            JavaActivity.this.getDetailsIcon().setVisibility(View.VISIBLE);
        }

        @Override
        public void onBrushChanged(int i, Bitmap bitmap) {
            if (bitmap != null) {
                int width = JavaActivity.this.getPreviewBitmap().getWidth();
                int height = JavaActivity.this.getPreviewBitmap().getHeight();
                Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                float width2 = (width / 2.0f) - (bitmap.getWidth() / 2.0f);
                float height2 = (height / 2.0f) - (bitmap.getHeight() / 2.0f);
                Canvas canvas = new Canvas(createBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(true);
                MaskEditor instance = MaskEditor.instance;
                // 100 is used as the alpha only when no editor singleton exists.
                int i2 = 100;
                if (instance != null) {
                    i2 = instance.moveAlpha;
                }
                paint.setAlpha(i2);
                canvas.drawBitmap(bitmap, width2, height2, paint);
                JavaActivity.this.getDetailsIcon().setImageBitmap(createBitmap);
                JavaActivity.this.getDetailsIcon().setVisibility(View.VISIBLE);
            }
        }
    }

    // Moves the magnifier to the opposite side when the touch gets close to it.
    public static void updateMagnifierSide(JavaActivity activity, float x, float y) {
        // The margin is half the magnifier width. For a 1080-wide canvas and a 300-wide magnifier,
        // a touch past x 630 near the top moves it to the start side, and one before x 450 moves
        // it to the end side.
        int width = activity.magnifierView.getWidth() / 2;
        if (x > (activity.zoomImageView.getWidth() - activity.magnifierView.getWidth()) - width && y < activity.zoomImageView.getY() + activity.magnifierView.getHeight() + width) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.magnifierView.getLayoutParams();
            // The old rule is removed first so the two are never set together.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            activity.magnifierView.setLayoutParams(layoutParams);
        }
        if (x < activity.magnifierView.getWidth() + width && y < activity.zoomImageView.getY() + activity.magnifierView.getHeight() + width) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) activity.magnifierView.getLayoutParams();
            layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END);
            activity.magnifierView.setLayoutParams(layoutParams2);
        }
    }

    /**
     * A positive angle turns the image clockwise. Width and height swap for 90 and 270, and the
     * filtered copy is a new bitmap.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, float f) {
        Matrix matrix = new Matrix();
        matrix.postRotate(f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public Bitmap correctOrientation(Bitmap bitmap, Uri uri) throws IOException {
        // EXIF orientation is read from the URI's own stream, so file and content URIs both work;
        // missing tags count as 1, upright. Values 2 and 4 are mirrors, and 3, 6 and 8 are
        // rotations. Every other value, including 5 and 7, returns the bitmap unchanged.
        InputStream exifStream = getContentResolver().openInputStream(uri);
        // A null bitmap passed in comes back as null for values that return it unchanged, and
        // loadImageFromUri turns that into its failure toast.
        int i = new ExifInterface(exifStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        exifStream.close();
        if (i == 2) {
            return flipBitmap(bitmap, true, false);
        }
        if (i == 3) {
            return rotateBitmap(bitmap, 180.0f);
        }
        if (i == 4) {
            return flipBitmap(bitmap, false, true);
        }
        if (i == 6) {
            return rotateBitmap(bitmap, 90.0f);
        }
        // Only 8 is left after this test, and it is handled as a 270-degree turn.
        if (i != 8) {
            return bitmap;
        }
        return rotateBitmap(bitmap, 270.0f);
    }

    /**
     * Mirrors the bitmap along the chosen axes.
     */
    public Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // Scaling by -1 mirrors around the origin, and createBitmap shifts the result back into
        // positive coordinates, so the size is unchanged.
        matrix.preScale(horizontal ? -1.0f : 1.0f, vertical ? -1.0f : 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Binds a project to the screen. It stops any previous overlay and preview, resets the editor
     * and view, loads the project's data if needed, records its id, restores its mask, and points
     * the OverlayBus singleton at it before rendering.
     */
    public final void loadProject(MotionPhoto project) {
        // When switching projects, the previous overlay is released and its preview stopped before
        // anything is reset.
        if (this.shapeDrawer != null) {
            OverlayBus overlayBus = this.shapeDrawer;
            overlayBus.release(this);
            this.editor.finishPreview();
        }
        // The flag stays false if loading fails, so the screen then ignores touches and never
        // renders.
        this.projectLoaded = false;
        this.editor.initViews();
        this.editor.setControlsEnabled(false);
        this.zoomImageView.resetView();
        // load is called only when original is null. If it fails, the project is saved and the
        // screen is left with controls disabled.
        if (project.original == null && !project.load(this, this.database)) {
            project.save(this.database);
            return;
        }
        // The id is stored under "idUltimoProjeto" so onActivityResult can reopen this project.
        SharedPreferences.Editor edit = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit();
        edit.putLong("idUltimoProjeto", project.id);
        edit.apply();
        // currentProject is assigned before projectLoaded becomes true, and everything read
        // through the flag depends on it.
        this.currentProject = project;
        this.projectLoaded = true;
        this.editor.setControlsEnabled(true);
        if (this.currentProject.mask != null) {
            MaskEditor maskEditor = this.editor;
            // The stored mask is at project scale, so it is enlarged by 1 / scale. For example, a
            // 540-wide mask with scale 0.5 becomes 1080 wide. applyBitmap does the reverse.
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(this.currentProject.mask, Math.round((1.0f / this.currentProject.scale) * ((float) this.currentProject.mask.getWidth())), Math.round((1.0f / this.currentProject.scale) * ((float) this.currentProject.mask.getHeight())), true);
            // A null scaled bitmap recycles the buffer's bitmap instead of setting one.
            if (createScaledBitmap == null) {
                maskEditor.buffer.recycleBitmap();
            } else {
                maskEditor.buffer.setBitmap(createScaledBitmap);
            }
        }
        this.toolBar.setVisibility(View.VISIBLE);
        // A single overlay instance is reused across projects and retargeted with setMotionPhoto.
        OverlayBus instance = OverlayBus.instance;
        if (instance == null) {
            OverlayBus.instance = new OverlayBus(this.currentProject);
        } else {
            instance.setMotionPhoto(this.currentProject);
        }
        this.shapeDrawer = OverlayBus.instance;
        // The listener is installed again on each load because the overlay instance may have been
        // bound before.
        this.shapeDrawer.overlayListener = new DrawingListener();
        renderPreview();
    }

    /**
     * Decodes an image from a URI into a new project. The first pass reads only the bounds, the
     * second decodes a sampled bitmap and corrects its orientation, and the project is then named,
     * saved, prepared and bound. Any failure shows a toast and leaves projectLoaded false.
     */
    public void loadImageFromUri(Uri uri) {
        int maxSize;
        this.projectLoaded = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        try {
            InputStream openInputStream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(openInputStream, null, options);
            openInputStream.close();
            // The longer side is used. For example, a 4000 x 3000 image gives 4000 before the cap.
            if (options.outWidth > options.outHeight) {
                maxSize = options.outWidth;
            } else {
                maxSize = options.outHeight;
            }
            // The longer side is capped at ActivitySave.MAX_WIDTH. The same value becomes the
            // project resolution below.
            if (maxSize > ActivitySave.MAX_WIDTH) {
                maxSize = ActivitySave.MAX_WIDTH;
            }
            // The sample size is worked out for a square of the capped size on each side.
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxSize, maxSize);
            options.inJustDecodeBounds = false;
            // The stream is opened a second time because the bounds pass has already consumed
            // the first one; it is closed however the load ends.
            try (InputStream openInputStream2 = getContentResolver().openInputStream(uri)) {
                // decodeStream can return null for data it cannot read, which leads to the
                // exception below.
                Bitmap correctOrientation = correctOrientation(BitmapFactory.decodeStream(openInputStream2, null, options), uri);
                if (correctOrientation != null) {
                    Resources resources = getResources();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(resources.getString(R.string.project_name));
                    sb2.append("_");
                    sb2.append(System.currentTimeMillis());
                    // The name is the localized project name, "_" and the current time in
                    // milliseconds. The project gets a mutable copy of the bitmap, and the saved
                    // image's result is passed as its third argument.
                    MotionPhoto project = new MotionPhoto(sb2.toString(), correctOrientation.copy(Bitmap.Config.ARGB_8888, true), BitmapUtils.saveImage(this, correctOrientation, sb2.toString()));
                    // prepare runs after setResolution, so the stored project carries the capped
                    // size.
                    project.setResolution(maxSize);
                    project.prepare(this.database);
                    loadProject(project);
                    return;
                }
                // A null result is turned into an exception so that it reaches the same failure
                // toast as I/O errors.
                throw new NullPointerException();
            } catch (Exception e) {
                Toast.makeText(this, getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e2) {
            Toast.makeText(this, getResources().getText(R.string.load_image_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These trivial accessors let the inner listener classes reach the fields.
     */
    ImageView getDetailsIcon() {
        return this.detailsIcon;
    }

    MediaProcessor getDatabase() {
        return this.database;
    }

    OverlayBus getDrawingState() {
        return this.shapeDrawer;
    }

    ZoomImageView getZoomImageView() {
        return this.zoomImageView;
    }

    boolean isProjectLoaded() {
        return this.projectLoaded;
    }

    FloatingActionButton getPreviewButton() {
        return this.previewButton;
    }

    List<ControlPoint> getShapes() {
        return this.shapes;
    }

    boolean isDragging() {
        return this.dragging;
    }

    float getTouchX() {
        return this.touchX;
    }

    float getTouchY() {
        return this.touchY;
    }

    MotionPhoto getCurrentProject() {
        return this.currentProject;
    }

    LupaImageView getMagnifierView() {
        return this.magnifierView;
    }

    Bitmap getPreviewBitmap() {
        return this.previewBitmap;
    }

    MaskEditor getEditor() {
        return this.editor;
    }

    ControlPoint getSelectedShape() {
        return this.selectedShape;
    }

    void setTouchX(float f) {
        this.touchX = f;
    }

    void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
    }

    void setCropBitmap(Bitmap bitmap) {
        this.cropBitmap = bitmap;
    }

    Bitmap getOriginalBitmap() {
        return this.originalBitmap;
    }

    Bitmap getCropBitmap() {
        return this.cropBitmap;
    }

    void setSelectedShape(ControlPoint controlPoint) {
        this.selectedShape = controlPoint;
    }

    void setDragging(boolean z) {
        this.dragging = z;
    }

    void setTouchY(float f) {
        this.touchY = f;
    }

    // Stores the mask scaled to the project's resolution and saves the project in the background.
    public final void applyBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Shrinks the mask by the project scale. For example, a 1080-wide mask with scale 0.5
            // is stored 540 wide, the inverse of loadProject.
            this.currentProject.mask = Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) * this.currentProject.scale), Math.round(((float) bitmap.getHeight()) * this.currentProject.scale), true);
            // Each mask change starts its own save task.
            new PersistTask().execute(new Void[0]);
        }
    }

    void setShapes(List<ControlPoint> list) {
        this.shapes = list;
    }

    /**
     * The static accessors take the activity as an argument and return its fields directly.
     */
    public static MaskEditor getMaskEditor(JavaActivity activity) {
        return activity.editor;
    }

    public static ZoomImageView getCanvasView(JavaActivity activity) {
        return activity.zoomImageView;
    }

    public static FloatingActionButton getPlayButton(JavaActivity activity) {
        return activity.previewButton;
    }

    /**
     * Returns null before any project has been loaded, because shapeDrawer is still null then.
     */
    public static PreviewPlayer getPlayer(JavaActivity activity) {
        return activity.shapeDrawer == null ? null : activity.shapeDrawer.player;
    }

    /**
     * Returns the same value as getPlayer.
     */
    public static PreviewPlayer getAnimator(JavaActivity activity) {
        return getPlayer(activity);
    }

    public static OverlayBus getFrames(JavaActivity activity) {
        return activity.shapeDrawer;
    }

    /**
     * Builds the frame shown on the canvas. In order, it draws onto a copy of the base image:
     * optional triangle guides, point trails and points, the mask overlay, the selection
     * rectangle, the brush ring and the touch dot. The result is kept as previewBitmap and shown
     * in the zoom view, and the magnifier also gets it in modes 2, 3 and 6.
     */
    public void renderPreview() {
        // Does nothing before a project has loaded.
        if (this.projectLoaded) {
            this.detailsIcon.setVisibility(View.INVISIBLE);
            OverlayBus overlayBus = this.shapeDrawer;
            boolean guides = this.showGuides;
            float zoomScale = this.zoomImageView.getZoomScale();
            // Each frame starts from a fresh copy, so overlays never build up on the base image.
            Bitmap bitmap = overlayBus.baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Points that are not fixed are returned to their stored position before drawing.
            for (ControlPoint point : overlayBus.mesh.points) {
                if (!point.fixed) {
                    point.resetPosition(point.x, point.y);
                }
            }
            // The canvas is stored on the overlay, so anything that draws through it later hits
            // this frame.
            overlayBus.canvas = new Canvas(bitmap);
            // Guides are drawn only when showGuides is set.
            if (guides) {
                for (SelectionShape shape : overlayBus.mesh.triangles) {
                    Canvas shapeCanvas = overlayBus.canvas;
                    // Triangles that are not closed get dashed edges. Closed triangles that are
                    // not hidden are filled along their three corners.
                    if (!shape.isClosed()) {
                        float dashLength = SelectionShape.dashLength;
                        // Dash and gap lengths are divided by the zoom scale so they look the same
                        // at any zoom. For example, a dash of 10 at zoom 2 gives 5 on and 10 off
                        // in bitmap pixels.
                        shape.dashPaint.setPathEffect(new DashPathEffect(new float[]{dashLength / zoomScale, dashLength * 2.0f / zoomScale}, 0.0f));
                        shape.dashPaint.setStrokeWidth(SelectionShape.lineWidth / zoomScale);
                        shape.drawEdge(shapeCanvas, shape.p1, shape.p2, false);
                        shape.drawEdge(shapeCanvas, shape.p2, shape.p3, false);
                        shape.drawEdge(shapeCanvas, shape.p3, shape.p1, false);
                        continue;
                    }
                    if (!shape.hidden) {
                        shape.fillPaint.setStrokeWidth(SelectionShape.lineWidth / zoomScale);
                        shape.fillPaint.setAlpha(MaskEditor.getDefaultAlpha());
                        shape.path.reset();
                        shape.path.moveTo(shape.p1.x, shape.p1.y);
                        shape.path.lineTo(shape.p2.x, shape.p2.y);
                        shape.path.lineTo(shape.p3.x, shape.p3.y);
                        shape.path.close();
                        shapeCanvas.drawPath(shape.path, shape.fillPaint);
                    }
                }
            }
            // Only points that are not fixed get a trail, and every point is then drawn on top at
            // full alpha.
            for (ControlPoint point : overlayBus.mesh.points) {
                if (!point.fixed) {
                    point.drawTrail(overlayBus.canvas, 255, zoomScale, this);
                }
                point.draw(overlayBus.canvas, 255, zoomScale, this);
            }
            this.previewBitmap = bitmap;
            MaskEditor maskEditor = this.editor;
            Bitmap preview = this.previewBitmap;
            float zoomScale1 = this.zoomImageView.getZoomScale();
            // The mask is drawn at the origin with the buffer's overlay paint, so it must share
            // the preview's size.
            if (maskEditor.buffer.bitmap != null) {
                new Canvas(preview).drawBitmap(maskEditor.buffer.bitmap, 0.0f, 0.0f, maskEditor.buffer.overlayPaint);
            }
            Canvas canvas = new Canvas(preview);
            float strokeSize = MaskEditor.strokeWidth;
            // The stroke is strokeWidth divided by zoom, but never below half of strokeWidth. For
            // example, with 8 at zoom 4 it is max(2, 4) = 4, and at zoom 1 it is 8.
            float max = Math.max(strokeSize / zoomScale1, strokeSize / 2.0f);
            // The dashed rectangle needs both corners set and the editor's selection flag on.
            if (maskEditor.startSelection != null && maskEditor.endSelection != null && maskEditor.selectionActive) {
                float dashLength = SelectionShape.dashLength;
                maskEditor.outlinePaint.setPathEffect(new DashPathEffect(new float[]{dashLength / zoomScale1, dashLength * 2.0f / zoomScale1}, 0.0f));
                maskEditor.outlinePaint.setStrokeWidth(max);
                canvas.drawRect(maskEditor.startSelection.x, maskEditor.startSelection.y, maskEditor.endSelection.x, maskEditor.endSelection.y, maskEditor.outlinePaint);
            }
            // The ring shows the brush at its on-screen size, with a radius of brushSize divided
            // by zoom.
            if (maskEditor.dragging) {
                maskEditor.strokePaint.setStrokeWidth(max);
                canvas.drawCircle(maskEditor.touchX, maskEditor.touchY, MaskEditor.instance.brushSize / zoomScale1, maskEditor.strokePaint);
            }
            // The dot marks the editor's touch position while the editor is playing.
            if (maskEditor.playing) {
                canvas.drawCircle(maskEditor.touchX, maskEditor.touchY, max, maskEditor.pointPaint);
            }
            // These are the modes whose touch-down makes the magnifier visible.
            if (this.editor.mode == 3 || this.editor.mode == 6 || this.editor.mode == 2) {
                this.magnifierView.updateBitmap(this.previewBitmap, this.zoomImageView.getZoomScale());
                this.magnifierView.invalidate();
            }
            // The view gets a new bitmap every frame, and the previous one is no longer referenced
            // here.
            this.zoomImageView.setImageBitmap(this.previewBitmap);
            this.zoomImageView.invalidate();
        }
    }

    /**
     * Both this button handler and the back key go through the confirmation dialog, so the screen
     * is never left directly.
     */
    public void backHomeBt(View view) {
        showExitDialog();
    }

    /**
     * The default back behaviour is replaced entirely by the dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Shows a yes/cancel dialog. Yes goes to JavaBackToHomeListener and cancel to
     * DialogDismissListener.
     */
    public final void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.back_question));
        builder.setPositiveButton(getResources().getString(R.string.Yes), new JavaBackToHomeListener(this));
        builder.setNegativeButton(getResources().getString(R.string.Cancle), new DialogDismissListener(this));
        builder.show();
    }

    @Override
    public boolean onMenuOpened(int i, Menu menu) {
        return super.onMenuOpened(i, menu);
    }

    /**
     * Sets up crash reporting, analytics, the layout and the window flags, then binds the views
     * and the shared MaskEditor to this activity. A project is then opened from a shared image, a
     * stored project id or a crop URI, and finally the banner ad is requested.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Crash reporting is started before the layout is set.
        Fabric.with(this, new Crashlytics());
        setTitle("");
        setContentView(R.layout.menu_appbar);
        FirebaseAnalytics.getInstance(this);
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // The window is hardware accelerated, and the zoom view gets its own hardware layer
        // further down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.menuBar);
        setSupportActionBar(toolbar);
        previewButton = (FloatingActionButton) findViewById(R.id.preview);
        zoomImageView = (ZoomImageView) findViewById(R.id.imageView);
        detailsIcon = (ImageView) findViewById(R.id.imageDetalhesTools);
        toolBar = (ConstraintLayout) findViewById(R.id.toolBar);
        toolBar.setVisibility(View.INVISIBLE);
        magnifierView = (LupaImageView) findViewById(R.id.imageZoom);
        magnifierView.setVisibility(View.INVISIBLE);
        zoomImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The editor singleton outlives the activity until onDestroy clears it. An existing one is
        // reused and rebound to this activity.
        if (MaskEditor.instance == null) {
            MaskEditor.instance = new MaskEditor();
        }
        MaskEditor instance = MaskEditor.instance;
        instance.activity = this;
        instance.initViews();
        MaskEditor current = MaskEditor.instance;
        // When the editor already has a mode, its current tool is selected again so the tool views
        // match that mode.
        if (current.mode != 0) {
            current.selectTool(current.currentTool);
        }
        editor = MaskEditor.instance;
        // The preview listener must be set before any preview starts, or preview_effect returns
        // early.
        editor.listener = new PreviewListener();
        zoomImageView.setScaleListener(new ScaleListener());
        zoomImageView.setOnTouchListener(new CanvasTouchListener());
        // Zoom gestures are enabled only in mode 7.
        if (editor.mode == 7) {
            zoomImageView.setZoomAtivado(true);
        } else {
            zoomImageView.setZoomAtivado(false);
        }
        // A shared image is handled only on a fresh start, not when the activity is recreated with
        // saved state.
        if (bundle == null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // Only ACTION_SEND with an image MIME type is accepted. This path returns early, so
            // the ad below is requested only on the other paths.
            if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
                loadImageFromUri((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                return;
            }
        }
        // -1 means no project id was passed.
        long longExtra = getIntent().getLongExtra("idProjeto", -1);
        if (longExtra != -1) {
            loadProject(database.findProject(longExtra));
        } else {
            Intent intent2 = getIntent();
            // With no project id, any preview is stopped and the view reset, and an image is
            // loaded only if "uri_crop" is present.
            editor.finishPreview();
            zoomImageView.resetView();
            String stringExtra2 = intent2.getStringExtra("uri_crop");
            if (stringExtra2 != null) {
                loadImageFromUri(Uri.parse(stringExtra2));
            }
        }

        // The ad view is made visible and its request starts loading immediately.
        adView = (AdView) findViewById(R.id.adView_edit_act);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        adView.loadAd(adRequest); // load the ad

    }

    /**
     * Stops the selection and the preview and resets the zoom, then opens the save screen with the
     * current project as an extra. currentProject must be non-null, because the log line reads it.
     */
    public void savebt(View view) {
        editor.clearSelection();
        editor.finishPreview();
        zoomImageView.resetView();
        Intent intent = new Intent(this, ActivitySave.class);
        // The project object itself is put into the intent under PROJECT_EXTRA.
        intent.putExtra(ActivitySave.PROJECT_EXTRA, currentProject);
        Log.d("TAG", "onProgressChanged1: "+currentProject.getTempoLabel()+currentProject.getResolutionLabel());
        startActivity(intent);
    }

    /**
     * Acts only when a project is bound but can no longer be found in the database, whatever the
     * request or result code. It then reopens the project remembered in preferences or, failing
     * that, the row with the highest id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This reads as: currentProject is non-null and findProject returns null for its id.
        if (!(this.currentProject == null || this.database.findProject(this.currentProject.id) != null)) {
            SharedPreferences preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
            // -1 means no project was remembered.
            long lastId = preferences.getLong("idUltimoProjeto", -1);
            if (lastId != -1) {
                MotionPhoto findProject = this.database.findProject(lastId);
                if (findProject != null) {
                    loadProject(findProject);
                    return;
                }
                // A remembered id whose project is gone is removed, so the next fallback does not
                // try it again.
                preferences.edit().remove("idUltimoProjeto").apply();
            }
            // fall back to the most recently created project
            MediaProcessor mediaProcessor = this.database;
            SQLiteDatabase readableDatabase = mediaProcessor.getReadableDatabase();
            // The columns are read by position: 0 id, 1 descricao, 2 mascara, 3 uri, 4 resolucao,
            // 5 tempo.
            Cursor cursor = readableDatabase.query("tb_projeto",
                    new String[]{"id", "descricao", "mascara", "uri", "resolucao", "tempo"},
                    "id=(SELECT MAX(id)  FROM tb_projeto)", null, null, null, null, null);
            MotionPhoto lastProject;
            if (cursor.moveToFirst()) {
                // The id column is read as a string and parsed, and the original bitmap is left
                // null, which makes loadProject call load.
                lastProject = new MotionPhoto(Integer.parseInt(cursor.getString(0)), cursor.getString(1), null,
                        Uri.parse(cursor.getString(3)), cursor.getInt(4), cursor.getInt(5));
                lastProject.setResolution(cursor.getInt(4));
                lastProject.setDuration(cursor.getInt(5));
                // A stored mask blob is decoded into a mutable copy, and a null blob leaves the
                // mask unset.
                if (cursor.getBlob(2) != null) {
                    lastProject.mask = BitmapUtils.decodeBytes(cursor.getBlob(2)).copy(Bitmap.Config.ARGB_8888, true);
                }
                // The points are loaded before binding, so the mesh can be built from them.
                lastProject.loadPoints(mediaProcessor);
            } else {
                lastProject = null;
            }
            cursor.close();
            readableDatabase.close();
            // An empty table leaves the current screen as it is.
            if (lastProject != null) {
                loadProject(lastProject);
            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }


    @Override
    public void onNewIntent(Intent intent) {
        // A new intent only shows a toast, and its data is not loaded.
        super.onNewIntent(intent);
        Toast.makeText(this, "NEW INTENT", Toast.LENGTH_LONG).show();
    }

    /**
     * The preview is stopped whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.editor.finishPreview();
    }


    /**
     * Handles only request code 2.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i != 2) {
            return;
        }
        // z1 stays true only if every result is 0, the granted value, and an empty result array
        // also counts as granted.
        boolean z1 = true;
        for (int i2 : iArr) {
            if (i2 != 0) {
                z1 = false;
            }
        }
        // all requested permissions were granted: nothing in this screen waits on them
        if (z1) {
            return;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Full-screen mode is applied again each time the window regains focus.
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ActivityUtils.setFullscreen(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only the editor singleton is dropped, so the next onCreate makes a new one.
        // OverlayBus.instance is kept, and loadProject retargets it.
        MaskEditor.instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the save screen, the project takes the length and size stored there, so the
        // next save of a mask stroke does not write the old ones back.
        if (currentProject != null) {
            currentProject.refresh(database);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

}
