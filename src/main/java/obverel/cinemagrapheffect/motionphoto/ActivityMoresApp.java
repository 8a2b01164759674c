/*
 * Screen that lists other apps. onCreate sets up a toolbar with no title or up arrow and binds an
 * empty list to a vertical RecyclerView adapter. It then starts MoresAppLoader to fill that same
 * list, with MoresAppListener as its listener. The static getters let that listener reach the
 * progress bar, the list view and the adapter. The back key and the on-screen back button both
 * start a new home activity and finish this one.
 */
package obverel.cinemagrapheffect.motionphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;

import app.adapters.AppListAdapter;
import app.listeners.MoresAppListener;
import app.model.AppItem;
import app.tasks.MoresAppLoader;
import app.utils.ActivityUtils;

import io.fabric.sdk.android.Fabric;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ActivityMoresApp
  extends AppCompatActivity
{
  public ProgressBar progressBar;
  public RecyclerView recyclerView;
  public AppListAdapter adapter;
  public List<AppItem> appList;
  
  public static ProgressBar getProgressBar(ActivityMoresApp app)
  {
    return app.progressBar;
  }
  
  public static RecyclerView getRecyclerView(ActivityMoresApp app)
  {
    return app.recyclerView;
  }
  
  public static AppListAdapter getAdapter(ActivityMoresApp app)
  {
    return app.adapter;
  }
  
  public void backto_home(View view)
  {
    returnToHome();
  }
  
  public void onBackPressed()
  {
    returnToHome();
  }
  
  public void onCreate(Bundle b)
  {
    super.onCreate(b);
    Fabric.with(this, new Crashlytics());
    setContentView(R.layout.activity_mores_app);
    
    Toolbar toolbar = findViewById(R.id.moreAppsToolbar);
    setSupportActionBar(toolbar);
    // The title is cleared only when an action bar exists. setSupportActionBar has just installed
    // the toolbar as the action bar.
    if (getSupportActionBar() != null)
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      setTitle("");
    }
    FirebaseAnalytics.getInstance(this);

    progressBar = findViewById(R.id.waiting_progress_bar);

    // The adapter and the loader share this one list object.
    appList = new ArrayList<>();
    adapter = new AppListAdapter(appList, ActivityMoresApp.this);
    recyclerView = findViewById(R.id.more_app_rcv);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    recyclerView.setAdapter(adapter);
    MoresAppListener dataGetter = new MoresAppListener(this);

    // Runs with an empty Void argument array. The list and listener are passed in through the
    // constructor instead.
    new MoresAppLoader(appList, dataGetter)
            .execute
                    (new Void[ 0 ]);
  }
  
  public interface MoreAppsListener
  {
    void onMoresLoaded(List<AppItem> list);
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      ActivityUtils.setFullscreen(this);
    }
  }
  
  /**
   * The home activity finished when it opened this screen, so a new one is started with the back
   * slide animation, and this screen closes.
   */
  public  void returnToHome()
  {
    Intent intent = new Intent(this, ActivityHome.class);
    startActivity(intent);
    overridePendingTransition(R.anim.tran_x_back_1, R.anim.tran_x_back_2);
    finish();
  }
}
