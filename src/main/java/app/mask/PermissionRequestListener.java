/*
 * Dialog button handler that, on any button press, asks for the stored permissions through
 * ActivityCompat, so the result reaches the activity under the stored request code.
 */
package app.mask;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String[] permissions;
    public final int requestCode;

    public PermissionRequestListener(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
