/*
 * Handles three MainActivity buttons chosen by the kind number: kind 0 submits the PIN, kind 1
 * opens the exit PIN dialog, and any other kind opens the download page. The PIN submit does not
 * join directly. It requests the app version, and PinVerifyCallback then runs ActivityProvider
 * kind 2, which makes the join. The exit dialog hands its checking to QuitPinDialogShowListener.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.SELSADEX.elearning.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MainClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                Editable text;
                Editable text2;
                EditText editText = mainActivity.pinInput;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("inputPin");
                    throw null;
                }
                text = editText.getText();
                // A null Editable is treated like an empty field.
                String pin = text != null ? StringsKt.trim(text.toString()).toString() : null;
                if (pin == null) {
                    pin = "";
                }
                EditText editText2 = mainActivity.nameInput;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("inputNama");
                    throw null;
                }
                text2 = editText2.getText();
                String trimmedName = text2 != null ? StringsKt.trim(text2.toString()).toString() : null;
                String name = trimmedName != null ? trimmedName : "";
                // typedName is set before the PIN check, so it holds the placeholder "Nama siswa"
                // even when the submit stops at a blank PIN.
                mainActivity.typedName = StringsKt.isBlank(name) ? "Nama siswa" : name;
                if (StringsKt.isBlank(pin)) {
                    TextView textView = mainActivity.pinInput;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("inputPin");
                        throw null;
                    }
                    textView.setError("PIN wajib diisi");
                    return;
                }
                // dialogSuppressed is set by an earlier version reply that required an update, and
                // no version request is sent from here while it stays set.
                if (mainActivity.dialogSuppressed) {
                    mainActivity.showUpdateRequired();
                    return;
                } else {
                    // Checks the app version before the PIN is submitted
                    mainActivity.fetchJson("/api/android/app-version", null, new PinVerifyCallback(mainActivity, new ActivityProvider(mainActivity, 2)));
                    return;
                }
            case 1:
                // The close press is reported before the dialog is built.
                mainActivity.reportHomePressed("close_button");
                EditText editText3 = new EditText(mainActivity);
                editText3.setHint("Masukkan PIN keluar");
                editText3.setInputType(InputType.TYPE_CLASS_NUMBER);
                LinearLayout linearLayout = new LinearLayout(mainActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                // This is 20 dp in pixels for the side padding, so density 2.75 gives 55; the top
                // padding of 8 is in raw pixels.
                int i2 = (int) (mainActivity.getResources().getDisplayMetrics().density * 20.0f);
                linearLayout.setPadding(i2, 8, i2, 0);
                linearLayout.addView(editText3, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                dialogBuilder.setTitle("Masukkan PIN keluar");
                dialogBuilder.setView(linearLayout);
                dialogBuilder.setNegativeButton("Batal", null);
                // Both buttons get null listeners here; the show listener receives the field, the
                // activity and the dialog.
                dialogBuilder.setPositiveButton("Keluar", null);
                AlertDialog dialog = dialogBuilder.create();
                dialog.setOnShowListener(new QuitPinDialogShowListener(editText3, mainActivity, dialog));
                dialog.show();
                return;
            default:
                try {
                    // Any exception, from parsing or from no app being able to open the URL, falls
                    // back to a toast that shows the address.
                    Uri uri = Uri.parse(mainActivity.downloadUrl);
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    return;
                } catch (Exception unused) {
                    Toast.makeText(mainActivity, "Buka " + mainActivity.downloadUrl, Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
