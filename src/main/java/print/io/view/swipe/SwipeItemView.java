package print.io.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import print.io.SwipeGroup;
import print.io.ViewUtils;
import print.io.ScrollSettleListener;
import print.io.R;

/**
 * Abstract class for views that are showed in list view,
 * offers swiping capabilities and wrapping content
 * @param <I> type of item this view shows
 * @param <L> type of listener to be used
 */
@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public abstract class SwipeItemView<I, L extends SwipeItemView.SwipeItemListener<I>> extends LinearLayout {

	// cached on first use
	public static Integer screenWidth = -1;
	// The static fields are filled once by the first instance and shared by all; touchSlop is 10
	// dp in pixels.
	public static int touchSlop = -1;

	public int buttonsWidth;
	
	public I item;
	public L itemListener; 

	// shared swipe group
	public SwipeGroup swipeGroup;
	
	public CustomHorizontalScrollView scrollView;
	public ViewGroup contentContainer;
	
	public View pressedView;
	public View editButton;
	public View deleteButton;
	
	public boolean touchActive = false;

	public SwipeItemView(Context context) {
		this(context, null);
	}

	public SwipeItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Inflated into this view, so the lookups below find the buttons, content and scroll view
		// of this item.
		LinearLayout.inflate(getContext(), R.layout.swipe_item_view, this);

		editButton = findViewById(R.id.swipe_edit);
		deleteButton = findViewById(R.id.swipe_delete);
		contentContainer = (ViewGroup) findViewById(R.id.swipe_content);
		
		if (screenWidth == -1) {
			screenWidth = ViewUtils.getScreenWidth(context);
			touchSlop = ViewUtils.dpToPx(context, 10);
		}
		
		//fitting into screen
		((LayoutParams) contentContainer.getLayoutParams()).width = screenWidth;
		
		this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Removed after the first layout, when button widths are known; later changes go
				// through setEditButtonVisibility.
				SwipeItemView.this.removeOnLayoutChangeListener(this);
				SwipeItemView.this.updateRightMargin();
			}
		});

		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onEdit(item);
				}
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onDelete(item);
				}
			}
		});

		scrollView = (CustomHorizontalScrollView) findViewById(R.id.scrollview_container);
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			public boolean clickCandidate;
			public float downX;
			public float downY;
			public Rect contentRect = new Rect();
			public Rect editRect = new Rect();
			public Rect deleteRect = new Rect();

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Rects are taken in screen coordinates on each event, because the content moves
				// while scrolling, and are compared with raw touch positions.
				contentContainer.getGlobalVisibleRect(contentRect);
				
				editButton.getGlobalVisibleRect(editRect);
				deleteButton.getGlobalVisibleRect(deleteRect);
				
				int touchX = (int) event.getRawX();
				int touchY = (int) event.getRawY();
				
				// swipeGroup must be set before the first touch; synchronizing on null throws.
				synchronized (swipeGroup) {
					final int action = event.getActionMasked();
					switch (action) {
						case MotionEvent.ACTION_DOWN:
							//when touch begins, say to others that we want to be in focus
							swipeGroup.focusView(SwipeItemView.this);
							touchActive = true;
							clickCandidate = true;
							
							downX = event.getRawX();
							downY = event.getRawY();
							
							if (contentRect.contains(touchX, touchY)) {
								pressedView = contentContainer;
							} else if (editRect.contains(touchX, touchY)) {
								pressedView = editButton;
							} else if (deleteRect.contains(touchX, touchY)) {
								pressedView = deleteButton;
							} else {
								pressedView = null;
								// A touch outside content and buttons marks no view as pressed and
								// is not handled further.
								return false;
							}
							//mark the touched view as pressed
							pressedView.setPressed(clickCandidate);
							//we're not consuming event, listeners can still do their jobs
							return false;
						case MotionEvent.ACTION_MOVE:
							if (touchActive) {
								if (clickCandidate) {
									// Once the finger moves more than touchSlop on either axis the
									// touch stops being a click for the rest of the gesture.
									clickCandidate &= Math.abs(event.getRawX() - downX) <= touchSlop; 
									clickCandidate &= Math.abs(event.getRawY() - downY) <= touchSlop; 
								}
								if (pressedView != null) {
									pressedView.setPressed(touchActive && clickCandidate);									
								}
							}
							// the event is consumed only when no touch is active
							return !touchActive;
						case MotionEvent.ACTION_UP:
							// Clicks are resolved by where the finger lifts, not where it went
							// down, so a release over another area fires that one.
							if (touchActive && clickCandidate && itemListener != null) {
								if (contentRect.contains(touchX, touchY)) {
									itemListener.onContentClick(item);
								} else if (editRect.contains(touchX, touchY)) {
									itemListener.onEdit(item);
								} else if (deleteRect.contains(touchX, touchY)) {
									itemListener.onDelete(item);
								}
							}
							// falls through to reset the press state
						case MotionEvent.ACTION_CANCEL:
							resetPressed();
							return false;
					}
				}
				return false;
			}
		});
		scrollView.setScrollListener(new ScrollSettleListener() {
			@Override
			public void onScrollSettled() {
				// open if scrolled past half of the buttons width
				if (scrollView.getScrollX() > buttonsWidth / 2) {
					open();
				} else {
					closeAnimated();
				}
			}
			
			@Override
			public void onFlingSettled(boolean leftEnd) {
				// the fling direction decides
				if (leftEnd) {
					open();
				} else {
					closeAnimated();
				}
			}
		});
		// Puts every new view at its start position without animation.
		resetPosition(true);
	}
	
	/**
	 * Reset scroll of view to default position and press state
	 * @param instant should scrolling be unanimated?
	 */
	public void resetPosition(boolean instant) {
		// The lock is taken only if a group is set, so views without one still reset.
		if (swipeGroup != null) {
			synchronized (swipeGroup) {
				scrollView.resetScroll(instant);
				resetPressed();
			}
		} else {
			scrollView.resetScroll(instant);
			resetPressed();
		}
	}
	
	/**
	 * Scroll view to fully display buttons
	 */
	public void open() {
		if (swipeGroup != null) {
			synchronized (swipeGroup) {
				// making this view the active one of the swipe group
				swipeGroup.focusView(this);
				scrollView.scrollToEnd();
				resetPressed();
			}
		} else {
			scrollView.scrollToEnd();
			resetPressed();
		}
	}

	/**
	 * Reset scroll state of itemView
	 */
	public void closeAnimated() {
		resetPosition(false);
	}
	
	public I getItem() {
		return item;
	}

	public void setEditButtonVisibility(boolean visible) {
		ViewUtils.setVisible(visible, editButton);
		updateRightMargin();
		if (visible && editButton.getWidth() == 0) {
			// width is known only after the next layout of the button
			editButton.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					updateRightMargin();
				}
			});
		}
	}
	
	public void setItem(I item) {
		this.item = item;
	}

	public void setItemListener(L itemListener) {
		this.itemListener = itemListener;
	}
	
	public void setSwipeGroup(SwipeGroup swipeGroup) {
		this.swipeGroup = swipeGroup;
	}

	/**
	 * Calculate right margin for mirroring buttons width
	 */
	private void updateRightMargin() {
		int buttonsWidth = 0;
		// Only shown buttons count, so hiding edit shrinks the swipe range to the delete button.
		if (editButton.isShown()) {
			buttonsWidth += editButton.getWidth();
		}
		if (deleteButton.isShown()) {
			buttonsWidth += deleteButton.getWidth();
		}
		// Layout is requested only when the width changes, so repeated calls with no change cost
		// nothing.
		if (this.buttonsWidth != buttonsWidth) {
			this.buttonsWidth = buttonsWidth;
			((LayoutParams) contentContainer.getLayoutParams()).rightMargin = this.buttonsWidth;
			scrollView.requestLayout();
		}
	}

	private void resetPressed() {
		// Clearing touchActive makes later moves in the same gesture leave the press state alone.
		touchActive = false;
		if (pressedView != null) {
			pressedView.setPressed(false);
			pressedView = null;
		}
	}

	/**
	 * Listener for the item view's clicks and touches
	 */
	public interface SwipeItemListener<I> {
		/**
		 * Notify about delete click
		 * @param item
		 */
		void onDelete(I item);
		
		/**
		 * Notify about edit click
		 * @param item
		 */
		void onEdit(I item);
		
		/**
		 * Notify about content click
		 * @param item
		 */
		void onContentClick(I item);	
		
		/**
		 * React on scroll view touch
		 * @param listener
		 */
		void onScrollTouch(OnTouchListener listener);	
	}
}
