/*
 * Image view that pans its content with one finger and zooms it with a pinch, then draws it
 * offset, scaled and turned by quarter turns. onTouchEvent passes every event to a
 * ScaleGestureDetector, whose listener changes the static zoom. It then moves offsetX/offsetY by
 * the drag of one tracked pointer, clamps them and calls invalidate. onDraw applies these values,
 * and onMeasure supplies the content size that both the rotation shift and the pan bounds use.
 */
package print.io.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;

public class CropImageView extends ImageView {
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			// The detector's factor is kept in scale and multiplied into zoom, then clamped; zoom
			// 1.5 with factor 1.2 gives 1.8, which becomes 1.6 if maxScale is 1.6. minScale is
			// applied last, so it wins if it exceeds maxScale.
			scale = scaleGestureDetector.getScaleFactor();
			zoom = zoom * scale;
			zoom = Math.max(minScale, Math.min(zoom, maxScale));
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
			return super.onScaleBegin(scaleGestureDetector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
			super.onScaleEnd(scaleGestureDetector);
		}
	}
	
	public ScaleGestureDetector scaleDetector;
	public float minScale;
	public float maxScale;
	public float scale;
	/**
	 * Static, so every CropImageView shares one zoom.
	 */
	public static float zoom = 1.0f;
	
	public int pointerId;
	public int pointerIndex;
	public boolean pointerChanged;
	
	public int imageWidth, imageHeight;
	public float offsetX, offsetY;
	public int maxOffsetX, maxOffsetY;
	public float touchX, touchY;
	public float startTouchX, startTouchY;
	public double contentWidth, contentHeight;
	
	public int rotation = 0;
	
	/**
	 * Ids of the pointers that are down, in the order they went down; the last one drags the image
	 * after another finger lifts.
	 */
	public ArrayList<Integer> pointerIds;
	
	public CropImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		pointerIds = new ArrayList<Integer>();
	}
	
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		pointerIds = new ArrayList<Integer>();
	}
	
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		pointerIds = new ArrayList<Integer>();
	}

	@Override
    public void onDraw(Canvas canvas) {
		// save/restore keeps these transforms to this draw only; the offset comes before the
		// scale, so it is in unscaled view pixels.
		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.scale(zoom, zoom);
		if (rotation != 0) {
			// rotation is counted in quarter turns; shift the rotated content back into view
			canvas.rotate(90 * rotation);
			switch (rotation) {
				case 1:
					canvas.translate(0, (float) -contentHeight);
					break;
				case 2:
					canvas.translate((float) -contentWidth, (float) -contentHeight);
					break;
				case 3:
					canvas.translate((float) -contentWidth, 0);
					break;
			}
		}
		super.onDraw(canvas);
		canvas.restore();
    }
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Content size used by onDraw's rotation shift and by the pan bounds.
		contentWidth = getMeasuredWidth();
		contentHeight = getMeasuredHeight();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees each event first, so a pinch updates zoom while the same events still
		// drive panning.
		scaleDetector.onTouchEvent(event);

		// ACTION_MOVE carries no pointer index, so for moves this is the first pointer's id.
		pointerId = event.getPointerId((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				addPointerId(pointerId);
				pointerIndex = event.findPointerIndex(pointerId);
				startTouchX = event.getX(pointerIndex);
				startTouchY = event.getY(pointerIndex);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				addPointerId(pointerId);
				pointerIndex = event.findPointerIndex(pointerId);
				startTouchX = event.getX(pointerIndex);
				startTouchY = event.getY(pointerIndex);
				pointerChanged = false;
				break;
			// The most recently added remaining pointer takes over. The lifted pointer is still in
			// this event, so indices can shift afterwards, and pointerChanged makes the next move
			// look the index up again.
			case MotionEvent.ACTION_POINTER_UP:
				removePointerId(pointerId);
				pointerIndex = event.findPointerIndex(getLastPointerId());
				startTouchX = event.getX(pointerIndex);
				startTouchY = event.getY(pointerIndex);
				pointerChanged = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointerChanged) {
					pointerIndex = event.findPointerIndex(getLastPointerId());
					pointerChanged = false;
				}
				touchX = event.getX(pointerIndex);
				touchY = event.getY(pointerIndex);
				// Only the change since the previous event is added, because startTouch is moved
				// to the current point below.
				offsetX = offsetX + (touchX - startTouchX);
				offsetY = offsetY + (touchY - startTouchY);
				// Offsets are kept between image size minus scaled size times zoom, and maxOffset.
				// For example, imageWidth 500, contentWidth 400 and zoom 2 give a lower bound of
				// -300. The lower bound is applied last, so it wins if the bounds cross.
				if (offsetX > maxOffsetX) {
	                offsetX = maxOffsetX;
	            }
	            if (offsetX < (imageWidth - contentWidth * zoom)) {
	                offsetX = (float) (imageWidth - contentWidth * zoom);
	            }
	            if (offsetY > maxOffsetY) {
	                offsetY = maxOffsetY;
	            }
	            if (offsetY < (imageHeight - contentHeight * zoom)) {
	                offsetY = (float) (imageHeight - contentHeight * zoom);
	            }
				startTouchX = touchX;
				startTouchY = touchY;
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				clearPointerIds();
				startTouchX = 0;
				startTouchY = 0;
				pointerChanged = false;
				break;
		}
		return true;
	}
	
	public static float getZoom() {
		return zoom;
	}
	
	public static float getScale(CropImageView imageView) {
		return imageView.scale;
	}
	
	public static void setZoom(float zoomValue) {
		zoom = zoomValue;
	}
	
	private void addPointerId(int id) {
		pointerIds.add(id);
	}
	
	public static void setScale(CropImageView imageView, float scaleValue) {
		imageView.scale = scaleValue;
	}
	
	public static float getMinScale(CropImageView imageView) {
		return imageView.minScale;
	}
	
	private void clearPointerIds() {
		pointerIds.clear();
	}
	
	private void removePointerId(int id) {
		// The cast selects List.remove(Object), so the id is removed by value and not used as an
		// index.
		pointerIds.remove((Integer) id);
	}
	
	public static float getMaxScale(CropImageView imageView) {
		return imageView.maxScale;
	}
	
	private int getLastPointerId() {
		// Needs at least one tracked pointer; on an empty list get(-1) throws
		// IndexOutOfBoundsException.
		return pointerIds.get(pointerIds.size() - 1);
	}
}
