/*
 * Dialog button handler that leaves the editor for the home screen. It starts ActivityHome, swaps
 * in the backward slide animations and finishes the editor so it does not stay underneath.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import obverel.cinemagrapheffect.motionphoto.ActivityHome;
import obverel.cinemagrapheffect.motionphoto.JavaActivity;
import obverel.cinemagrapheffect.motionphoto.R;

public class JavaBackToHomeListener implements DialogInterface.OnClickListener {

    public final JavaActivity activity;

    public JavaBackToHomeListener(JavaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(activity, ActivityHome.class);
        activity.startActivity(intent);
        // Must come right after startActivity so the custom animations apply to this transition
        // instead of the default one.
        activity.overridePendingTransition(R.anim.tran_x_back_1, R.anim.tran_x_back_2);
        activity.finish();
    }
}
