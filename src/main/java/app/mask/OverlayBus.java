/*
 * Holds the editor's shared drawing state, reachable through the static instance. setMotionPhoto
 * builds a TriangleMesh over the project's image and feeds it the project's own point objects, so
 * the mesh, the preview and the project all see the same points. Listeners walk those points to
 * change their selection. refresh starts a PreviewPlayer that reads the mesh and mask from here on
 * every frame, and release stops it.
 */
package app.mask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import app.mesh.TriangleMesh;
import app.motion.core.model.MotionPhoto;
import app.motion.listeners.geometry.ControlPoint;

import java.util.ArrayList;
import java.util.List;

import obverel.cinemagrapheffect.motionphoto.R;

/**
 * The editor's drawing state: the open project's image, its mesh of motion points, the canvas of
 * the picture being drawn and the preview player.
 */
public class OverlayBus {
    public static OverlayBus instance;
    public MotionPhoto project;
    public Bitmap baseBitmap;
    public TriangleMesh mesh;
    public Canvas canvas;
    public OverlayListener overlayListener;
    /** The preview loop's length in ms. */
    public int speed;
    public PreviewPlayer player;

    public interface OverlayListener {
        void apply(ControlPoint point);
    }

    public OverlayBus(MotionPhoto project) {
        setMotionPhoto(project);
    }

    public void setMotionPhoto(MotionPhoto project) {
        this.project = project;
        // The project's original must already be loaded, because the mesh is built over it.
        baseBitmap = project.original;
        mesh = new TriangleMesh(baseBitmap);
        // The same instances are added, so edits made through the mesh also change
        // project.controlPoints.
        for (ControlPoint point : project.controlPoints) {
            mesh.addPoint(point);
        }
    }

    public void forEachPoint(OverlayListener listener) {
        for (ControlPoint point : mesh.points) {
            listener.apply(point);
        }
    }

    /**
     * Whether the mesh already has a point on that spot.
     */
    public boolean containsPoint(ControlPoint point) {
        for (ControlPoint other : mesh.points) {
            // Compares origins only; anything less than one pixel away counts as the same spot.
            if (other.distanceTo(point) < 1.0f) {
                return true;
            }
        }
        return false;
    }

    public List<ControlPoint> getSelection() {
        // Builds a new list on each call, in mesh order; clearing it does not unselect the points.
        List<ControlPoint> selection = new ArrayList<>();
        for (ControlPoint point : mesh.points) {
            if (point.selected) {
                selection.add(point);
            }
        }
        return selection;
    }

    /**
     * Stops the preview and hands every point to the overlay listener.
     */
    public void release(Activity activity) {
        if (player != null) {
            player.stop(activity);
        }
        if (overlayListener != null) {
            forEachPoint(overlayListener);
        }
    }

    /**
     * (Re)starts the preview loop, speed ms long, in the editor's image view.
     */
    public void refresh() {
        if (player != null) {
            // The old player is stopped first; otherwise two loops would keep posting frames to
            // the same view.
            player.stop(null);
        }
        player = new PreviewPlayer((ImageView) MaskEditor.instance.activity.findViewById(R.id.imageView));
        // speed must be positive, because each frame takes the elapsed time modulo it.
        player.setDelay(speed);
        player.play(this);
    }
}
