/*
 * A mutable mesh point with three positions: its origin, its target and its current animated spot.
 * Origins drive hit tests and drawing in the editor, moveTo sets the target, and renderers update
 * the current spot and draw the image there.
 */
package app.motion.listeners.geometry;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import obverel.cinemagrapheffect.motionphoto.R;

/**
 * A motion point: it moves from its origin (x, y) toward its target over one loop; a fixed point
 * (a stabilize anchor) keeps still. currentX/currentY hold the animated position.
 */
public class ControlPoint {
    public long id;
    public float x;
    public float y;
    public float targetX;
    public float targetY;
    public float currentX;
    public float currentY;
    public boolean fixed;
    public boolean selected;

    public ControlPoint(float x, float y, boolean fixed) {
        // The target starts on the origin, so a new point has no motion until moveTo is called.
        this(x, y, x, y);
        this.fixed = fixed;
    }

    public ControlPoint(float x, float y, float targetX, float targetY) {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        resetPosition(x, y);
    }

    public void moveTo(float x, float y) {
        targetX = x;
        targetY = y;
    }

    public void resetPosition(float x, float y) {
        currentX = x;
        currentY = y;
    }

    public float distanceTo(ControlPoint point) {
        // Measured between origins; current positions are ignored.
        return (float) Math.hypot(point.x - x, point.y - y);
    }

    public Boolean isInsideCircle(ControlPoint centre, float radius) {
        // The test is strict, so a point exactly at the radius counts as outside.
        return distanceTo(centre) < radius;
    }

    /**
     * A copy with origin and target multiplied by scale, for the export size.
     */
    public ControlPoint getScaled(float scale) {
        ControlPoint point = new ControlPoint(x * scale, y * scale, targetX * scale, targetY * scale);
        // The copy's current position starts at its scaled origin; id and selected are not copied.
        point.fixed = fixed;
        return point;
    }

    /**
     * The point's handle: anchors in point_static, moving points in the accent colour, selected
     * ones white. Sizes are divided by zoom so they keep one size on screen.
     */
    public void draw(Canvas canvas, int alpha, float zoom, Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // setAlpha must come after setColor, because setColor also replaces the alpha.
        paint.setColor(selected ? 0xFFFFFFFF
                : ContextCompat.getColor(context, fixed ? R.color.point_static : R.color.colorAccent));
        paint.setAlpha(alpha);
        // Example: at zoom 2 the radius is 2.5 canvas units, which the zoom shows as 5 screen
        // pixels.
        canvas.drawCircle(x, y, 5.0f / zoom, paint);
    }

    /**
     * The arrow from the origin to the target.
     */
    public void drawTrail(Canvas canvas, int alpha, float zoom, Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        paint.setAlpha(alpha);
        paint.setStrokeWidth(2.0f / zoom);
        canvas.drawLine(x, y, targetX, targetY, paint);
        double angle = Math.atan2(targetY - y, targetX - x);
        float head = 8.0f / zoom;
        // Each head line is turned 2.6 radians, about 149 degrees, from the shaft's direction, so
        // the two lines point back from the target on either side.
        for (double side : new double[]{angle + 2.6, angle - 2.6}) {
            canvas.drawLine(targetX, targetY, targetX + head * (float) Math.cos(side),
                    targetY + head * (float) Math.sin(side), paint);
        }
    }
}
