/*
 * Keeps a fitted base matrix that centres the drawable in the view and applies pinch zoom on top
 * of it. The base is rebuilt whenever the view size changes or a drawable of a different size
 * arrives, and a rebuild also resets zoom to 1. When zoom is on, touch events go to a scale
 * detector before normal dispatch; each pinch step scales the current image matrix about the
 * gesture focus and is passed on to an optional outside listener. zoomScale is the factor over the
 * fitted size and is what getZoomScale returns.
 */
package obverel.cinemagrapheffect.motionphoto.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Shows its drawable fitted and centred through the image matrix; when zoom is on, a pinch scales
 * that matrix around the focus point, between 1 and 8 times the fitted size.
 */
public class ZoomImageView extends AppCompatImageView {
    public static final float MAX_ZOOM = 8f;

    /**
     * Changed only by fitImage; onScale works on a copy of it.
     */
    public Matrix baseMatrix = new Matrix();
    public float zoomScale = 1f;
    /**
     * Off by default, so pinches are ignored until setZoomAtivado(true).
     */
    public boolean zoomAtivado;
    public ScaleGestureDetector scaleDetector;
    public ScaleGestureDetector.OnScaleGestureListener scaleListener;
    /**
     * Drawable size the base matrix was built for; 0 until the first successful fit.
     */
    public int fittedWidth;
    public int fittedHeight;

    public ZoomImageView(Context context) {
        super(context);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new PinchListener());
    }

    public void setZoomAtivado(boolean zoomAtivado) {
        this.zoomAtivado = zoomAtivado;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void resetView() {
        zoomScale = 1f;
        setImageMatrix(baseMatrix);
    }

    // A drawable of the fitted size (each redraw of the preview) keeps the user's zoom.
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable leaves the last fit and zoom as they were.
        if (drawable != null && (drawable.getIntrinsicWidth() != fittedWidth || drawable.getIntrinsicHeight() != fittedHeight)) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    void fitImage() {
        Drawable drawable = getDrawable();
        // With no drawable, or before layout, there is nothing to fit to; onSizeChanged calls this
        // again once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fittedWidth = drawable.getIntrinsicWidth();
        fittedHeight = drawable.getIntrinsicHeight();
        // CENTER scales uniformly to fit and centres what is left over. Example: a 1000x500
        // drawable in a 400x400 view is scaled by 0.4 to 400x200 and shifted down 100 px.
        baseMatrix.setRectToRect(new RectF(0, 0, fittedWidth, fittedHeight),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        resetView();
    }

    // JavaActivity's touch listener consumes the events, so the detector sees them here first.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomAtivado) {
            // The detector only observes here; its result does not change what
            // super.dispatchTouchEvent returns.
            scaleDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The new total is clamped to [1, MAX_ZOOM]. Example: zoomScale 6 and a step of 2 give
            // 8, not 12.
            float zoom = Math.max(1f, Math.min(MAX_ZOOM, zoomScale * detector.getScaleFactor()));
            // Back at 1 the fitted matrix returns, so no offset from the focus points is left.
            Matrix matrix = new Matrix(zoom == 1f ? baseMatrix : getImageMatrix());
            if (zoom != 1f) {
                // Scaling by the ratio of the new total to the old keeps zoomScale equal to the
                // product of all steps. Going from 6 to 8, the matrix grows by 8/6 about the
                // gesture focus, so the point under the fingers stays there.
                matrix.postScale(zoom / zoomScale, zoom / zoomScale, detector.getFocusX(), detector.getFocusY());
            }
            zoomScale = zoom;
            setImageMatrix(matrix);
            if (scaleListener != null) {
                scaleListener.onScale(detector);
            }
            // Returning true tells the detector the step was used, so the next scale factor is
            // measured from this event rather than accumulated.
            return true;
        }
    }
}
