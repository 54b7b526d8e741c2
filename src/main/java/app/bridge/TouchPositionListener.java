/*
 * Records where each press and release lands on the view it is attached to, storing the values on
 * MainActivity for its other code to read.
 */
package app.bridge;

import android.view.MotionEvent;
import android.view.View;

import com.SELSADEX.elearning.MainActivity;

public final class TouchPositionListener implements View.OnTouchListener {
    public final MainActivity activity;

    public TouchPositionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // lastTouchX and lastTouchY take screen coordinates from getRawX and getRawY, while
            // lastTouchRawX and lastTouchRawY take view-relative coordinates from getX and getY.
            this.activity.lastTouchX = motionEvent.getRawX();
            this.activity.lastTouchY = motionEvent.getRawY();
            this.activity.lastTouchRawX = motionEvent.getX();
            this.activity.lastTouchRawY = motionEvent.getY();
            this.activity.lastRootWidth = view.getWidth();
            this.activity.lastRootHeight = view.getHeight();
        }
        // Returning false leaves the event unconsumed, so normal touch handling continues.
        return false;
    }
}
