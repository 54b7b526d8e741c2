/*
 * Handles a dialog button press by dropping the activity's reference to the pinning dialog and
 * then requesting screen pinning again.
 */
package app.bridge;

import android.content.DialogInterface;

import com.SELSADEX.elearning.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DialogCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        // Cleared first because an AlertDialog button press closes the dialog, so the stored
        // reference would be stale.
        mainActivity.pinningDialog = null;
        mainActivity.requestScreenPinning();
    }
}
