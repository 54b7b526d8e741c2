/*
 * Wraps several activity actions as one Function0 so they can be passed as no-argument callbacks,
 * with the action chosen by the kind number given at construction. Kind 0 creates the ApiClient
 * and kind 1 opens the private preferences. Kind 2 runs the PIN submit step, kind 3 requests a
 * stored session's state, and any other kind only reports the activity as fully drawn. All kinds
 * but the default cast owner to MainActivity.
 */
package app.bridge;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.SELSADEX.elearning.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityProvider implements Function0 {
    public final int kind;
    public final AppCompatActivity owner;

    public ActivityProvider(AppCompatActivity ownerVal, int i) {
        this.kind = i;
        this.owner = ownerVal;
    }

    @Override // Function0
    public final Object invoke() {
        int i = this.kind;
        androidx.activity.ComponentActivity owner = this.owner;
        switch (i) {
            case 0: {
                MainActivity mainActivity = (MainActivity) owner;
                return new ApiClient(mainActivity.mainHandler);
            }
            case 1:
                return ((MainActivity) owner).getSharedPreferences("elearning_backend", Context.MODE_PRIVATE);
            case 2: {
                MainActivity mainActivity = (MainActivity) owner;
                // Reached through PinVerifyCallback after the version check lets the submit go on;
                // nothing happens while an update is required or a split screen is detected.
                if (!mainActivity.dialogSuppressed && !mainActivity.detectSplitScreen("pin_submit")) {
                    // The touch check runs only outside the grace period, with a recorded root
                    // size and positive raw touch values; otherwise the submit goes straight on.
                    if (!mainActivity.isWithinGracePeriod() && mainActivity.lastRootWidth > 0 && mainActivity.lastRootHeight > 0 && !(mainActivity.lastTouchRawX <= 0.0f) && !(mainActivity.lastTouchRawY <= 0.0f)) {
                        int[] location = new int[2];
                        View view = mainActivity.submitButton;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("btnKirim");
                            throw null;
                        }
                        view.getLocationOnScreen(location);
                        // The expected screen point is the raw values plus the button's screen
                        // origin. Example: origin (100, 600) and raw (20, 30) give (120, 630), so
                        // a touch recorded at (300, 630) is 180 off in x, which is over 80.
                        float f = mainActivity.lastTouchRawX + location[0];
                        float f2 = mainActivity.lastTouchRawY + location[1];
                        // A touch far from the submit button is treated as an overlay
                        if (Math.abs(mainActivity.lastTouchX - f) > 80.0f || Math.abs(mainActivity.lastTouchY - f2) > 80.0f) {
                            if (mainActivity.examActive && mainActivity.hasActiveSession()) {
                                mainActivity.reportOverlay("pin_submit_touch");
                            }
                            return Unit.INSTANCE;
                        }
                    }
                    // Clears earlier identity state before the join; setting identitySynced to
                    // false lets JsValueCallback sync the identity again later.
                    mainActivity.elsphName = null;
                    mainActivity.elsphUsername = null;
                    mainActivity.pendingName = null;
                    mainActivity.cachedSessionName = null;
                    mainActivity.identitySynced = false;
                    mainActivity.attemptCount = 0;
                    TextView textView = mainActivity.sessionNameText;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("txtNamaSesi");
                        throw null;
                    }
                    textView.setText(mainActivity.typedName);
                    mainActivity.joinSession(mainActivity.typedName);
                }
                return Unit.INSTANCE;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity) owner;
                String uuid = mainActivity.getSessionUuid();
                // Nothing is sent unless both a session UUID and an auth token are stored.
                if (uuid != null) {
                    String authToken = mainActivity.getAuthToken();
                    if (authToken != null) {
                        mainActivity.fetchJson("/api/android/sessions/" + uuid + "/state", authToken, new SessionRestoreCallback(mainActivity));
                    }
                }
                return Unit.INSTANCE;
            }
            default:
                // Works for any ComponentActivity and returns null rather than Unit.
                owner.reportFullyDrawn();
                return null;
        }
    }
}
