/*
 * Keeps a set of SwipeItemView rows so that focusing one closes the rest. focusView relays out the
 * given view and animates every other view closed, and setAllOpen resets all positions together.
 * The touch listener closes everything when a press lands outside every registered row.
 */
package print.io;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;

import print.io.view.swipe.SwipeItemView;

@SuppressLint("UseSparseArrays")
public class SwipeGroup {

	/**
	 * Because this is a HashSet, adding the same view instance twice has no effect.
	 */
	public HashSet<SwipeItemView<?, ?>> swipeViews = new HashSet<SwipeItemView<?, ?>>();

	public void addSwipeView(SwipeItemView<?, ?> swipeItemView) {
		swipeViews.add(swipeItemView);
	}

	/**
	 * If the given view is not registered, every registered view closes.
	 */
	public void focusView(SwipeItemView<?, ?> swipeItemView) {
		synchronized (this) {
			for (SwipeItemView<?, ?> view : swipeViews)
				if (view == swipeItemView)
					view.requestLayout();
				else
					view.closeAnimated();
		}
	}

	public void closeAll() {
		setAllOpen(false);
	}

	public void setAllOpen(boolean open) {
		synchronized (this) {
			for (SwipeItemView<?, ?> view : swipeViews)
				view.resetPosition(open);
		}
	}

	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	// Closes all views when a touch starts outside every registered view.
	public View.OnTouchListener touchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Raw screen coordinates are used here, and each registered view is tested with
				// ViewUtils.isInside.
				float x = event.getRawX(), y = event.getRawY();
				boolean insideView = false;
				for (SwipeItemView<?, ?> view : swipeViews)
					if (ViewUtils.isInside(x, y, view)) {
						insideView = true;
						break;
					}
				if (!insideView)
					closeAll();
			}
			// Returning false leaves the event unconsumed, so other handlers still receive the
			// touch.
			return false;
		}
	};

}
