/*
 * Lets the user pick the length and output width for a saved motion-photo project, then exports it
 * to an MP4 with a VideoExportTask. The project arrives as a parcelable extra but is reloaded from
 * MediaProcessor by its id. The two seek bars change it in memory as they move and save it when
 * released. The save button starts the task, whose SaveProgressListener reports back. An export
 * still running across a configuration change is handed over through
 * onRetainCustomNonConfigurationInstance and bound again in onCreate.
 */
package obverel.cinemagrapheffect.motionphoto;

import android.support.v7.app.AppCompatActivity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import app.motion.core.model.MotionPhoto;
import app.motion.core.data.MediaProcessor;

import app.listeners.SaveCloseClickListener;
import app.listeners.SaveFinishRunnable;
import app.mask.BitmapUtils;
import app.mask.VideoExportTask;
import app.utils.ActivityUtils;

import java.io.File;
import java.text.NumberFormat;

public class ActivitySave extends AppCompatActivity
{
    public static String PROJECT_EXTRA = "PROJETO";
    public static int MAX_WIDTH = 1080;
    public static int MIN_WIDTH = 600;
    public static int MID_WIDTH = (MIN_WIDTH + MAX_WIDTH) / 2;
    /**
     * Fetched in a field initializer, so it runs during construction, before onCreate.
     */
    public MediaProcessor mediaProcessor = MediaProcessor.getInstance( this );
    public MotionPhoto project;
    public NumberFormat formatter;
    public SeekBar tempoSeek;
    public TextView tempoText;
    public SeekBar resolutionSeek;
    public TextView resolutionText;
    /**
     * Largest project side, capped at MAX_WIDTH and rounded up to even; set in onCreate and used
     * by the ideal-size label and its shortcut.
     */
    public float idealSize;
    public VideoExportTask saveTask;
    public Button saveButton;

    /**
     * Colors the ideal-size label primary when the chosen width equals idealSize truncated to int,
     * and greyed otherwise; the resolution listener calls it on every step.
     */
    public static void highlightIdealSize(ActivitySave activitySave, int tamanho)
    {
        TextView text = (TextView) activitySave.findViewById(R.id.txTamanhoIdeal);
        text.setTextColor( ContextCompat.getColor( activitySave, tamanho == ((int) activitySave.idealSize) ? R.color.colorPrimary : R.color.corTextoCinzaDesativado));
    }

