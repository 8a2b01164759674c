/*
 * Callback for the more-apps screen. When loading finishes it ignores the list argument and, 200
 * ms later, runs MoresAnimator.
 */
package app.listeners;

import android.os.Handler;

import app.model.AppItem;

import java.util.List;

import obverel.cinemagrapheffect.motionphoto.ActivityMoresApp;

public class MoresAppListener implements ActivityMoresApp.MoreAppsListener {

    public final ActivityMoresApp app;

    public MoresAppListener(ActivityMoresApp app) {
        this.app = app;
    }

    @Override
    public void onMoresLoaded(List<AppItem> list) {

        // Handler() is tied to the calling thread's looper, so the runnable runs on that thread.
        new Handler().postDelayed(new MoresAnimator(this), 200);
    }
}
