/*
 * Once the quit dialog is shown, attaches QuitPinClickListener to its positive button. This must
 * wait for onShow because AlertDialog creates its buttons only then. Replacing the button's
 * listener keeps a blank or rejected PIN from closing the dialog.
 */
package app.bridge;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.SELSADEX.elearning.MainActivity;

public final class QuitPinDialogShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final EditText pinField;

    public QuitPinDialogShowListener(EditText editText, MainActivity mainActivity, AlertDialog quitDialog) {
        this.dialog = quitDialog;
        this.pinField = editText;
        this.activity = mainActivity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog quitDialog = this.dialog;
        quitDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new QuitPinClickListener(this.pinField, this.activity, quitDialog));
    }
}
