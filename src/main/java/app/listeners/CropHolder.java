package app.listeners;

import obverel.cinemagrapheffect.motionphoto.ActivityCrop;

/**
 * Only stores the crop activity; it adds no behaviour itself.
 */
public class CropHolder implements c.e.a.a.a_2 {

    public final ActivityCrop crop;

    public CropHolder(ActivityCrop crop) {
        this.crop = crop;
    }

}
