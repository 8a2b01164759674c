/*
 * Takes the result of saving a crop. On success it starts JavaActivity with the saved file's
 * location and closes the crop screen; on failure it restores the crop screen's controls and shows
 * the error message.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import obverel.cinemagrapheffect.motionphoto.ActivityCrop;
import obverel.cinemagrapheffect.motionphoto.JavaActivity;

/**
 * Receives the saved crop: opens the editor on it, or says that the crop failed and gives the
 * button back.
 */
public class CropHolder implements BitmapCropCallback {

    public final ActivityCrop crop;

    public CropHolder(ActivityCrop crop) {
        this.crop = crop;
    }

    @Override
    public void onBitmapCropped(Uri resultUri, int imageWidth, int imageHeight) {
        Intent intent = new Intent(crop, JavaActivity.class);
        // The location travels as a string under the "uri_crop" extra, not as a Uri object.
        intent.putExtra("uri_crop", resultUri.toString());
        crop.startActivity(intent);
        // Finishing the crop screen removes it from the back stack, so leaving the editor does not
        // return to it.
        crop.finish();
    }

    @Override
    public void onCropFailure(Throwable t) {
        // Hiding the progress bar and showing cropText again lets the user try the crop once more.
        ActivityCrop.getProgressBar(crop).setVisibility(View.INVISIBLE);
        crop.cropText.setVisibility(View.VISIBLE);
        Toast.makeText(crop, t.getMessage(), Toast.LENGTH_LONG).show();
    }
}
