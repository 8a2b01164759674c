/*
 * An OverlayListener that adds the points near a touched spot to the selection.
 */
package app.mask;

import app.motion.listeners.geometry.ControlPoint;

/**
 * Also selects the points within 24 px of a tap, so a single point can be picked.
 */
public class SegmentDrawTask implements OverlayBus.OverlayListener {
    public final MaskEditor editor;
    public final ControlPoint touch;

    public SegmentDrawTask(MaskEditor editor, ControlPoint touch) {
        this.editor = editor;
        this.touch = touch;
    }

    @Override
    public void apply(ControlPoint point) {
        // Distance is measured between origins, and exactly 24 still counts; points farther away
        // keep their earlier state, so selections add up.
        if (point.distanceTo(touch) <= 24.0f) {
            point.selected = true;
        }
    }
}