    /**
     * Dismisses the progress dialog, but only when both the dialog builder and the dialog exist,
     * and lets go of both: they belong to this window, so the next activity builds its own.
     * Returns saveTask, which is null when no export was started.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        if ( this . saveTask != null )
        {
            if ( this . saveTask. dialogBuilder != null )
            {
                if ( this . saveTask. progressDialog != null )
                    this . saveTask. progressDialog. dismiss();
                this . saveTask. dialogBuilder = null;
                this . saveTask. progressDialog = null;
            }
            return this . saveTask;
        }
        return saveTask;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Fabric.with(this, new Crashlytics());

        setContentView( R . layout . activity_save );
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The extra must be present; only its id is used, to fetch the stored project from
        // MediaProcessor, which is then loaded before any listener reads it.
        project = (MotionPhoto) getIntent() . getParcelableExtra( PROJECT_EXTRA );
        project = mediaProcessor. findProject( project.id );
        project . load( this , mediaProcessor );

        tempoText = (TextView) findViewById( R . id . txTempoSave );
        tempoSeek = (SeekBar) findViewById( R . id . seekTempoSave );
        // The bar covers 8000 steps, for durations from 10000 ms at progress 0 down to 2000 ms at
        // the far end, so moving right shortens the clip.
        tempoSeek. setMax( 10000 - 2000 );
        tempoSeek. setOnSeekBarChangeListener( new ActivitySave.TempoSeekListener() );

        formatter = NumberFormat . getInstance();
        formatter. setMaximumFractionDigits( 1 );

        // Durations under 6000 ms start at 6000; for example 6000 ms gives progress 4000, which
        // the listener maps back to 10000 - 4000 = 6000 ms.
        int tempoInicial = project.duration ;
        if ( tempoInicial < 6000 ) { tempoInicial = 6000; }
        // Stepping through 1 and 2 first means the listener's last run always sees the target,
        // even when the target is 0, the bar's default, where a single setProgress would not be a
        // change and the label would stay empty.
        tempoSeek. setProgress( 1 );
        tempoSeek. setProgress( 2 );
        tempoSeek. setProgress( 10000 - tempoInicial );

        resolutionSeek = findViewById( R . id . seekResolucaoSave );
        resolutionSeek. setMax( MAX_WIDTH - MIN_WIDTH );
        resolutionText = (TextView) findViewById( R . id . txResolucaoSave );
        resolutionSeek. setOnSeekBarChangeListener( new ActivitySave.ResolutionSeekListener() );
        // For example, a 1920 x 1080 project gives min(1920, 1080) = 1080; a longest side of 721
        // gives 721, rounded up to 722.
        idealSize = Math.min( Math.max( project.getHeight(), project.getWidth() ), MAX_WIDTH );
        if ( idealSize % 2 != 0) {
            idealSize += 1;
        }

        int resolucaoInicial = project . resolution;
        // Either branch seeds the bar with the same 1, 2, target steps and wires the ideal-size
        // label and the save button; a width of 840 gives progress 240.
        if (project . resolution > MID_WIDTH )
        {
            resolutionSeek. setProgress( 1 );
            resolutionSeek. setProgress( 2 );
            resolutionSeek. setProgress( resolucaoInicial - MIN_WIDTH );
            findViewById( R . id . txTamanhoIdeal ) . setOnClickListener( new ActivitySave.IdealSizeClickListener() );
            saveButton = (Button) findViewById( R . id . btSalvar );
            saveButton.setOnClickListener(new SaveButtonListener());
        }
        else
        {
            resolutionSeek. setProgress( 1 );
            resolutionSeek. setProgress( 2 );
            resolutionSeek. setProgress( resolucaoInicial - MIN_WIDTH );
            findViewById( R . id . txTamanhoIdeal ) . setOnClickListener( new ActivitySave.IdealSizeClickListener() );
            saveButton = (Button) findViewById( R . id . btSalvar );
            saveButton.setOnClickListener(new SaveButtonListener());
        }
        // Outside taps close the screen until an export starts; startSave turns this off and
        // onFinished turns it back on.
        setFinishOnTouchOutside( true );

        // If a task comes back here, it and its listener are re-pointed at this activity. When its
        // cancelled flag is set and it still runs, with no failure having cancelled it, its progress
        // dialog is shown again and outside taps stop closing the screen.
        saveTask = (VideoExportTask) getLastCustomNonConfigurationInstance();

        if ( saveTask != null )
        {
            saveTask. context = this;
            saveTask. listener = new SaveProgressListener();
            if ( saveTask. cancelled && saveTask. getStatus() == AsyncTask . Status . RUNNING && !saveTask. isCancelled() )
            {
                setFinishOnTouchOutside( false );
                saveTask. showProgressDialog();
            }
        }

        Button cancle_save = findViewById(R.id.cancle_save);
        cancle_save.setOnClickListener(new SaveCloseClickListener(this));

    } //endof onCreate

    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Builds a fresh task from the project's current duration and width, so seek-bar changes count
     * even before they are saved. The file goes under the videos folder as
     * name_currentTimeMillis.mp4, and its path is the task's only argument.
     */
    public static void startSave( ActivitySave activitySave, boolean addWatermark )
    {
        activitySave.setFinishOnTouchOutside( false );
        activitySave . saveTask = new VideoExportTask( activitySave, activitySave.project );
        activitySave.saveTask . durationMs = activitySave.project .duration;
        activitySave.saveTask . maxSize = activitySave.project . resolution;
        activitySave.saveTask . setTrackProgress( addWatermark );
        activitySave.saveTask . listener = activitySave . new SaveProgressListener();
        File file = new File( BitmapUtils . getOutputDir( activitySave.getResources() . getString( R.string.videos_folder ) ). getPath() + "/" + activitySave.project . name +
                "_" + System.currentTimeMillis() +
                ".mp4" );

        activitySave.saveTask . execute( file. getPath() );

    }

    /**
     * Assigns and returns the task, so a caller can store and use it in one expression.
     */
    public static VideoExportTask setSaveTask( ActivitySave activitySave, VideoExportTask task )
    {
        return activitySave . saveTask = task;
    }

