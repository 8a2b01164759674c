/*
 * A lazily created singleton that moves the mesh's points to one moment of the loop and gives the
 * fade weight for that moment; PreviewPlayer calls both twice per frame.
 */
package app.mask;

import android.graphics.Bitmap;

import app.mesh.TriangleMesh;
import app.motion.listeners.geometry.ControlPoint;

/**
 * The loop's motion: each moving point goes from its origin to its target over one loop, and
 * two phases half a loop apart are cross-faded so the jump back is never seen.
 */
public class TransitionEffects {
    public static TransitionEffects instance;

    public static TransitionEffects getInstance() {
        if (instance == null) {
            instance = new TransitionEffects();
        }
        return instance;
    }

    public Bitmap renderFrame(TriangleMesh mesh, int durationMs, int fps, float timeMs, Bitmap.Config config) {
        float progress = (timeMs % durationMs) / durationMs;
        for (ControlPoint point : mesh.points) {
            if (!point.fixed) {
                // Example: origin 100 and target 160 at progress 0.25 give a current position of
                // 115. Fixed points keep their current position, and origins and targets are never
                // changed.
                point.resetPosition(point.x + (point.targetX - point.x) * progress, point.y + (point.targetY - point.y) * progress);
            }
        }
        return mesh.render(config);
    }

    /**
     * 0 at the loop's start and end, 255 half way: two phases half a loop apart add up to 255.
     */
    public int getAlpha(int durationMs, float timeMs) {
        float progress = (timeMs % durationMs) / durationMs;
        // Example: progress 0.25 gives 255 * 0.5 = 127.5, which rounds to 128.
        return Math.round(255 * (1 - Math.abs(2 * progress - 1)));
    }
}
