package print.io;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on a text layer's EditText. Only a fling is claimed, so it reaches the product view
 * (page swipes); taps, scrolls and presses stay with the EditText.
 */
public class TextGestureListener implements GestureDetector.OnGestureListener {
    @Override
    public boolean onDown(MotionEvent e) {
        // False leaves the event unclaimed, so the EditText keeps handling it.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The only true result: a fling is claimed so the swipe can reach the product view.
        return true;
    }
}
