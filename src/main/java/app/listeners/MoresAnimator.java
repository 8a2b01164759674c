/*
 * Runnable that MoresAppListener posts once the app list has loaded. It hides the progress bar,
 * replays the list's layout animation and refreshes the adapter.
 */
package app.listeners;

import android.view.View;

import obverel.cinemagrapheffect.motionphoto.ActivityMoresApp;

public class MoresAnimator implements Runnable {

    public final MoresAppListener owner;

    @Override
    public void run() {
        ActivityMoresApp.getProgressBar(owner.app).setVisibility(View.GONE);
        // The animation is scheduled before notifyDataSetChanged so the refreshed items animate on
        // the next layout pass.
        ActivityMoresApp.getRecyclerView(owner.app).scheduleLayoutAnimation();
        ActivityMoresApp.getAdapter(owner.app).notifyDataSetChanged();
    }

    public MoresAnimator(MoresAppListener owner) {
        this.owner = owner;
    }
}
