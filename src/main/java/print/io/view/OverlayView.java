/*
 * Plain view that passes each of its size changes to an optional listener, so other code can size
 * or place overlays to match it.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OverlayView extends View {
	public static interface OnSizeChangeListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
	
	public OnSizeChangeListener sizeChangeListener;
	
	public OverlayView(Context context) {
		this(context, null);
	}
	
	public OverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public OnSizeChangeListener getOnSizeChangeListener() {
		return sizeChangeListener;
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass handles the change first, and only then does the listener receive the new
		// and old width and height; with no listener set, the call ends here.
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null)
			sizeChangeListener.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		sizeChangeListener = listener;
	}
}
