/*
 * A horizontal scroll view that moves its content to the start or to the end by posting runnables
 * to its own message queue, and turns gestures into callbacks on a ScrollSettleListener. Every
 * touch goes to a GestureDetector first, and in onTouchEvent an event the detector consumes never
 * reaches the scroll view. A mostly vertical drag sets consumingVerticalDrag, and the up or cancel
 * that ends it reports onScrollSettled. A fast horizontal fling reports onFlingSettled with its
 * direction. scrollToEnd and resetScroll both remove all three pending tasks first, so the newest
 * request wins.
 */
package print.io.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import print.io.ScrollSettleListener;

/**
 * Internal class, horizontal scroll view that can scroll
 * its children back to their begin or to their end and
 * reports swipe gestures to a listener
 */
@SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
public class CustomHorizontalScrollView extends HorizontalScrollView {
	public GestureDetector gestureDetector;
	public ScrollSettleListener scrollListener;
	
	// set while a mostly vertical drag is consumed by the gesture listener
	public boolean consumingVerticalDrag = false;
	
	public Runnable smoothScrollStartTask;
	public Runnable instantScrollStartTask;
	public Runnable smoothScrollEndTask;
	
	public CustomHorizontalScrollView(Context context) {
		this(context, null);
	}
	
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.horizontalScrollViewStyle);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The detector keeps per-gesture state, so it must see every event of a gesture, both when
		// intercepting and when handling.
		gestureDetector = new GestureDetector(context, new GestureListener());
		
		setFadingEdgeLength(0);
		
		smoothScrollStartTask = new Runnable() {
			@Override
			public void run() {
				CustomHorizontalScrollView.this.smoothScrollTo(0, 0);
			}
		};

		instantScrollStartTask = new Runnable() {
			@Override
			public void run() {
				CustomHorizontalScrollView.this.scrollTo(0, 0);
			}
		};

		smoothScrollEndTask = new Runnable() {
			@Override
			public void run() {
				// The view width is the target and HorizontalScrollView clamps it to its scroll
				// range, so this reaches the rightmost position.
				CustomHorizontalScrollView.this.smoothScrollTo(CustomHorizontalScrollView.this.getWidth(), 0);
			}
		};
	}
	
	/**
	 * Scroll childrens to they scrollable end, fully visible from right
	 */
	public void scrollToEnd() {
		// Skips posting when the scroll offset already equals the view width.
		if (this.getScrollX() != this.getWidth()) {
			synchronized (this) {
				removeCallbacks(smoothScrollEndTask);
				removeCallbacks(smoothScrollStartTask);
				removeCallbacks(instantScrollStartTask);
				post(smoothScrollEndTask);
			}	
		}
	}

	/**
	 * Restore children scroll to their begin
	 * @param instant - should resotring motion be instant?
	 */
	public void resetScroll(boolean instant) {
		if (this.getScrollX() != 0) {
			removeCallbacks(smoothScrollEndTask);
			removeCallbacks(smoothScrollStartTask);
			removeCallbacks(instantScrollStartTask);
			final Runnable restoreTask;
			if (instant) {
				restoreTask = instantScrollStartTask;
				// postAtFrontOfQueue runs the reset before other queued messages; when the view
				// has no handler yet, it falls back to a normal post.
				if (getHandler() != null) {
					getHandler().postAtFrontOfQueue(instantScrollStartTask);
					return;
				}
			} else {
				restoreTask = smoothScrollStartTask;
			}
			post(restoreTask);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Called before the detector and stored, so the scroll view sees the event even when the
		// detector returns false and && would short-circuit.
		final boolean intercept = super.onInterceptTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) && intercept;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// onDown returns true for every down event and onScroll for vertical drags, so those
		// events end here without moving the content.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		final int action = ev.getActionMasked();
		// An up that the detector consumed as a fling never gets here, so a fling and a settle are
		// not both reported.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && consumingVerticalDrag) {
			consumingVerticalDrag = false;
			notifyScrollSettled();
		}
		
		return super.onTouchEvent(ev);
	}
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * A drag counts as vertical when |dy| > 3·|dx|, e.g. dy 10, dx 3 gives 10 > 9.
		 */
		private static final float THRESHOLD_FACTOR = 3;
		private static final int MIN_THRESHOLD = 5;
		/**
		 * Velocities from GestureDetector are in pixels per second.
		 */
		private static final int MIN_FLING_VELOCITY = 300;
		
		public MotionEvent lastDownEvent = null;

		@Override
		public boolean onDown(MotionEvent e) {
			lastDownEvent = e;
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent downEvent, MotionEvent finalEvent, float velocityX, float velocityY) {
			// Falls back to the down event kept by onDown.
			if (downEvent == null) {
				downEvent = lastDownEvent;
			}
			if (downEvent == null || finalEvent == null) {
				// without both events the fling is ignored
				return false;
			}
			// Leftward fling, e.g. down x 200, final x 150: 50 > 5 and velocityX -800 < -300 gives
			// settleFling(true).
			if (downEvent.getX() - finalEvent.getX() > MIN_THRESHOLD && velocityX < -MIN_FLING_VELOCITY) {
				settleFling(true);
				return true;
			}
			if (finalEvent.getX() - downEvent.getX() > MIN_THRESHOLD && velocityX > MIN_FLING_VELOCITY) {
				settleFling(false);
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceY) > Math.abs(distanceX) * THRESHOLD_FACTOR) {
				//touch event is more vertical than horizontal, disable horizontal scrolling
				consumingVerticalDrag = true;
				return true;
			}
			return false;
		}
	}
	
	private void notifyScrollSettled() {
		if (scrollListener != null) {
			scrollListener.onScrollSettled();
		}
	}
	
	private void settleFling(boolean leftEnd) {
		if (scrollListener != null) {
			scrollListener.onFlingSettled(leftEnd);
		}
	}

	public void setScrollListener(ScrollSettleListener scrollSettleListener) {
		this.scrollListener = scrollSettleListener;
	}

}
