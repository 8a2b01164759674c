/*
 * Home screen. It animates the camera image, loads one native ad, and sends the user on to the
 * crop screen with a camera or gallery picture, or to the more-apps or old-projects screens. The
 * camera and gallery buttons first request permissions through ActivityUtils with codes 11 and 22.
 * onRequestPermissionsResult then launches the capture or pick intent with codes 44 and 33, and
 * onActivityResult passes the chosen image's URI as a string in SEND_URI_IMG. tempPhotoFile
 * carries the photo's file from dispatchTakePictureIntent to onActivityResult. A loaded ad is
 * stored through setNativeAd and destroyed in onDestroy.
 */
package obverel.cinemagrapheffect.motionphoto;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.internal.ads.AdListenerProxy;
import com.google.android.gms.internal.ads.AdLoaderBuilder;
import com.google.android.gms.internal.ads.AdsClient;
import com.google.android.gms.internal.ads.AdsRuntime;
import com.google.android.gms.internal.ads.MediationAdapterFactory;
import com.google.android.gms.internal.ads.NativeAdListenerProxy;
import com.google.android.gms.internal.ads.NativeAdOptionsParcel;

import com.crashlytics.android.Crashlytics;

import app.listeners.AdFailListener;
import app.listeners.HomeBackListener;
import app.listeners.HomeMenuListener;
import app.listeners.NativeAdLoadedListener;
import app.utils.ActivityUtils;

