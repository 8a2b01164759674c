/*
 * Two control points forming a triangle side; SelectionShape matches them against its corners by
 * identity.
 */
package app.motion.listeners.geometry;

/**
 * A side of a mesh triangle, between two control points.
 */
public class Edge {
    public final ControlPoint start;
    public final ControlPoint end;

    public Edge(ControlPoint start, ControlPoint end) {
        this.start = start;
        this.end = end;
    }
}
