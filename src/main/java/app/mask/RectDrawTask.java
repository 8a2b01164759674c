/*
 * Sets each visited point's selection by testing its origin against a rectangle.
 */
package app.mask;

import android.graphics.Rect;

import app.motion.listeners.geometry.ControlPoint;

/**
 * Selects the points inside the selection rectangle.
 */
public class RectDrawTask implements OverlayBus.OverlayListener {
    public final MaskEditor editor;
    public final Rect selection;

    public RectDrawTask(MaskEditor editor, Rect selection) {
        this.editor = editor;
        this.selection = selection;
    }

    @Override
    public void apply(ControlPoint point) {
        // Every point is set, true or false, so this replaces any earlier selection; Rect.contains
        // includes the left and top edges but not the right and bottom.
        point.selected = selection.contains(Math.round(point.x), Math.round(point.y));
    }
}
