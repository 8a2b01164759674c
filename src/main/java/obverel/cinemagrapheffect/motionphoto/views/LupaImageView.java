/*
 * Draws a zoomed window onto a bitmap so that a chosen point of it sits at the view's centre,
 * under a red cross. setFocus moves that point and updateBitmap swaps the bitmap and the
 * magnification; both only store values and invalidate, and onDraw does all the work. Focus
 * coordinates are in the bitmap's own pixels, not view pixels.
 */
package obverel.cinemagrapheffect.motionphoto.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Magnifier: draws the preview around the focus point (image pixels), enlarged to twice the
 * editor's zoom, with a small cross at its centre.
 */
public class LupaImageView extends AppCompatImageView {
    public Bitmap bitmap;
    public float focusX;
    public float focusY;
    /**
     * Defaults to 2, the value updateBitmap sets for a zoom of 1.
     */
    public float scale = 2f;
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LupaImageView(Context context) {
        super(context);
        init();
    }

    public LupaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LupaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        crossPaint.setColor(Color.RED);
        // 2dp converted to pixels, so the cross is equally thick at every screen density.
        crossPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setFocus(float x, float y) {
        focusX = x;
        focusY = y;
        invalidate();
    }

    public void updateBitmap(Bitmap preview, float zoomScale) {
        bitmap = preview;
        scale = 2f * zoomScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (bitmap != null) {
            canvas.save();
            // Read bottom-up, these map bitmap point (focusX, focusY) to the centre: shift by
            // minus focus, magnify, then move to the centre. Example: a 200x200 view, focus (100,
            // 50) and scale 4 put bitmap pixel (101, 50) at (104, 100).
            canvas.translate(cx, cy);
            canvas.scale(scale, scale);
            canvas.translate(-focusX, -focusY);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            canvas.restore();
        }
        // Each arm is an eighth of the shorter half-size, e.g. 12.5 px in a 200 px square; the
        // cross is drawn even when there is no bitmap.
        float arm = Math.min(cx, cy) / 8f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, crossPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, crossPaint);
    }
}
