package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.yalantis.ucrop.view.TransformImageView;

import obverel.cinemagrapheffect.motionphoto.ActivityCrop;

/**
 * Follows the crop view: lifts the block once the image has loaded, says when it can't load, and
 * shows the rotation angle.
 */
public class CropSliderListener implements TransformImageView.TransformImageListener {

    public final ActivityCrop crop;

    public CropSliderListener(ActivityCrop crop) {
        this.crop = crop;
    }

    @Override
    public void onLoadComplete() {
        ActivityCrop.getBlockView(crop).setClickable(false);
        ActivityCrop.getBlockView(crop).setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailure(Exception e) {
        Toast.makeText(crop, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRotate(float value) {
        ActivityCrop.showRotationAngle(crop, value);
    }

    @Override
    public void onScale(float value) {
    }
}
