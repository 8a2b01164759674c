/*
 * Animates the preview on the main thread by reposting itself through a Handler about 30 times a
 * second. play prepares the still overlay and a reusable frame bitmap and records the start time.
 * Each run draws the base image, then two cross-faded motion phases from TransitionEffects, then
 * the overlay, and shows the frame. stop removes the pending callback, which ends the loop.
 */
package app.mask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Plays the cinemagraph loop in the editor's image view on the main looper, each frame made as
 * VideoExportTask makes one, until stopped.
 */
public class PreviewPlayer implements Runnable {
    public static final int FPS = 30;
    public final ImageView view;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The loop's length in ms. */
    public int delay;
    public OverlayBus frames;
    public Bitmap overlay;
    public Bitmap frame;
    public long start;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PreviewPlayer(ImageView view) {
        this.view = view;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void play(OverlayBus frames) {
        // Removing any pending run first stops a second play from starting a second chain of
        // frames.
        handler.removeCallbacks(this);
        this.frames = frames;
        // The overlay is built once per play, so a changed mask shows only after play is called
        // again.
        overlay = BitmapUtils.createOverlay(frames.baseBitmap, frames.project.mask, Bitmap.Config.ARGB_8888);
        frame = Bitmap.createBitmap(frames.baseBitmap.getWidth(), frames.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        start = SystemClock.uptimeMillis();
        handler.post(this);
    }

    public void stop(Activity activity) {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Example with delay 6000: 1500 ms after start, time is 1500 and time2 is 4500, and
        // getAlpha gives 128 for both.
        float time = (SystemClock.uptimeMillis() - start) % delay;
        float time2 = (time + delay / 2.0f) % delay;
        TransitionEffects effects = TransitionEffects.getInstance();
        Canvas canvas = new Canvas(frame);
        canvas.drawBitmap(frames.baseBitmap, 0, 0, null);
        Bitmap phase = effects.renderFrame(frames.mesh, delay, FPS, time, Bitmap.Config.ARGB_8888);
        Bitmap phase2 = effects.renderFrame(frames.mesh, delay, FPS, time2, Bitmap.Config.ARGB_8888);
        paint.setAlpha(effects.getAlpha(delay, time));
        canvas.drawBitmap(phase, 0, 0, paint);
        paint.setAlpha(effects.getAlpha(delay, time2));
        canvas.drawBitmap(phase2, 0, 0, paint);
        // The still part is drawn last, so masked areas cover any motion beneath them.
        canvas.drawBitmap(overlay, 0, 0, null);
        view.setImageBitmap(frame);
        // 1000 / FPS is integer division, so frames are posted 33 ms apart.
        handler.postDelayed(this, 1000 / FPS);
    }
}
