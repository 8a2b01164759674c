/*
 * Keeps the tool state of the cinemagraph editing screen and draws the bitmaps that the tools
 * need. initViews must run first, once activity is set: it builds the paints and the MaskBuffer,
 * sends button clicks to this object and connects the seek bars to the inner listeners. Each tool
 * click goes through onClick, which moves the highlight with selectTool and stops any preview with
 * finishPreview before it stores the new mode, so both helpers still see the outgoing mode. The
 * seek bars turn progress into brushSize, sequenceSize or delay and pass the result to the
 * listener or to the activity's player. eraseCircle and clipCircle add brush circles to the shared
 * mask bitmap or cut them out of it, and the static instance exposes that bitmap to other classes.
 */
package app.mask;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build.VERSION;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.text.NumberFormat;

import app.motion.listeners.geometry.ControlPoint;
import obverel.cinemagrapheffect.motionphoto.JavaActivity;
import obverel.cinemagrapheffect.motionphoto.R;
import obverel.cinemagrapheffect.motionphoto.views.VerticalSeekBar;

/**
 * Editor for the cinemagraph mask and its tool bar. Modes set in onClick are 1 move, 2 stabilize,
 * 3 mask, 4 select, 5 sequence, 6 erase mask, 7 zoom, 10 pen and 0 for anything else. The listener
 * must be a JavaActivity.PreviewListener, because the handlers cast it to reach the activity.
 */
public class MaskEditor implements View.OnClickListener {
    /**
     * Shared editor used by the static helpers and by eraseCircle, clipCircle and
     * createBrushBitmap, which read brushSize from it rather than from this; getCachedBitmap and
     * getDefaultAlpha fall back when it is null.
     */
    public static MaskEditor instance;
    /**
     * Sequence length bounds in pixels: 40 by default, and 24 to 240 through the size bar in mode
     * 5.
     */
    public static final int defaultSize = Math.round(40.0f);
    public static final int maxSize = Math.round(240.00002f);
    public static final int minSize = Math.round(24.0f);
    /**
     * Outline width for the brush preview and the white paints; createBrushBitmap pads the bitmap
     * by this width on each side.
     */
    public static float strokeWidth = 4.0f;
    public SeekBar speedSeekBar;
    public ControlPoint endSelection;
    public ControlPoint startSelection;
    public RelativeLayout toolSizeLayout;
    public ConstraintLayout speedLayout;
    public ConstraintLayout penLayout;
    public PreviewListener listener;
    /**
     * Last position passed to eraseCircle or clipCircle, in mask bitmap coordinates.
     */
    public float touchX;
    public float touchY;
    public Paint pointPaint;
    public ImageButton penButton;
    public Activity activity;
    public ImageButton eraseMaskButton;
    public ImageButton stabilizeButton;
    public ImageButton maskButton;
    public ImageButton sequenceButton;
    public ImageButton moveButton;
    public ImageButton selectButton;
    public ImageButton zoomButton;
    public ImageView previewImage;
    public MaskBuffer buffer;
    public Paint strokePaint;
    public Paint fillPaint;
    public Paint outlinePaint;
    public VerticalSeekBar brushSizeBar;
    /**
     * Overlay alpha that initViews applies to the mask paint and that getDefaultAlpha returns.
     */
    public int moveAlpha = 100;
    public boolean controlsEnabled = true;
    /**
     * View id of the highlighted tool, or -1 before any tool is chosen; selectTool reads it to
     * clear the old highlight.
     */
    public int currentTool = -1;
    public boolean dragging = false;
    public boolean selectionActive = false;
    public boolean busy = false;
    /**
     * Brush radius in pixels at scale 1; the size bar keeps it between 3 and 100.
     */
    public int brushSize = 20;
    public int sequenceSize = MaskEditor.defaultSize;
    /**
     * Frame delay in milliseconds; the speed bar maps it into the range 2000 to 10000.
     */
    public int delay = 10000;
    public int mode = 0;
    public Boolean playing = false;

    /**
     * Returns the shared editor's mask bitmap itself, not a copy, or null when there is no editor
     * or no mask yet.
     */
    public static Bitmap getCachedBitmap() {
        MaskEditor editor;
        editor = instance;
        return editor != null ? editor.buffer.bitmap : null;
    }

