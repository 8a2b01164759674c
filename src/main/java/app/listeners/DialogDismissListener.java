/*
 * Dialog button handler that only dismisses the dialog it was pressed on.
 */
package app.listeners;

import android.content.DialogInterface;

import obverel.cinemagrapheffect.motionphoto.JavaActivity;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * The activity argument is accepted but not stored or used.
     */
    public DialogDismissListener(JavaActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
