/*
 * Plays a just-saved video and offers ways to share it. The file path comes from the "Filepath"
 * extra and becomes a FileProvider content URI, which the VideoView and every share intent use. A
 * play tap starts playback and a 30 ms ticker on the main-thread handler; a tap on the layout
 * pauses playback and stops the ticker, and onDestroy also removes it. A banner ad loads on
 * creation, and a rating dialog appears until a value other than -1 is stored under rating_para.
 */
package obverel.cinemagrapheffect.motionphoto;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.listeners.RatingClickListener;
import app.listeners.VideoCompletionListener;
import app.listeners.VideoDismissClickListener;
import app.listeners.VideoPreparedListener;
import app.utils.ActivityUtils;

import java.io.File;

public class ActivityVideoView  extends AppCompatActivity
{
    public VideoView videoView;
    public Uri videoUri;
    public ImageView playImage;
    /**
     * Created during construction on the main thread, so posted runnables run there.
     */
    public Handler handler = new Handler();
    /**
     * Shared by PlayClickListener, layoutonclick and onDestroy; removeCallbacks needs this same
     * instance to stop the loop.
     */
    public Runnable progressTicker = new PlaybackTicker();

    public AlertDialog ratingDialog;

    public AdView adView;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Fabric.with(this, new Crashlytics());

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow() . setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        adView = (AdView) findViewById( R. id. adView2 );

        ///Adicionar anuncio banner
        adView . setVisibility( View. VISIBLE );
        AdRequest adRequest = new AdRequest . Builder().build();
        adView . loadAd( adRequest );

        // Get the file path from the intent
        String value = getIntent().getExtras().getString("Filepath");

        File path = new File( value );
        // The authority is the package name plus .provider, and the file must lie under a path
        // that provider shares; the content URI is what other apps receive in EXTRA_STREAM.
        this . videoUri = FileProvider . getUriForFile(this , getPackageName() + ".provider" , path );

        String msg=getResources().getString(R . string . save_msg_salvo);
        Toast.makeText( this , msg ,Toast . LENGTH_SHORT).show();

        playImage = (ImageView) findViewById( R . id . playMain);
        videoView = (VideoView) findViewById( R . id . displayVideoView);
        videoView . setVideoURI( videoUri );
        videoView . setOnPreparedListener( new VideoPreparedListener( this ) );
        videoView . setOnCompletionListener( new VideoCompletionListener( this ) );
        playImage . setOnClickListener( new PlayClickListener() );

        //rating
        SharedPreferences preferences = getSharedPreferences( "mPreferent", Context.MODE_PRIVATE );
        // A missing key reads as -1, so the dialog shows until some other value is stored under
        // rating_para.
        boolean ratingFinishState = (preferences . getLong( "rating_para", -1L ) == -1L) ? false : true;
        if ( !ratingFinishState )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater. inflate( R . layout . dialog_rating, null );
            builder . setView( view );
            builder . create();

            AlertDialog dialog = builder . create();
            dialog . show();
            this .ratingDialog = dialog;

