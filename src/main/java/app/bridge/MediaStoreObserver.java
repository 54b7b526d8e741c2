/*
 * Treats every content change it is notified of as a screenshot attempt, reported with the
 * media_store_observer source. The changed URI is not examined, so any notification counts.
 */
package app.bridge;

import android.database.ContentObserver;
import android.os.Handler;

import com.SELSADEX.elearning.MainActivity;

public final class MediaStoreObserver extends ContentObserver {
    public final MainActivity activity;

    public MediaStoreObserver(MainActivity mainActivity, Handler handler) {
        super(handler);
        this.activity = mainActivity;
    }

    @Override // android.database.ContentObserver
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        this.activity.reportScreenshotAttempt("media_store_observer");
    }
}
