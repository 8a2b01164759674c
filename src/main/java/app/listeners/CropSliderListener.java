package app.listeners;

import obverel.cinemagrapheffect.motionphoto.ActivityCrop;

/**
 * Holds the crop activity so slider callbacks can reach it.
 */
public class CropSliderListener implements c.e.a.e.d_2.a_2 {

    public final ActivityCrop crop;

    public CropSliderListener(ActivityCrop crop) {
        this.crop = crop;
    }

    @Override
    public void a(float value) {

    }
}