    /**
     * Passed to OverlayBus.forEachPoint to clear the selected flag of every control point.
     */
    class SelectionClearer implements OverlayBus.OverlayListener {
        public SelectionClearer() {
        }

        @Override
        public void apply(ControlPoint point) {
            point.selected = false;
        }
    }

    // Adds a brush circle to the mask and returns the part of it that was not masked before.
    public Bitmap eraseCircle(float px, float py, float scale) {
        touchX = px;
        touchY = py;
        MaskBuffer mask = this.buffer;
        // The mask is created on first use at the size of OverlayBus's base bitmap, so the first
        // stroke fixes its dimensions; after recycleBitmap the next stroke builds a new bitmap and
        // canvas.
        if (mask.bitmap == null) {
            mask.bitmap = Bitmap.createBitmap(OverlayBus.instance.baseBitmap.getWidth(), OverlayBus.instance.baseBitmap.getHeight(), Config.ARGB_8888);
            mask.canvas = new Canvas(mask.bitmap);
        }

        // The result is built on a scratch bitmap: the circle is drawn opaque, then DST_OUT with
        // the mask removes every pixel the mask already covers.
        Bitmap achieved =  Bitmap.createBitmap(mask.bitmap.getWidth(), mask.bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(achieved);
        this.buffer.eraserPaint.setXfermode(null);
        // Radius is brushSize divided by scale; for example, brushSize 20 at scale 2 draws a
        // radius of 10 mask pixels.
        canvas.drawCircle(px, py, ((float) instance.brushSize) * (1.0f / scale), this.buffer.eraserPaint);
        this.buffer.eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
        // This must run before the circle is added to the mask below; if it ran after, DST_OUT
        // would remove the whole circle and return an empty bitmap.
        canvas.drawBitmap(this.buffer.bitmap, 0.0f, 0.0f, this.buffer.eraserPaint);
        // Plain source-over again, so the circle is painted into the mask instead of cut out of
        // it.
        this.buffer.eraserPaint.setXfermode(null);
        this.buffer.canvas.drawCircle(px, py, ((float) instance.brushSize) * (1.0f / scale), this.buffer.eraserPaint);
        return achieved;
    }

    // Removes a brush circle from the mask and returns the part of it that was masked before.
    public Bitmap clipCircle(float px, float py, float scale) {
        touchX = px;
        touchY = py;
        MaskBuffer mask = this.buffer;
        if (mask.bitmap == null) {
            // Nothing is masked yet, so there is nothing to cut or return.
            return null;
        }
        Bitmap achieved = Bitmap.createBitmap(mask.bitmap.getWidth(), this.buffer.bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(achieved);
        // The xfermode is reset first, as in eraseCircle: a CLEAR left by the last call would draw
        // nothing here.
        this.buffer.eraserPaint.setXfermode(null);
        canvas.drawCircle(px, py, ((float) instance.brushSize) * (1.0f / scale), this.buffer.eraserPaint);
        // DST_IN keeps the circle only where the mask has alpha, which gives the overlap of the
        // circle and the old mask.
        this.buffer.eraserPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawBitmap(this.buffer.bitmap, 0.0f, 0.0f, this.buffer.eraserPaint);
        // CLEAR then punches the circle out of the mask; it runs after the overlap is taken,
        // because the mask would be empty there otherwise.
        this.buffer.eraserPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        this.buffer.canvas.drawCircle(px, py, ((float) instance.brushSize) * (1.0f / scale), this.buffer.eraserPaint);
        return achieved;
    }

    public final Bitmap createBrushBitmap() {
        // Square side is two radii plus two stroke widths; for example, brushSize 20 and
        // strokeWidth 4 give 48 pixels, and the stroke that straddles the edge fits in the
        // padding.
        Bitmap brushBitmap =
                Bitmap.createBitmap(Math.round(strokeWidth * 2.0f + ((float) (instance.brushSize * 2))), Math.round(strokeWidth * 2.0f + ((float) (instance.brushSize * 2))), Config.ARGB_8888);
        Canvas canvas = new Canvas(brushBitmap);
        strokePaint.setStrokeWidth(strokeWidth);
        Paint paint = this.fillPaint;
        int color;

        // Mask mode fills the preview red; other modes use the bg_trang color.
        if (mode == 3) {
            color = Color.RED;
        } else {
            color = ContextCompat.getColor(this.activity, R.color.bg_trang);
        }
        paint.setColor(color);

        // Fill first, then the white outline on top with the same centre and radius.
        canvas.drawCircle((float) Math.round(((float) brushBitmap.getWidth()) / 2.0f), (float) Math.round(((float) brushBitmap.getHeight()) / 2.0f), (float) instance.brushSize, this.fillPaint);
        canvas.drawCircle((float) Math.round(((float) brushBitmap.getWidth()) / 2.0f), (float) Math.round(((float) brushBitmap.getHeight()) / 2.0f), (float) instance.brushSize, strokePaint);

        return brushBitmap;
    }

    public void clearSelection() {
        OverlayBus.instance.forEachPoint(new SelectionClearer());
        JavaActivity.selectionActive = false;
    }

    class SpeedChangeListener implements SeekBar.OnSeekBarChangeListener {
        public SpeedChangeListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Delay falls linearly from 10000 ms at progress 0 to 2000 ms at the bar's maximum;
            // with the maximum of 8000 this is 10000 minus progress, so 4000 gives 6000 ms.
            // Programmatic changes update it too.
            setDelay(MaskEditor.this, 10000 - Math.round((((float) progress) / ((float) seekBar.getMax()) * 8000.0f)));

            // Only drags draw the preview bubble and push the delay to the player.
            if(fromUser){
                NumberFormat format = NumberFormat.getInstance();
                format.setMaximumFractionDigits(1);
                // The bubble bitmap matches the preview view's current size.
                Bitmap draw = Bitmap.createBitmap(previewImage.getWidth(), previewImage.getHeight(), Config.ARGB_8888);
                Canvas next_canvas = new Canvas(draw);
                Paint nPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                nPaint.setFilterBitmap(true);
                nPaint.setAntiAlias(true);
                    Resources resources = activity.getResources();
                    int color;

                    // Resources.getColor with a theme argument exists only from API 23; older
                    // versions use the one-argument form.
                    if(VERSION.SDK_INT < 23){
                        color = resources.getColor(R.color.bg_trang);
                    }else{
                        color = resources.getColor(R.color.bg_trang, null);
                    }

                nPaint.setColor(color);
                nPaint.setStyle(Style.FILL);
                // Radius is half the height minus 2, which leaves room for the outer half of the
                // 4-pixel outline drawn next.
                next_canvas.drawCircle(draw.getWidth()/2, draw.getHeight()/2, (next_canvas.getHeight()/2)-2, nPaint);
                nPaint.setColor(Color.WHITE);
                nPaint.setStyle(Style.STROKE);
                nPaint.setStrokeWidth(4.0f);
                next_canvas.drawCircle(draw.getWidth()/2, draw.getHeight()/2, (next_canvas.getHeight()/2)-2, nPaint);

                Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextAlign(Align.CENTER);
                        nPaint.setAntiAlias(true);

                mTextPaint.setTextSize(50);
                mTextPaint.setFakeBoldText(true);
                mTextPaint.setColor(ContextCompat.getColor(activity, R.color.bg));
                // Seconds with at most one decimal in the device locale; for example, 6500 ms
                // shows as 6.5s and 6000 ms as 6s.
                String text = format.format(((float) delay) / 1000.0f);
                String str = "s";
                text = text+str;
                float xPos = (float) Math.round(next_canvas.getWidth() / 2.0f);
                // ascent is negative, so subtracting half of descent plus ascent moves the
                // baseline down and centres the glyphs vertically.
                float yPos = (((float) next_canvas.getHeight()) / 2.0f) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2.0f);
                next_canvas.drawText(text, xPos, (float) Math.round(yPos), mTextPaint);

                previewImage.setImageBitmap(draw);

                JavaActivity.PreviewListener listener = (JavaActivity.PreviewListener) getListener(MaskEditor.this);
                JavaActivity.getPlayer(listener.activity).delay = getDelay(MaskEditor.this);
            }

        }

        /**
         * The bubble is visible only while the thumb is held.
         */
        public void onStartTrackingTouch(SeekBar seekBar) {
            previewImage.setVisibility(View.VISIBLE);
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            previewImage.setVisibility(View.INVISIBLE);
            // On release the delay goes to both the player and the animator, and the animator is
            // restarted with the activity's frames.
            int delay = getDelay(MaskEditor.this);
            final JavaActivity.PreviewListener listener = (JavaActivity.PreviewListener) getListener(MaskEditor.this);
            JavaActivity.getPlayer(listener.activity).delay = delay;
            JavaActivity.getAnimator(listener.activity).setDelay(delay);
            JavaActivity.getAnimator(listener.activity).play(JavaActivity.getFrames(listener.activity));
        }
    }

