/*
 * Rotates a stock seek bar by 270 degrees in each constructor, which puts its minimum end at the
 * bottom and its maximum end at the top.
 */
package obverel.cinemagrapheffect.motionphoto.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

/** A SeekBar turned upright; the framework maps touches through the rotation. */
public class VerticalSeekBar extends AppCompatSeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
        // Rotation changes only drawing and touch mapping, not measurement, so layouts still size
        // this view with its horizontal width and height.
        setRotation(270);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRotation(270);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRotation(270);
    }
}
