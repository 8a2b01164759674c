/*
 * Lists saved projects in a vertical RecyclerView filled by a GalleryAdapter built from this
 * activity, and shows an empty-state view when the adapter starts with no items. The back key and
 * the backHome123 handler both open the home screen with a backward slide and then finish this
 * screen, so it does not stay on the stack. Fullscreen is set once in onCreate and set again
 * whenever the window regains focus.
 */
package obverel.cinemagrapheffect.motionphoto;

import android.support.v7.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import app.motion.core.adapter.GalleryAdapter;
import app.utils.ActivityUtils;

public class ActivityOldProject extends AppCompatActivity
{
    public RecyclerView galleryView;
    public GalleryAdapter adapter;

    /**
     * Takes a View so it can serve as a click handler; it does the same as onBackPressed, and
     * finish() after startActivity drops this screen from the stack.
     */
    public void backHome123( View view ) {
        Intent mCallingIntent = new Intent( this , ActivityHome . class );
        startActivity(mCallingIntent);
        overridePendingTransition( R . anim . tran_x_back_1, R . anim . tran_x_back_2);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        Intent mCallingIntent = new Intent( this , ActivityHome . class );
        startActivity(mCallingIntent);
        overridePendingTransition( R . anim . tran_x_back_1, R . anim . tran_x_back_2);
        finish();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Fabric.with(this, new Crashlytics());
        setContentView( R . layout . activity_old_project );
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Toolbar menuBar = findViewById( R . id . menuBarGaleria );
        setSupportActionBar( menuBar );
        if ( getSupportActionBar() != null )
        {
            getSupportActionBar() . setDisplayHomeAsUpEnabled( false );
            getSupportActionBar() . setTitle( "" );
        }

        // forçando para fullscreen
        getWindow().addFlags( WindowManager . LayoutParams . FLAG_FULLSCREEN );

        this . galleryView = findViewById( R . id . galeria_rcv );
        this . adapter = new GalleryAdapter( this );
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( this, LinearLayoutManager.VERTICAL, false);
        this . galleryView. setLayoutManager( layoutManager );
        this . galleryView. setAdapter( this . adapter );
        // The empty-state choice is made once, from the item count at creation; the label stays as
        // set if the adapter's list changes later.
        if ( this . adapter. items . size() <= 0 )
        {
            findViewById( R . id . no_item ) . setVisibility( View . VISIBLE );
        }
        else
            findViewById( R . id . no_item ) . setVisibility( View . INVISIBLE );
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Fullscreen is applied again each time focus returns, not only at creation.
        if(hasFocus)
            ActivityUtils . setFullscreen( this );
    }
}