    class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
        public BrushSizeListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from onClick arrive with fromUser false and leave the sizes
            // unchanged.
            if (fromUser) {
                switch (getMode(MaskEditor.this)) {
                    // Brush modes add 3 to progress: with the maximum of 97 set in onClick the
                    // radius runs from 3 to 100, so progress 17 gives 20.
                    case 3:
                        setBrushSize(MaskEditor.this, progress + 3);
                        PreviewListener listener = getListener(MaskEditor.this);
                        int brushSize = getBrushSize(MaskEditor.this);
                        Bitmap brushBitmap = getBrushBitmap(MaskEditor.this);
                        listener.onBrushChanged(brushSize, brushBitmap);
                        return;
                    case 6:
                        setBrushSize(MaskEditor.this, progress + 3);
                        getListener(MaskEditor.this).onBrushChanged(getBrushSize(MaskEditor.this), getBrushBitmap(MaskEditor.this));
                        return;
                    // Sequence mode adds minSize: with the maximum maxSize minus minSize, the
                    // length runs from 24 to 240.
                    case 5:
                        setSequenceSize(MaskEditor.this, MaskEditor.minSize + progress);
                        getListener(MaskEditor.this).onSequenceChanged(getSequenceSize(MaskEditor.this), getSequenceBitmap(MaskEditor.this));
                        return;
                    default:
                        return;
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Runs after every drag in any mode and sends the sequence size with a null bitmap.
            getListener(MaskEditor.this).onSequenceChanged(getSequenceSize(MaskEditor.this), null);
        }
    }

