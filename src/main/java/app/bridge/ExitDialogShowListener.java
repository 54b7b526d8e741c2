/*
 * Once updateDialog is shown, replaces the click handling of its positive button with
 * MainClickListener mode 2. This must happen in onShow because AlertDialog creates its buttons
 * only on show, and a listener set directly on the button replaces the default handler that would
 * dismiss the dialog.
 */
package app.bridge;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.SELSADEX.elearning.MainActivity;

public final class ExitDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;

    public ExitDialogShowListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        // Reads the activity's updateDialog rather than the dialogInterface passed in.
        AlertDialog dialog = mainActivity.updateDialog;
        if (dialog != null) {
            View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) {
                button.setOnClickListener(new MainClickListener(mainActivity, 2));
            }
        }
    }
}
