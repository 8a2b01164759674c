/*
 * Click handler for the save screen that closes it by finishing the ActivitySave it was built
 * with.
 */
package app.listeners;

import android.view.View;

import obverel.cinemagrapheffect.motionphoto.ActivitySave;

public class SaveCloseClickListener implements View.OnClickListener {

    public final ActivitySave save;

    public SaveCloseClickListener(ActivitySave save) {
        this.save = save;
    }

    @Override
    public void onClick(View view) {
        save.finish();
    }
}
