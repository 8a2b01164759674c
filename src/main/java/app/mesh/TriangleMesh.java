/*
 * Keeps a triangulation over a bitmap that grows as control points are added, and draws it. The
 * constructor seeds triangles from SelectionShape.fromBitmap. addPoint finds the triangle holding
 * a new point, splits it into three around that point, then passes each child's outer edge to
 * splitTriangle. splitTriangle flips edges recursively until neighbours pass its circle and angle
 * test. render paints the drawable triangles onto a new bitmap; setBitmap and clearTriangles reset
 * every triangle's cache. Both lists are copy-on-write, so iterators work on snapshots while
 * entries are added or removed.
 */
package app.mesh;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Shader;

import app.motion.listeners.geometry.ControlPoint;
import app.motion.listeners.geometry.Edge;
import app.motion.listeners.geometry.SelectionShape;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TriangleMesh {
    /**
     * Source image the triangles sample from. setBitmap keeps it and each triangle's bitmap in
     * step.
     */
    public Bitmap bitmap;
    /**
     * Each point passed to addPoint, in order, including points that fall outside every triangle.
     */
    public List<ControlPoint> points = new CopyOnWriteArrayList();
    /**
     * Current triangles. addPoint and splitTriangle add and remove entries in place instead of
     * rebuilding the list.
     */
    public List<SelectionShape> triangles = new CopyOnWriteArrayList();

    public TriangleMesh(Bitmap image) {
        this.bitmap = image;
        // Points added later split these seed shapes.
        this.triangles.addAll(SelectionShape.fromBitmap(image));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        for (SelectionShape triangle : this.triangles) {
            // Dropping the cache and rebuilding the REPEAT-tiled shader makes each triangle paint
            // from the new image, not the old one.
            triangle.cache = null;
            triangle.bitmap = bitmap;
            triangle.shader = new BitmapShader(triangle.bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            triangle.paint.setShader(triangle.shader);
        }
    }

    public void addPoint(ControlPoint point) {
        boolean flag;

        this.points.add(point);
        // find the triangle that contains the new point
        SelectionShape triangle = null;
        for (SelectionShape candidate : this.triangles) {
            boolean flag1;
            // A point is inside when it is on the same side of all three edges: signs (-,-,-) or
            // (+,+,+) match, and a mix such as (-,+,-) does not. A side value of exactly 0 counts
            // as non-negative, so a point on an edge matches only if the other two values are also
            // 0 or more.
            float f = candidate.edgeSide(point, candidate.p1, candidate.p2);
            flag = true;
            if (f < 0.0f) {
                flag1 = true;
            } else {
                flag1 = false;
            }
            boolean flag2;
            if (candidate.edgeSide(point, candidate.p2, candidate.p3) < 0.0f) {
                flag2 = true;
            } else {
                flag2 = false;
            }
            boolean flag3;
            if (candidate.edgeSide(point, candidate.p3, candidate.p1) < 0.0f) {
                flag3 = true;
            } else {
                flag3 = false;
            }
            if (flag1 != flag2 || flag2 != flag3) {
                flag = false;
            }
            // The first containing triangle wins, and later candidates are not examined.
            if (flag) {
                triangle = candidate;
                break;
            }
        }
        // A point outside every triangle stays in points but splits nothing.
        if (triangle != null) {
            // The old corners are joined to the new point, so each child keeps one of the old
            // outer edges.
            SelectionShape first = new SelectionShape(this.bitmap, triangle.p1, triangle.p2, point);
            SelectionShape second = new SelectionShape(this.bitmap, triangle.p2, triangle.p3, point);
            SelectionShape third = new SelectionShape(this.bitmap, triangle.p3, triangle.p1, point);
            this.triangles.add(first);
            this.triangles.add(second);
            this.triangles.add(third);
            // The parent is removed after its children are added but before any flips, so
            // splitTriangle cannot pick it as a neighbour.
            this.triangles.remove(triangle);
            // Each child is checked against the triangle across the one edge the new point does
            // not touch.
            splitTriangle(point, first, new Edge(triangle.p1, triangle.p2));
            splitTriangle(point, second, new Edge(triangle.p2, triangle.p3));
            splitTriangle(point, third, new Edge(triangle.p3, triangle.p1));
        }
    }

    // flips the edge shared with the neighbouring triangle when it breaks the Delaunay condition
    public final void splitTriangle(ControlPoint sharedPoint, SelectionShape shape, Edge sharedEdge) {
        // Looks for another triangle holding both ends of the shared edge. If there is none, the
        // edge lies on the mesh border and nothing is flipped.
        SelectionShape adjacent = null;
        for (SelectionShape t2 : this.triangles) {
            if (!t2.equals(shape) && t2.hasEdge(sharedEdge.start, sharedEdge.end)) {
                adjacent = t2;
                break;
            }
        }
        if (adjacent != null) {
            boolean sharesEdge;
            // cp is the neighbour's corner away from the shared edge, the corner a flip would join
            // to sharedPoint.
            ControlPoint cp = adjacent.getOppositePoint(sharedEdge);
            double angle1 = shape.getOppositeAngle(sharedEdge);
            double angle2 = adjacent.getOppositeAngle(sharedEdge);
            // Tests whether cp falls inside the circle through shape's corners, using the distance
            // from p1 to the circumcenter as the radius.
            Boolean flag = cp.isInsideCircle(shape.getCircumcenter(), shape.p1.distanceTo(shape.getCircumcenter()));
            // Either condition triggers a flip. For example, opposite angles of 100 and 90 degrees
            // sum to about 3.32 rad, which is more than pi.
            if (flag || angle1 + angle2 > Math.PI) {
                List<SelectionShape> splitTriangles = new CopyOnWriteArrayList();
                this.triangles.remove(adjacent);
                this.triangles.remove(shape);
                adjacent.cache = null;
                shape.cache = null;
                Edge flipEdge = null;
                // Uses the first of shape's edges, checked in the order p1p2, p2p3, p3p1, that the
                // neighbour also holds. That edge is the one replaced.
                if (adjacent.hasEdge(shape.p1, shape.p2)) {
                    flipEdge = new Edge(shape.p1, shape.p2);
                } else if (adjacent.hasEdge(shape.p2, shape.p3)) {
                    flipEdge = new Edge(shape.p2, shape.p3);
                } else {
                    sharesEdge = adjacent.hasEdge(shape.p3, shape.p1);
                    if (sharesEdge) {
                        flipEdge = new Edge(shape.p3, shape.p1);
                    }
                }
                ControlPoint controlPoint = adjacent.getOppositePoint(flipEdge);
                ControlPoint controlPoint2 = shape.getOppositePoint(flipEdge);
                // The two new triangles share the diagonal between the two opposite corners, and
                // each keeps one end of the replaced edge.
                SelectionShape t1 = new SelectionShape(this.bitmap, controlPoint, flipEdge.start, controlPoint2);
                SelectionShape t2 = new SelectionShape(this.bitmap, controlPoint, flipEdge.end, controlPoint2);
                this.triangles.add(t1);
                this.triangles.add(t2);
                splitTriangles.add(t1);
                splitTriangles.add(t2);
                Edge diagonal = new Edge(sharedPoint, cp);
                ControlPoint split1 = splitTriangles.get(0).getOppositePoint(diagonal);
                ControlPoint split2 = splitTriangles.get(1).getOppositePoint(diagonal);
                // Each new triangle is rechecked across its edge ending at cp, so flips spread
                // outward until no edge fails the test.
                splitTriangle(sharedPoint, splitTriangles.get(0), new Edge(split1, cp));
                splitTriangle(sharedPoint, splitTriangles.get(1), new Edge(cp, split2));
            }
        }
    }

    public Bitmap render(Bitmap.Config config) {
        // The output matches the source size. Areas that no drawn triangle covers stay as
        // createBitmap left them.
        Bitmap meshBitmap = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), config);
        Canvas canvas = new Canvas(meshBitmap);
        for (SelectionShape triangle : this.triangles) {
            // Triangles whose shouldDraw returns false leave their area untouched.
            if (triangle.shouldDraw()) {
                triangle.draw(canvas, config);
            }
        }
        return meshBitmap;
    }

    public void clearTriangles() {
        for (SelectionShape triangle : this.triangles) {
            // Only the caches are dropped; the triangles and points stay in the mesh.
            triangle.cache = null;
        }
        // System.gc only asks for a collection, and the runtime may ignore the request.
        System.gc();
    }
}
