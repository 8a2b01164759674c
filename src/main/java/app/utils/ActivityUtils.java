/*
 * Window and permission helpers for activities. setFullscreen hides the status and navigation bars
 * while laying content out behind them. requestPermissions checks a set of runtime permissions and
 * then either runs the callback at once, shows an explanation dialog whose OK button starts the
 * request, or requests directly. The result of a request arrives in the activity's own permission
 * callback under requestCode; the callback passed here runs only when everything is already
 * granted.
 */
package app.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import app.mask.PermissionRequestListener;
import obverel.cinemagrapheffect.motionphoto.ActivityHome;

public class ActivityUtils {

    public static void setFullscreen(Activity activity) {
        // IMMERSIVE_STICKY lets an edge swipe show the bars briefly before they hide again, and
        // the LAYOUT flags keep the content size from changing when they appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Runs the callback when every permission is held; otherwise explains why in a dialog whose
     * button asks for them (if the system says to), or asks straight away.
     */
    public static void requestPermissions(Activity activity, String[] permissions, String title, String text,
                                          int requestCode, ActivityHome.ResultCallback callback) {
        // granted needs every permission to be held, while a single permission that needs a
        // rationale is enough for the dialog. Example: camera granted and storage denied earlier
        // with a rationale gives granted false and rationale true, so the dialog is shown.
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
            // This check runs for every entry, granted ones included; it only matters when granted
            // ends up false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale = true;
            }
        }
        if (granted) {
            callback.onHomeAction();
        } else if (rationale) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, new PermissionRequestListener(activity, permissions, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
