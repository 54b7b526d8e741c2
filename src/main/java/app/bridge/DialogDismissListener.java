/*
 * When a dialog is dismissed while dialogSuppressed is set, schedules ActivityTask mode 7 on
 * mainHandler after 500 ms. The finishing and destroyed checks keep it from posting work for an
 * activity that is going away.
 */
package app.bridge;

import android.content.DialogInterface;

import com.SELSADEX.elearning.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DialogDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.dialogSuppressed && !mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
            mainActivity.mainHandler.postDelayed(new ActivityTask(mainActivity, 7), 500L);
        }
    }
}
