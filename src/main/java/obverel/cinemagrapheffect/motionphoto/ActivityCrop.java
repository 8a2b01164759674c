/*
 * Crop screen. It loads the image whose URI string arrives in the SEND_URI_IMG extra into a
 * gesture crop view. The user picks a fixed or free aspect ratio and rotates with a wheel, and the
 * image is then cropped to a PNG file in the cache directory. onCreate binds the views and
 * registers the transform, wheel and crop listeners, which reach back through the static getters
 * for the progress bar, blocking view and crop views. onCrop swaps the crop label for a progress
 * bar and hands the result to CropHolder. Both back paths open the home screen and finish this
 * activity.
 */
package obverel.cinemagrapheffect.motionphoto;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import app.listeners.CropHolder;
import app.listeners.CropSliderListener;
import app.listeners.CropWheelListener;
import app.utils.ActivityUtils;

import io.fabric.sdk.android.Fabric;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

import java.io.File;
import java.util.Locale;

public class ActivityCrop extends AppCompatActivity
{
    public GestureCropImageView cropImageView;
    public ViewGroup aspectRatioLayout;
    public TextView rotateIndexText;
    public View blockView;
    public TextView cropText;
    public UCropView uCropView;

    public OverlayView overlayView;
    public ProgressBar progressBar;

    /**
     * Created with the field, so it already exists when onCreate registers it on the crop view.
     */
    public TransformImageView.TransformImageListener transformListener = new CropSliderListener(this);



    /**
     * Shows the angle with one decimal and a degree sign in the default locale, so 12.345 becomes
     * 12.3°, or 12,3° where a comma is the decimal mark. It does nothing before the text view is
     * bound.
     */
    public static void showRotationAngle(ActivityCrop cropActivity, float currentUntilAngle)
    {
        if(cropActivity.rotateIndexText != null)
        {
            cropActivity.rotateIndexText.setText(String.format(Locale.getDefault(), "%.1f\u00b0",
                    currentUntilAngle));
        }

    }

    public void backToHomeActivity(View view)
    {
        Intent intent = new Intent(this, ActivityHome.class);
        startActivity(intent);
        overridePendingTransition(R.anim.tran_x_back_1, R.anim.tran_x_back_2);

        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ActivityHome.class);
        startActivity(intent);
        overridePendingTransition(R.anim.tran_x_back_1, R.anim.tran_x_back_2);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_crop);

        FirebaseAnalytics.getInstance(this);

        rotateIndexText = findViewById(R.id.index_rotate);


        blockView = findViewById(R.id.blockView);
        // Raised above its siblings and made clickable, so while visible it takes the touches
        // meant for views beneath it.
        blockView.bringToFront();
        blockView.setClickable(true);

        cropText = findViewById(R.id.CropTv);
        progressBar = findViewById(R.id.loadddd);
        // The progress bar stays hidden until onCrop shows it.
        progressBar.setVisibility(View.INVISIBLE);


        String uriText = getIntent().getStringExtra("SEND_URI_IMG");

        aspectRatioLayout = findViewById(R.id.layout_aspect_ratio);


        Uri imageUri;
        // Uri.parse throws on a null string, so the activity must be started with the extra set.
        imageUri = Uri.parse(uriText);

        File outputFile;
        // The current time in milliseconds names the output file, so each crop session writes to a
        // new file in the cache directory.
        String outputName = System.currentTimeMillis()+"";

        outputFile = new File(this.getCacheDir(), outputName);

        uCropView = findViewById(R.id.u_crop_view);

        cropImageView = uCropView.getCropImageView();
        overlayView = uCropView.getOverlayView();
        // Freestyle cropping is the starting mode, matching the free ratio button highlighted
        // below.
        overlayView.setFreestyleCropEnabled(true);


        // Every child of the ratio bar is cast to TextView, so each child must be one.
        for (int i = 0; i < aspectRatioLayout.getChildCount(); i++)
        {
            View linearLayout = aspectRatioLayout.getChildAt(i);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.bg));
            ((TextView)linearLayout).setTextColor(Color.WHITE);
        }

        ((TextView)findViewById(R.id.ratiofree)).setBackgroundColor(getResources().getColor(R.color.colorAccent));
        ((TextView)findViewById(R.id.ratiofree)).setTextColor(getResources().getColor(R.color.colorPrimary));


        try {
            // The second URI is where the cropped result is saved. Any failure here is only
            // printed, and the screen stays open.
            cropImageView.setImageUri(imageUri, Uri.fromFile(outputFile));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        cropImageView.setTransformImageListener(transformListener);

        // The rotation wheel is wired last, once the crop view exists for its listener to use.
        setupRotateWheel();
    }

    public static ProgressBar getProgressBar(ActivityCrop cropActivity) {
        return cropActivity.progressBar;
    }

    public static View getBlockView(ActivityCrop cropActivity) {
        return cropActivity.blockView;
    }

    public static UCropView getUCropView(ActivityCrop cropActivity) {
        return cropActivity.uCropView;
    }

    public static GestureCropImageView getCropImageView(ActivityCrop cropActivity) {
        return cropActivity.cropImageView;
    }


    public void onCrop(View view)
    {
        cropText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The PNG is saved at quality 100. The result goes to a CropHolder built with this
        // activity.
        cropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new CropHolder(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Fullscreen is reapplied each time the window regains focus.
            ActivityUtils.setFullscreen(this);
        }
    }

    public void setupRotateWheel()
    {
        ((HorizontalProgressWheelView) findViewById(R.id.rotate_scroll_wheel))
                    .setScrollingListener(new CropWheelListener(this));
    }

    public void setRatio(View view)
    {
        // Freestyle is switched off first, so each fixed ratio takes effect. Only the free button
        // turns it back on.
        overlayView.setFreestyleCropEnabled(false);

        switch (view.getId())
        {

            case R.id.ratiofree:
                overlayView.setFreestyleCropEnabled(true);
            break;
            case R.id.ra11:
                cropImageView.setTargetAspectRatio(1);
            break;
            case R.id.ra169:
                // The float cast makes 16/9 about 1.78 rather than the integer result 1. The same
                // holds for the other fractions.
                cropImageView.setTargetAspectRatio((float)16/9);
            break;
            case R.id.ra43:
                cropImageView.setTargetAspectRatio((float)4/3);
            break;
            case R.id.ra34:
                cropImageView.setTargetAspectRatio((float)3/4);
            break;
            case R.id.ra916:
                cropImageView.setTargetAspectRatio((float)9/16);
            break;


        }
        // After the ratio changes, the image is refitted to cover the new crop bounds.
        cropImageView.setImageToWrapCropBounds();
        // All ratio buttons are reset to unselected colours, then the tapped view, which must be a
        // TextView, is highlighted.
        for (int i = 0; i < aspectRatioLayout.getChildCount(); i++)
        {
            View linearLayout = aspectRatioLayout.getChildAt(i);
            linearLayout.setBackgroundColor(getResources().getColor(R.color.bg));
            ((TextView)linearLayout).setTextColor(getResources().getColor(R.color.bgWhite));
        }

        ((TextView)view).setBackgroundColor(getResources().getColor(R.color.colorAccent));
        ((TextView)view).setTextColor(getResources().getColor(R.color.bgWhite));

    }

}