            // The buttons are looked up after show(), once the dialog holds its inflated content.
            Button btn_never = (Button) ratingDialog . findViewById( R . id . remind );
            btn_never . setOnClickListener( new VideoDismissClickListener( this ) );
            Button btn_never2 = (Button) ratingDialog . findViewById( R . id . submid );
            btn_never2 . setOnClickListener( new RatingClickListener( this ) );

        }
    }

    /**
     * These static accessors hand the views, the handler and the ticker to code outside the class
     * that holds only an activity reference.
     */
    public static ImageView getPlayImage( ActivityVideoView activity )
    {
        return activity . playImage;
    }

    public static VideoView getVideoView( ActivityVideoView activity )
    {
        return activity . videoView;
    }

    public static Handler getHandler( ActivityVideoView activity )
    {
        return activity . handler;
    }

    public static Runnable getTicker( ActivityVideoView activity )
    {
        return activity . progressTicker;
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the task first, so home becomes its only activity and back
     * will not return to this screen.
     */
    public void goHome()
    {
        Intent intent = new Intent( this, ActivityHome.class );
        intent.addFlags( Intent . FLAG_ACTIVITY_NEW_TASK | Intent . FLAG_ACTIVITY_CLEAR_TOP | Intent . FLAG_ACTIVITY_CLEAR_TASK );
        startActivity( intent );
        overridePendingTransition( R . anim . tran_x_back_1, R . anim . tran_x_back_2);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        this .goHome();
    }

    public void backtoHomeAct( View view)
    {
        this . goHome();
    }

    /**
     * setPackage limits the send to that one app, and the chooser wraps the intent; twitter and
     * intergram follow the same pattern with their own package.
     */
    public void facebook( View view)
    {
        Intent local = new Intent( Intent . ACTION_SEND);
        local . putExtra( Intent . EXTRA_SUBJECT, getResources() . getString( R.string.app_name ) );
        local . setType("video/*");
        local . setPackage("com.facebook.katana");
        local . putExtra( Intent . EXTRA_STREAM, this .videoUri  );
        startActivity( Intent . createChooser( local, "Share" ) );
    }

    public void twitter( View view)
    {
        Intent local = new Intent( Intent . ACTION_SEND);
        local . putExtra( Intent . EXTRA_SUBJECT, getResources() . getString( R.string.app_name ) );
        local . setType("video/*");
        local . setPackage("com.twitter.android");
        local . putExtra( Intent . EXTRA_STREAM, this .videoUri  );
        startActivity( Intent . createChooser( local, "Share" ) );
    }
    public void intergram( View view)
    {
        Intent local = new Intent( Intent . ACTION_SEND);
        local . putExtra( Intent . EXTRA_SUBJECT, getResources() . getString( R.string . app_name ) );
        local . setType("video/*");
        local . setPackage("com.instagram.android");
        local . putExtra( Intent . EXTRA_STREAM, this .videoUri  );
        startActivity( Intent . createChooser( local, "Share" ) );
    }
    /**
     * Unlike the app-specific shares, this one checks the URI and names no package, so any app
     * that accepts video can be picked.
     */
    public void moreApps( View view)
    {
        if ( this .videoUri  != null )
        {
            Intent local = new Intent(Intent . ACTION_SEND);
            local . putExtra( Intent . EXTRA_STREAM, this . videoUri );
            local . setType("video/*");
            startActivity( Intent . createChooser( local, "Share Using" ) );
        }
    }

    public void layoutonclick( View view)
    {
        // Acts only while playing: it stops the ticker, shows the play icon again, then pauses.
        if ( videoView . isPlaying() )
        {
            handler.removeCallbacks( this . progressTicker );
            playImage.setVisibility( View . VISIBLE );
            videoView .pause();
        }
    }

    @Override
    public void onDestroy()
    {
        // A screen left while playing stops the ticker here.
        handler.removeCallbacks( this . progressTicker );
        super.onDestroy();
    }

    /**
     * Re-posts itself every 30 ms and does nothing else. The loop ends only when removeCallbacks
     * runs: on a tap that pauses, or when the screen is destroyed.
     */
    private class PlaybackTicker implements Runnable {
        @Override
        public void run() {
            handler.postDelayed(progressTicker, 30 /* 30ms */);
        }
    }

    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignored while already playing; otherwise it starts playback, hides the icon and
            // posts the ticker with no delay, and the ticker then re-posts itself every 30 ms.
            if (!videoView.isPlaying()) {
                videoView.start();
                playImage.setVisibility( View.INVISIBLE);
                handler.postDelayed(progressTicker, 0);
            }
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again whenever focus returns, as in the other screens.
        if(hasFocus)
            ActivityUtils . setFullscreen( this );
    }
}