    public class SaveProgressListener implements VideoExportTask . ExportListener
    {
        public final ActivitySave activity = ActivitySave . this;
        public int maxProgress;

        public void setMaxProgress( int maxProgress )
        {
            this . maxProgress = maxProgress;
        }

        /**
         * May come from the export's thread: the dialog is closed and the message shown on the
         * main thread.
         */
        public void onError( final String message )
        {
            runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    // The task or its dialog may already be gone, for example after the retain
                    // step cleared them, so both are checked before dismissing.
                    if ( saveTask != null && saveTask . progressDialog != null )
                        saveTask . progressDialog . dismiss();
                    Toast . makeText( ActivitySave . this, message, Toast . LENGTH_LONG ) . show();
                }
            } );
        }

        @Override
        public void onStart( int paramInt )
        {
            Log.i( "PROGRESSO", "INICIOU" );
        }

        @Override
        public void onProgress( int paramInt )
        {
        }

        @Override
        public void onFinished( String uri )
        {
            // The finishing work is posted to the main thread, while outside-tap closing and
            // sensor-driven orientation are restored right here, on the calling thread.
            runOnUiThread( new SaveFinishRunnable( this ) );
            setFinishOnTouchOutside( true );
            setRequestedOrientation( ActivityInfo . SCREEN_ORIENTATION_SENSOR);
        }
    }

    class ResolutionSeekListener implements SeekBar . OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged( SeekBar paramSeekBar, int progress, boolean fromUser )
        {
            // Maps progress onto 600 to 1080 and rounds up to an even width; with max 480 this is
            // progress + 600, so 241 gives 841, then 842.
            progress = Math . round( progress / (float) paramSeekBar. getMax() * (MAX_WIDTH - MIN_WIDTH) ) + MIN_WIDTH;
            if ( (float) progress % 2 != 0) {
                progress += 1;
            }

            String mResolucao;
            // The chosen width goes on the longer side and the other side keeps the aspect ratio:
            // 1920 x 1080 at 842 shows 842x474, since 1080 / 1920 * 842 = 473.6. Portrait text has
            // spaces around the x.
            if ( project .getWidth() > project . getHeight() )
                mResolucao = progress + "x" + Math. round( project .getHeight() / (float)project .getWidth() * progress );
            else
                mResolucao = Math. round( project .getWidth() / (float)project . getHeight() * progress ) + " x " + progress;
            resolutionText. setText( mResolucao );

            highlightIdealSize( ActivitySave. this, progress);
            // Only the in-memory project changes here; onStopTrackingTouch saves it once the
            // finger lifts.
            project . setResolution( progress );
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar )
        {

        }

        @Override
        public void onStopTrackingTouch( SeekBar seekBar )
        {
            project . save( mediaProcessor );
        }
    }

    class IdealSizeClickListener implements View.OnClickListener
    {
        @Override
        public void onClick( View paramView )
        {
            // Jumps the bar to idealSize; the listener then updates the label, the highlight and
            // the project width, just as for a drag.
            resolutionSeek. setProgress( (int) idealSize - MIN_WIDTH );
        }
    }

    class SaveButtonListener implements View . OnClickListener
    {
        @Override
        public void onClick( View paramView )
        {
            startSave( ActivitySave. this, true );
        }
    }
    class TempoSeekListener implements SeekBar . OnSeekBarChangeListener
    {
        @Override
        public void onProgressChanged( SeekBar paramSeekBar, int progress, boolean fromUser )
        {
            // Inverse of the mapping set in onCreate: progress 0 gives 10000 ms and 8000 gives
            // 2000 ms. The label shows seconds with at most one decimal, so 6000 ms reads 6
            // followed by the seconds string.
            progress = 10000 - Math . round( progress / (float) paramSeekBar. getMax() * (10000 - 2000) );

            project. setDuration( progress );
            String text = formatter . format( project . duration / 1000.0F ) + " " + getResources() . getString( R. string . salvar_tempo_segundos );
            tempoText. setText( text );
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar )
        {

        }

        @Override
        public void onStopTrackingTouch( SeekBar seekBar )
        {
            // Saved on release, like the resolution bar, rather than on each step.
            project . save( mediaProcessor );
        }
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
            ActivityUtils . setFullscreen( this );

    }

}
