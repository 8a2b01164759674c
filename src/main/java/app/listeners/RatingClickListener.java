/*
 * Handles the submit click on the rating dialog. A rating of 4 or more sends the user to this
 * app's store page; a lower rating closes the dialog with a thank-you toast. Both paths close the
 * dialog if it is showing, and both save a flag in private preferences.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import obverel.cinemagrapheffect.motionphoto.ActivityVideoView;
import obverel.cinemagrapheffect.motionphoto.R;

public class RatingClickListener implements View.OnClickListener {

    public final ActivityVideoView view;

    public RatingClickListener(ActivityVideoView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {

        // The int progress is compared as a float. Progress 4 or 5 takes the store branch, and 3
        // falls through to the toast.
        if (((RatingBar) view.ratingDialog.findViewById(R.id.rat)).getProgress() >= 4.0f) {

            if (view.ratingDialog.isShowing()) {
                view.ratingDialog.dismiss();
            }
            try {
                // The market scheme opens the store app's page for this app's own package name.
                view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + view.getPackageName())));

            } catch (ActivityNotFoundException unused) {
                // no store app installed, fall back to the browser
                view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + view.getPackageName())));
            }

        } else {
            if (view.ratingDialog.isShowing()) {
                view.ratingDialog.dismiss();
            }
            Toast.makeText(view, "Thanks for rating!", Toast.LENGTH_SHORT).show();
        }
        // Every click writes rating_para = 1 to "mPreferent", whatever the rating. apply() writes
        // to disk asynchronously.
        SharedPreferences.Editor edit = view.getSharedPreferences("mPreferent", Context.MODE_PRIVATE).edit();
        edit.putLong("rating_para", 1);
        edit.apply();
    }
}