    /**
     * Holds the mask bitmap and a canvas that draws into it; the two are replaced together, as in
     * setBitmap and eraseCircle.
     */
    public class MaskBuffer {
        public Canvas canvas;
        public Bitmap bitmap;
        /**
         * Shared by eraseCircle and clipCircle, which change its xfermode at each step.
         */
        public Paint eraserPaint;
        public Paint overlayPaint;

        public MaskBuffer() {
            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setAntiAlias(true);
            overlayPaint.setFilterBitmap(true);
            overlayPaint.setStyle(Style.FILL);
            overlayPaint.setAlpha(100);
            // setColor also replaces the alpha, so this paint is opaque red until initViews
            // applies moveAlpha.
            overlayPaint.setColor(Color.RED);
            overlayPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_OVER));
            eraserPaint.setStyle(Style.FILL);
            eraserPaint.setFilterBitmap(true);
            eraserPaint.setColor(Color.RED);
        }

        /**
         * Frees the bitmap and nulls the field; after that eraseCircle builds a new bitmap and
         * canvas, and clipCircle returns null.
         */
        public void recycleBitmap() {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                bitmap.recycle();
                this.bitmap = null;
            }
        }

        public void setBitmap(Bitmap bitmap) {
            // Draws on a mutable ARGB_8888 copy, so strokes leave the caller's bitmap unchanged.
            this.bitmap = bitmap.copy(Config.ARGB_8888, true);
            this.canvas = new Canvas(this.bitmap);
        }

        public int getColor() {
            return this.overlayPaint.getColor();
        }
    }

	/**
	 * Static accessors that the inner listeners use to read and write this editor's state.
	 */
	public static int getMode(MaskEditor editor) {
		return editor.mode;
	}

	public static int setBrushSize(MaskEditor editor, int size) {
		return editor.brushSize = size;
	}

	public static int getBrushSize(MaskEditor editor) {
		return editor.brushSize;
	}

	public static int setSequenceSize(MaskEditor editor, int size) {
		return editor.sequenceSize = size;
	}

	public static int setDelay(MaskEditor editor, int delay) {
		return editor.delay = delay;
	}

	public static Bitmap getBrushBitmap(MaskEditor editor) {
		return editor.createBrushBitmap();
	}

	public static PreviewListener getListener(MaskEditor editor) {
		return editor.listener;
	}

	public static int getSequenceSize(MaskEditor editor) {
		return editor.sequenceSize;
	}

	public static Bitmap getSequenceBitmap(MaskEditor editor) {
		return editor.createSequenceBitmap();
	}

	public static int getDelay(MaskEditor editor) {
		return editor.delay;
	}

	public static ImageView getPreviewImage(MaskEditor editor) {
		return editor.previewImage;
	}

	public static Activity getActivity(MaskEditor editor) {
		return editor.activity;
	}

	public final Bitmap createSequenceBitmap() {
		// The extra width leaves 5 pixels on each side of the span given to ControlPoint; for
		// example, sequenceSize 40 gives a 50 by 10 bitmap with x from 5 to 45.
		Bitmap sequenceBitmap = Bitmap.createBitmap(sequenceSize + 10, 10, Config.ARGB_8888);
		Canvas canvas = new Canvas(sequenceBitmap);

		ControlPoint selection = new ControlPoint(5, 5, sequenceSize + 5, 5);

		// Trail first, so the point's drawing lands on top of it.
		selection.drawTrail(canvas, 255, 1, activity);
		selection.draw(canvas, 255, 1, activity);

		return sequenceBitmap;
	}

	public void applySelection(ControlPoint control1, ControlPoint control2) {
        startSelection = control1;
        endSelection = control2;
        // Corners are sorted into min and max, so the rectangle is the same whichever way the
        // selection was dragged: (100, 50) and (20, 80) give left 20, top 50, right 100, bottom
        // 80.
        Rect selection = new Rect(
                Math.round(control2.x < control1.x ? control2.x : control1.x),
                Math.round(control2.y < control1.y ? control2.y : control1.y),
                Math.round(control2.x > control1.x ? control2.x : control1.x),
                Math.round(control2.y > control1.y ? control2.y : control1.y));
        selectionActive = true;
        OverlayBus.instance.forEachPoint(new RectDrawTask(this,selection));
        // Endpoints at most 24 apart get a second pass over every point with a SegmentDrawTask
        // built from control1.
        if (control1.distanceTo(control2) <= 24.0) {
            OverlayBus.instance.forEachPoint(new SegmentDrawTask(this,control1));
        }
    }

	public static int getDefaultAlpha() {
		MaskEditor editor = instance;
		if (editor == null) {
			// Default while no editor exists; it matches the starting value of moveAlpha.
			return 100;
		}
		return editor.moveAlpha;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void onPlayingChanged(boolean playing) {}

	public void setControlsEnabled(boolean enabled) {
		// Only the change from disabled to enabled resets busy, hides the three sub-panels and
		// clears the activity's selection flag; the buttons follow the flag on every call.
		if (enabled && !controlsEnabled) {
			busy = false;
			toolSizeLayout.setVisibility(View.INVISIBLE);
			speedLayout.setVisibility(View.INVISIBLE);
			penLayout.setVisibility(View.INVISIBLE);
			JavaActivity.selectionActive = false;
		}
		controlsEnabled = enabled;
		stabilizeButton.setEnabled(enabled);
		moveButton.setEnabled(enabled);
		sequenceButton.setEnabled(enabled);
		maskButton.setEnabled(enabled);
		eraseMaskButton.setEnabled(enabled);
		selectButton.setEnabled(enabled);
		zoomButton.setEnabled(enabled);
		penButton.setEnabled(enabled);
	}

	public final void selectTool(int id) {
		ImageButton activeButton = (ImageButton) activity.findViewById(id);
		// mode still belongs to the outgoing tool here, because onClick sets the new mode only
		// after this call.
		if (mode != 0) {
			ImageButton oldButton = null;
			// Move, stabilize and sequence highlight the pen button instead of their own, so the
			// pen button is the one to reset.
			if (mode == 2 || mode == 5 || mode == 1) {
				oldButton = (ImageButton) activity.findViewById(R.id.pen);
            } else {
			    oldButton = (ImageButton) activity.findViewById(currentTool);
            }

			oldButton.setColorFilter(activity.getResources().getColor(R.color.bg));
		}

		currentTool = id;
        // The new tool follows the same rule, and the pen button is not tinted for itself.
        if (currentTool == R.id.btMovimento || currentTool == R.id.btMovSequence || currentTool == R.id.btEstabilizar) {
            ((ImageButton) activity.findViewById(R.id.pen)).setColorFilter(activity.getResources().getColor(R.color.colorAccent));
        } else if (currentTool != R.id.pen) {
            activeButton.setColorFilter(activity.getResources().getColor(R.color.colorAccent));
        }

		ImageButton penIcon;
		// The pen button's icon shows the last chosen move, sequence or stabilize tool, and the
		// pen icon for any other tool.
		if (currentTool == R.id.btMovimento) {
			penIcon = (ImageButton) activity.findViewById(R.id.pen);
			penIcon.setImageResource(R.drawable.move);
        } else if (currentTool == R.id.btMovSequence) {
			penIcon = (ImageButton) activity.findViewById(R.id.pen);
			penIcon.setImageResource(R.drawable.sequence);
        } else if (currentTool == R.id.btEstabilizar) {
			penIcon = (ImageButton) activity.findViewById(R.id.pen);
			penIcon.setImageResource(R.drawable.static_tool);
        } else {
			penIcon = (ImageButton) activity.findViewById(R.id.pen);
			penIcon.setImageResource(R.drawable.pen_tool);
        }
	}

	public void initViews() {
		// A new buffer starts without a bitmap; the first eraseCircle call creates it.
		buffer = new MaskBuffer();
        previewImage = (ImageView) activity.findViewById(R.id.detalhesTopo);
        previewImage.setVisibility(View.INVISIBLE);
		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setFilterBitmap(true);
		outlinePaint.setStyle(Style.STROKE);
		outlinePaint.setColor(Color.WHITE);
		outlinePaint.setStrokeWidth(strokeWidth);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setFilterBitmap(true);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth(strokeWidth);
		pointPaint = new Paint();
		pointPaint.setStyle(Style.FILL);
		pointPaint.setFilterBitmap(true);
		pointPaint.setDither(true);
		pointPaint.setAntiAlias(true);
        pointPaint.setColor(ContextCompat.getColor(activity, R.color.point_static));
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setFilterBitmap(true);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAlpha(buffer.overlayPaint.getAlpha());
		fillPaint.setColor(buffer.overlayPaint.getColor());

		moveButton = activity.findViewById(R.id.btMovimento);
		// Every tool button starts disabled until setControlsEnabled turns them on.
		moveButton.setEnabled(false);
		moveButton.setImageResource(R.drawable.move);
		moveButton.setOnClickListener(this);
		moveButton.setColorFilter(activity.getResources().getColor(R.color.bg));

		sequenceButton = activity.findViewById(R.id.btMovSequence);
		sequenceButton.setEnabled(false);
		sequenceButton.setImageResource(R.drawable.sequence);
		sequenceButton.setOnClickListener(this);
		sequenceButton.setColorFilter(activity.getResources().getColor(R.color.bg));

		selectButton = activity.findViewById(R.id.btSelect);
		selectButton.setEnabled(false);
		selectButton.setImageResource(R.drawable.era_pen);
		selectButton.setOnClickListener(this);
		selectButton.setColorFilter(activity.getResources().getColor(R.color.bg));

		zoomButton = activity.findViewById(R.id.btZoom);
		zoomButton.setEnabled(false);
		zoomButton.setImageResource(R.drawable.tool_zoom);
		// Zoom is the only tool button without the initial bg tint.
		zoomButton.setOnClickListener(this);

		stabilizeButton = activity.findViewById(R.id.btEstabilizar);
		stabilizeButton.setEnabled(false);
		stabilizeButton.setImageResource(R.drawable.static_tool);
		stabilizeButton.setOnClickListener(this);
		stabilizeButton.setColorFilter(activity.getResources().getColor(R.color.bg));

		maskButton = activity.findViewById(R.id.btMask);
		maskButton.setEnabled(false);
		maskButton.setImageResource(R.drawable.paint);
		maskButton.setOnClickListener(this);
		maskButton.setColorFilter(activity.getResources().getColor(R.color.bg));

		eraseMaskButton = activity.findViewById(R.id.btApagarMascara);
		eraseMaskButton.setEnabled(false);
		eraseMaskButton.setImageResource(R.drawable.era_paint);
		eraseMaskButton.setOnClickListener(this);
		eraseMaskButton.setColorFilter(activity.getResources().getColor(R.color.bg));

		penButton = activity.findViewById(R.id.pen);
		penButton.setEnabled(false);
		penButton.setOnClickListener(this);
        penButton.setColorFilter(activity.getResources().getColor(R.color.bg));

		brushSizeBar = activity.findViewById(R.id.seekTamanhoPincel);
		brushSizeBar.setOnSeekBarChangeListener(new BrushSizeListener());
		speedSeekBar = activity.findViewById(R.id.seekTempoVelocidade);

		// Matches the 8000 ms span in SpeedChangeListener, so each progress step changes the delay
		// by one millisecond.
		final int MAX_TIME = 8000;
		speedSeekBar.setMax(MAX_TIME);

		speedSeekBar.setOnSeekBarChangeListener(new SpeedChangeListener());

		toolSizeLayout = activity.findViewById(R.id.subToolTamMascara);
		toolSizeLayout.setVisibility(View.INVISIBLE);

		speedLayout = activity.findViewById(R.id.subToolVelocidadePreview);
        speedLayout.setVisibility(View.INVISIBLE);
        penLayout = activity.findViewById(R.id.pen_layout);
        penLayout.setVisibility(View.INVISIBLE);

		if (buffer.bitmap != null) {
			buffer.recycleBitmap();
		}

		// Gives the overlay its translucency, since the constructor's setColor left it opaque.
		buffer.overlayPaint.setAlpha(moveAlpha);
		busy = false;
	}

    public void finishPreview() {
       // With no listener, only the flag and the speed panel are reset.
       busy = false;
       speedLayout.setVisibility(View.INVISIBLE);
       PreviewListener listener = this.listener;

       if(listener != null) {
           JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) listener;
           // Turns canvas zoom back on when the activity's editor is in zoom mode.
           if(JavaActivity.getMaskEditor(callback.activity).mode == 7){
               JavaActivity.getCanvasView(callback.activity).setZoomAtivado(true);
           }

           // Stops the player only when one exists.
           if (JavaActivity.getPlayer(callback.activity) != null) {
               JavaActivity.getPlayer(callback.activity).stop(callback.activity);
           }

           JavaActivity.getPlayButton(callback.activity).setImageResource(R.drawable.play);
           callback.activity.renderPreview();
        }
    }

    @Override
    public void onClick(View view) {
        // Sub-panels close on every click; the pen panel stays open for the pen button so it can
        // be toggled below.
        speedLayout.setVisibility(View.INVISIBLE);
        toolSizeLayout.setVisibility(View.INVISIBLE);
        if(view.getId() != R.id.pen){
            penLayout.setVisibility(View.INVISIBLE);
        }
        JavaActivity.selectionActive = false;
        int id = view.getId();
        if (id != R.id.pen) {
            switch (id) {
                // Each tool case clears the selection, moves the highlight and stops the preview
                // before it sets mode, so selectTool and finishPreview see the old mode; it then
                // turns canvas zoom off and redraws the preview.
                case R.id.btEstabilizar: {
                	clearSelection();
                    selectTool(view.getId());
                    finishPreview();
                    mode = 2;
                    JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) this.listener;
                    JavaActivity.getCanvasView(callback.activity).setZoomAtivado(false);
                    callback.activity.renderPreview();
                    return;
                }
                case R.id.btMask: {
                	clearSelection();
                    selectTool(view.getId());
                    finishPreview();
                    mode = 3;
                    toolSizeLayout.setVisibility(View.VISIBLE);
                    // Bar range 0 to 97 maps to radius 3 to 100 in BrushSizeListener, so the
                    // current radius is shown as progress minus 3.
                    brushSizeBar.setMax(97);
                    brushSizeBar.setProgress(brushSize - 3);
                    JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) this.listener;
                    JavaActivity.getCanvasView(callback.activity).setZoomAtivado(false);
                    callback.activity.renderPreview();
                    int size = instance.brushSize;
                    // The brush preview is sent here because setProgress above does not reach the
                    // listener as a user change.
                    Bitmap brushBitmap = createBrushBitmap();
                    listener.onBrushChanged(size, brushBitmap);
                    return;
                }
                case R.id.btMovSequence: {
					clearSelection();
					selectTool(view.getId());
					finishPreview();
					mode = 5;
					toolSizeLayout.setVisibility(View.VISIBLE);
					// Range 0 to 216 maps to lengths 24 to 240.
					brushSizeBar.setMax(maxSize - minSize);
					brushSizeBar.setProgress(sequenceSize - minSize);
                    JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) this.listener;
                    JavaActivity.getCanvasView(callback.activity).setZoomAtivado(false);
                    callback.activity.renderPreview();
					int size = sequenceSize;
					Bitmap sequenceBitmap = createSequenceBitmap();
					listener.onSequenceChanged(size, sequenceBitmap);
					return;
                }

                case R.id.btMovimento: {
                	clearSelection();
                    selectTool(view.getId());
                    finishPreview();
                    mode = 1;
                    JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) this.listener;
                    JavaActivity.getCanvasView(callback.activity).setZoomAtivado(false);
                    callback.activity.renderPreview();
                    return;
                }

                // Ids not handled above go to the inner switch; any id it does not handle leaves
                // mode 0.
                default:
                    switch (id) {
                        case R.id.btApagarMascara: {
							clearSelection();
                            selectTool(view.getId());
                            finishPreview();
                            mode = 6;
                            toolSizeLayout.setVisibility(View.VISIBLE);
                            brushSizeBar.setMax(97);
                            brushSizeBar.setProgress(brushSize - 3);

                            JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) this.listener;
                            JavaActivity.getCanvasView(callback.activity).setZoomAtivado(false);
                            callback.activity.renderPreview();
                            int size = instance.brushSize;
                            Bitmap brushBitmap = createBrushBitmap();
                            this.listener.onBrushChanged(size, brushBitmap);
                            return;
                        }
                        case R.id.btSelect: {
							clearSelection();
                            selectTool(view.getId());
                            finishPreview();
                            mode = 4;
                            JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) this.listener;
                            JavaActivity.getCanvasView(callback.activity).setZoomAtivado(false);
                            callback.activity.renderPreview();
                            return;
                        }
                        // Zoom keeps the current selection and turns canvas zoom on instead of
                        // off.
                        case R.id.btZoom: {
                            selectTool(view.getId());
                            finishPreview();
                            mode = 7;
                            JavaActivity.PreviewListener callback = (JavaActivity.PreviewListener) this.listener;
                            JavaActivity.getCanvasView(callback.activity).setZoomAtivado(true);
                            callback.activity.renderPreview();
                            return;
                        }
                    }
                    mode = 0;
                    return;
            }
        }
        // The pen button toggles its panel, and mode 10 is set even when the panel closes.
        if(penLayout.isShown()){
            penLayout.setVisibility(View.INVISIBLE);
        }else{
            penLayout.setVisibility(View.VISIBLE);
        }

        selectTool(view.getId());
        mode = 10;
    }

    /**
     * Receives new brush or sequence previews; onSequenceChanged gets a null bitmap after the size
     * bar is released.
     */
    public interface PreviewListener {
        void onBrushChanged(int size, Bitmap brush);

        void onSequenceChanged(int size, Bitmap sequence);
    }
}