import io.fabric.sdk.android.Fabric;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.google.android.gms.internal.ads.Guard;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityHome extends AppCompatActivity
{
    /**
     * Null until it is set through setNativeAd. onDestroy releases it if set.
     */
    public UnifiedNativeAd nativeAd;

    public ActivityHome()
    {
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_home);

        ActivityUtils.setFullscreen(ActivityHome.this);
        FirebaseAnalytics.getInstance(this);

        Animation animation;
        animation = AnimationUtils.loadAnimation(this, R.anim.scale_camera);
        findViewById(R.id.camera_img).startAnimation(animation);


        String test_ads_id = getString(R.string.ADs_APP_ID_TEST);

        // The ads runtime is initialised with the app id string resource before any loader is
        // built.
        AdsRuntime.getInstance().initialize(this, test_ads_id, null, null);

        String ADs_NATIVE = getResources().getString(R.string.ADs_NATIVE);

        // Build the native ad loader step by step, then request an ad
        Guard.checkNotNull(this, "context cannot be null");
        // The loader builder for the native ad unit id comes from the shared client's loader
        // factory, together with a mediation adapter factory.
        AdLoaderBuilder loaderBuilder = AdsClient.instance.loaderFactory.createBuilder(this, ADs_NATIVE,
                new MediationAdapterFactory());

        NativeAdLoadedListener nativeAdListener = new NativeAdLoadedListener(this);
        // Each builder step runs on its own. A RemoteException is only logged as a warning and the
        // later steps still run, so a loader can be built without that listener or option.
        try {
            loaderBuilder.addNativeAdListener(new NativeAdListenerProxy(nativeAdListener));
        } catch (RemoteException e) {
            Guard.warn("Failed to add google native ad listener", e);
        }

        AdFailListener adListener = new AdFailListener(this);
        try {
            loaderBuilder.setAdListener(new AdListenerProxy(adListener));
        } catch (RemoteException e) {
            Guard.warn("Failed to set AdListener.", e);
        }

        NativeAdOptions options = new NativeAdOptions.Builder().build();
        try {
            loaderBuilder.setNativeAdOptions(new NativeAdOptionsParcel(options));
        } catch (RemoteException e) {
            Guard.warn("Failed to specify native ad options", e);
        }

        AdLoader adLoader;
        // A build failure is logged as an error and leaves adLoader null: no ad is requested.
        try {
            adLoader = new AdLoader(this, loaderBuilder.build());
        } catch (RemoteException e) {
            Guard.error("Failed to build AdLoader.", e);
            adLoader = null;
        }


        if (adLoader != null)
            adLoader.loadAd(new AdRequest.Builder().build());


    }


    /**
     * Stores the ad on the given activity and returns that same ad, so a caller can assign and use
     * it in one expression.
     */
    public static UnifiedNativeAd setNativeAd(ActivityHome mainActivity, UnifiedNativeAd nativeAd)
    {
        mainActivity.nativeAd = nativeAd;
        return nativeAd;
    }


    public static UnifiedNativeAd getNativeAd(ActivityHome mainActivity)
    {
        return mainActivity.nativeAd;
    }


    public interface ResultCallback {
        void onHomeAction();
    }

    // Camera buttons
    public void OnclickMoreApp(View v)
    {
        Intent intent = new Intent(this, ActivityMoresApp.class);
        // CLEAR_TOP plus finish replaces home with the more-apps screen, which starts a new home
        // activity to come back.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.tran_next_x_1, R.anim.tran_next_x_2);
        finish();
    }

    public void getImgfromCamera(View view)
    {
        // Asks for both storage permissions and the camera under code 11, which
        // onRequestPermissionsResult checks before taking a photo. The two strings are a title and
        // a text, and HomeMenuListener is passed along.
        ActivityUtils.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA},
                getResources().getString(R.string.permissao_titulo).toString(),
                getResources().getString(R.string.permissao_texto).toString(),
                11, new HomeMenuListener(this));

    }

    public void getImgfromGellery(View view)
    {
        // Storage permissions only, under code 22, which matches the gallery branch in
        // onRequestPermissionsResult.
        ActivityUtils.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                getResources().getString(R.string.permissao_titulo).toString(),
                getResources().getString(R.string.permissao_texto).toString(),
                22, new HomeBackListener(this));
    }

    public void historis(View view)
    {
        Intent intent = new Intent(this, ActivityOldProject.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.tran_next_x_1, R.anim.tran_next_x_2);
        finish();
    }

    public void perchaseRemoveAdds(View view)
    {
    
    }

    // Picture from gallery/camera
    @Override
    public void onActivityResult(int Kode, int returnCode, Intent data)
    {
        Uri dirMediauri;
        Intent intent;

        // Only a successful result for one of the two requests started in this class goes on.
        // Cancels and other codes return without leaving the screen.
        if (Kode == request_code_pickImage && returnCode == RESULT_OK)
        {
            // The content URI that the picker returned goes to the crop screen as a string.
            dirMediauri = data.getData();
            intent = new Intent(this, ActivityCrop.class);

        }
        else if(Kode == request_code_takePhoto && returnCode == RESULT_OK)
        {
            // tempPhotoFile is null when the file could not be created, so there is no photo to
            // crop.
            if (tempPhotoFile == null)
                return;
            // The camera wrote into tempPhotoFile, so a plain file URI to it is passed on, even on
            // API 24 and later, where the camera itself got a provider URI.
            dirMediauri = Uri.fromFile(tempPhotoFile);
            intent = new Intent(this, ActivityCrop.class);
        }
        else
        {
            return;
        }

        intent.putExtra("SEND_URI_IMG", dirMediauri.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The crop screen replaces home, because this activity finishes right after starting it.
        startActivity(intent);
        finish();
    }
    
    public File tempPhotoFile;
    /**
     * The result codes 44 and 33 differ from the permission codes 11 and 22, so the two callbacks
     * are told apart.
     */
    private static final int request_code_takePhoto= 44;
    private static final int request_code_pickImage = 33;

    // Destroy ads
    @Override
    public void onDestroy()
    {
        // The ad is released before super.onDestroy. It is null when no ad was loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }


        super.onDestroy();
    }

    // Permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every result must be granted. An empty grantResults array is a cancelled request and
        // opens nothing.
        boolean ret = grantResults.length > 0;
        if (requestCode == 22)
        {
            // Example: {GRANTED, DENIED} turns ret false at the second entry, so the gallery does
            // not open.
            for(int i : grantResults)
            {
                ret = ret && i == PackageManager.PERMISSION_GRANTED;
            }
            if (ret) {
                pickImageFromGallery();
            }
        }

        if(requestCode == 11)
        {
            // Any denied permission stops here, and so does a cancelled request (an empty array).
            if (!ret)
                return;
            // Here ret only reflects whether the array is non-empty, so this loop checks each
            // entry.
            for(int i : grantResults)
            {
                if(i != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            dispatchTakePictureIntent();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
            ActivityUtils.setFullscreen(this);
    }

    public final File createImageFile() throws IOException {
        // The name follows JPEG_yyyyMMdd_HHmmss_, then createTempFile adds a random part and .jpg,
        // in the app's external Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public void dispatchTakePictureIntent()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The photo file is created and the camera launched only if some app can handle image
        // capture. Otherwise the button does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Create the File where the photo should go
            try {
                tempPhotoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File: no earlier photo's file is reused
                tempPhotoFile = null;
            }
            // Continue only if the File was successfully created
            if (tempPhotoFile != null) {


                // From API 24 a file URI cannot be handed to another app, so a FileProvider URI
                // under the package name plus .provider is sent. Older versions get the plain file
                // URI.
                takePictureIntent.putExtra
                        (MediaStore.EXTRA_OUTPUT,
                                Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this,
                                        this.getPackageName() + ".provider",
                                        tempPhotoFile) : Uri.fromFile(tempPhotoFile));


                // Code 44 brings the result back to the camera branch of onActivityResult.
                startActivityForResult(takePictureIntent, request_code_takePhoto);


                overridePendingTransition(R.anim.tran_next_x_1, R.anim.tran_next_x_2);
            }
        }
    }

    public void pickImageFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        intent.setType("image/*");

        if (intent.resolveActivity(getPackageManager()) != null)
        {
            // The chooser's title comes from a string resource. Code 33 returns the pick to
            // onActivityResult.
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.tools_escolha_imagem)), request_code_pickImage);


            overridePendingTransition(R.anim.tran_next_x_1, R.anim.tran_next_x_2);
        }
    }
}
