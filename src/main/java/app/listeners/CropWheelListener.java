package app.listeners;

import obverel.cinemagrapheffect.motionphoto.ActivityCrop;

import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

/**
 * Rotates the image as the wheel scrolls and fits it back into the crop frame when it stops.
 */
public class CropWheelListener implements HorizontalProgressWheelView.ScrollingListener {

    public final ActivityCrop crop;

    public CropWheelListener(ActivityCrop crop) {
        this.crop = crop;
    }

    @Override
    public void onScrollStart() {
        ActivityCrop.getCropImageView(crop).cancelAllAnimations();
    }

    /**
     * 42 px of scroll turn the image one degree.
     */
    @Override
    public void onScroll(float delta, float totalDistance) {
        ActivityCrop.getCropImageView(crop).postRotate(delta / 42);
    }

    @Override
    public void onScrollEnd() {
        ActivityCrop.getCropImageView(crop).setImageToWrapCropBounds();
    }
}
