/*
 * Scroll view that reports each scroll position change to an optional listener. It declines to
 * take over gestures that have moved mostly sideways, so horizontally dragged children keep their
 * touches.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	public static interface OnScrollViewChangedListener {
		void onScrolled(int l, int t, int oldl, int oldt);
	}
	
	public OnScrollViewChangedListener scrollListener;
	
	public float totalDy;
	public float totalDx;
	public float lastX;
	public float lastY;
	
	public CustomScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public OnScrollViewChangedListener getScrollViewChangedListener() {
		return scrollListener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            totalDy = totalDx = 0;
	            lastX = ev.getX();
	            lastY = ev.getY();
	            break;
	        case MotionEvent.ACTION_MOVE: {
	            float curX = ev.getX();
	            float curY = ev.getY();
	            // Absolute steps are summed from ACTION_DOWN on; 31 px across and 10 px down gives
	            // 31 > 30, so the children keep the gesture.
	            totalDx += Math.abs(curX - lastX);
	            totalDy += Math.abs(curY - lastY);
	            lastX = curX;
	            lastY = curY;

	            // mostly horizontal gestures are left to the children
	            if (totalDx > 3 * totalDy) {
	                return false;
	            }
	        }
		}
		// Otherwise ScrollView decides whether to intercept, as it would normally.
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, only the normal scroll handling runs.
		if (scrollListener != null) {
			scrollListener.onScrolled(l, t, oldl, oldt);
		}
	}
	
	public void setScrollViewChangedListener(OnScrollViewChangedListener listener) {
		scrollListener = listener;
	}
}
