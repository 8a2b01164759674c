/*
 * Click handler that closes the rating dialog of ActivityVideoView, and does nothing else.
 */
package app.listeners;

import android.view.View;

import obverel.cinemagrapheffect.motionphoto.ActivityVideoView;

public class VideoDismissClickListener implements View.OnClickListener {

    public final ActivityVideoView view;

    public VideoDismissClickListener(ActivityVideoView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        // The isShowing check skips the dismiss call when the dialog is already closed.
        if (view.ratingDialog.isShowing()) {
            view.ratingDialog.dismiss();
        }

    }
}
