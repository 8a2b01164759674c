package app.listeners;

import obverel.cinemagrapheffect.motionphoto.ActivityCrop;
import obverel.cinemagrapheffect.motionphoto.views.HorizontalProgressWheelView;

/**
 * Only stores the crop activity; it overrides no wheel callbacks.
 */
public class CropWheelListener implements HorizontalProgressWheelView.ScrollingListener {

    public final ActivityCrop crop;

    public CropWheelListener(ActivityCrop crop) {
        this.crop = crop;
    }
}
