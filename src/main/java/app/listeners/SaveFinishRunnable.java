/*
 * Runnable that finishes the activity held by the SaveProgressListener it was created with.
 */
package app.listeners;

import obverel.cinemagrapheffect.motionphoto.ActivitySave;

public class SaveFinishRunnable implements Runnable {

    public final ActivitySave.SaveProgressListener outer;

    public SaveFinishRunnable(ActivitySave.SaveProgressListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.activity.finish();
    }
}
