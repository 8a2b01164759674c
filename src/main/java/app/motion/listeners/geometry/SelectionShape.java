/*
 * Textures one triangle with the source image, warping the image from where the triangle's corners
 * started to where they are now. draw builds an affine map between the two triangles, applies it
 * to a BitmapShader and fills the current triangle. The other methods supply geometry for building
 * the mesh: matching corners by identity, side tests, opposite angles and the circumcircle's
 * centre.
 */
package app.motion.listeners.geometry;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

/**
 * A mesh triangle. It paints the image between its points' origins onto the triangle of their
 * current positions.
 */
public class SelectionShape {
    public static float dashLength = 10.0f;
    public static float lineWidth = 2.0f;

    public ControlPoint p1;
    public ControlPoint p2;
    public ControlPoint p3;
    public Bitmap bitmap;
    public BitmapShader shader;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public Bitmap cache;
    public boolean hidden;
    public Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();

    public SelectionShape(Bitmap bitmap, ControlPoint p1, ControlPoint p2, ControlPoint p3) {
        this.bitmap = bitmap;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * The two triangles between the image's corners, which stay fixed.
     */
    public static List<SelectionShape> fromBitmap(Bitmap bitmap) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Each corner is fixed, with its target on its origin, so both triangles stay in place and
        // the image's edges never move.
        ControlPoint topLeft = new ControlPoint(0, 0, true);
        ControlPoint topRight = new ControlPoint(w, 0, true);
        ControlPoint bottomRight = new ControlPoint(w, h, true);
        ControlPoint bottomLeft = new ControlPoint(0, h, true);
        List<SelectionShape> shapes = new ArrayList<>();
        shapes.add(new SelectionShape(bitmap, topLeft, topRight, bottomRight));
        shapes.add(new SelectionShape(bitmap, topLeft, bottomRight, bottomLeft));
        return shapes;
    }

    /**
     * Which side of the line a-b the point lies on: the sign of the cross product.
     */
    public float edgeSide(ControlPoint point, ControlPoint a, ControlPoint b) {
        // Example: a at (0,0), b at (10,0) and the point at (0,5) give 10 * 5 = 50, which is
        // positive; a point on the line gives 0.
        return (b.x - a.x) * (point.y - a.y) - (b.y - a.y) * (point.x - a.x);
    }

    public boolean hasEdge(ControlPoint a, ControlPoint b) {
        return contains(a) && contains(b);
    }

    public boolean contains(ControlPoint point) {
        // Compares references, not coordinates, so a separate point at the same spot does not
        // match.
        return p1 == point || p2 == point || p3 == point;
    }

    public ControlPoint getOppositePoint(Edge edge) {
        // Expects both ends of the edge to be corners of this triangle, and returns the remaining
        // corner.
        if (p1 != edge.start && p1 != edge.end) {
            return p1;
        }
        return p2 != edge.start && p2 != edge.end ? p2 : p3;
    }

    /**
     * The angle, in radians, at the corner facing the edge.
     */
    public double getOppositeAngle(Edge edge) {
        ControlPoint o = getOppositePoint(edge);
        double ax = edge.start.x - o.x, ay = edge.start.y - o.y;
        double bx = edge.end.x - o.x, by = edge.end.y - o.y;
        // Uses the dot product of the two sides leaving the opposite corner. Example: sides (1,0)
        // and (0,1) give acos(0), a right angle of about 1.571.
        return Math.acos((ax * bx + ay * by) / (Math.hypot(ax, ay) * Math.hypot(bx, by)));
    }

    public ControlPoint getCircumcenter() {
        // d is zero when the corners are collinear; float division then gives an infinite or NaN
        // result rather than an exception.
        float d = 2 * (p1.x * (p2.y - p3.y) + p2.x * (p3.y - p1.y) + p3.x * (p1.y - p2.y));
        float s1 = p1.x * p1.x + p1.y * p1.y;
        float s2 = p2.x * p2.x + p2.y * p2.y;
        float s3 = p3.x * p3.x + p3.y * p3.y;
        // Example: corners (0,0), (2,0) and (0,2) give d = 8 and both numerators 8, so the centre
        // is (1,1). It is returned as a fixed point.
        return new ControlPoint((s1 * (p2.y - p3.y) + s2 * (p3.y - p1.y) + s3 * (p1.y - p2.y)) / d,
                (s1 * (p3.x - p2.x) + s2 * (p1.x - p3.x) + s3 * (p2.x - p1.x)) / d, true);
    }

    /**
     * Only triangles with a point away from its origin differ from the still image.
     */
    public boolean shouldDraw() {
        // Compares current positions with origins, so it is false when all corners sit at their
        // origins, as at the loop's start.
        return moved(p1) || moved(p2) || moved(p3);
    }

    /**
     * A closed triangle has no moving point: it stays still in the loop.
     */
    public boolean isClosed() {
        // Compares targets with origins, unlike shouldDraw, so the result does not depend on the
        // moment in the loop.
        return p1.x == p1.targetX && p1.y == p1.targetY && p2.x == p2.targetX && p2.y == p2.targetY
                && p3.x == p3.targetX && p3.y == p3.targetY;
    }

    private static boolean moved(ControlPoint p) {
        return p.currentX != p.x || p.currentY != p.y;
    }

    public void draw(Canvas canvas, Bitmap.Config config) {
        Matrix matrix = new Matrix();
        // Three pairs of points fix an affine map exactly, taking each origin corner to its
        // current spot.
        matrix.setPolyToPoly(new float[]{p1.x, p1.y, p2.x, p2.y, p3.x, p3.y}, 0,
                new float[]{p1.currentX, p1.currentY, p2.currentX, p2.currentY, p3.currentX, p3.currentY}, 0, 3);
        // The shader samples the image through that map, so the texture follows the corners.
        shader.setLocalMatrix(matrix);
        path.reset();
        path.moveTo(p1.currentX, p1.currentY);
        path.lineTo(p2.currentX, p2.currentY);
        path.lineTo(p3.currentX, p3.currentY);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void drawEdge(Canvas canvas, ControlPoint a, ControlPoint b, boolean selected) {
        // The line runs between origins, not current positions.
        canvas.drawLine(a.x, a.y, b.x, b.y, selected ? fillPaint : dashPaint);
    }
}
