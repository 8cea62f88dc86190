/*
 * A list row whose content area and delete button sit side by side inside a
 * CustomHorizontalScrollView, so that horizontal scrolling moves between them. The constructor
 * inflates the layout, sizes the content to the screen width and installs a touch listener that
 * turns a short tap into onContentClick or onDelete calls on the item listener. After its first
 * layout the row calls open and sets the content's left margin to the delete button's width.
 * Callers supply the item and the listener through setItem and setItemListener. open clears opened
 * and scrolls to the end; close sets opened and scrolls to the start.
 */
package print.io.view.deletablelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import print.io.R;
import print.io.ViewUtils;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public abstract class DeletableItemView<I, IL extends DeletableItemView.ItemListener<I>> extends LinearLayout
{
	public interface ItemListener<I>
	{
		void onContentClick(I i);
		void onDelete(I i);
	}

    // Both statics are filled by the first row constructed, with -1 in contentWidth marking "not
    // yet set", and are then shared by every row; touchSlop is 10 dp in pixels.
    public static int touchSlop = -1;
    public static Integer contentWidth = -1;

    public I item;

    public IL itemListener;

    public CustomHorizontalScrollView scrollView;

    public View
            deleteButton,
            pressedView;

    public ViewGroup contentView;

    // While opened is true, a press on the content is left to the scroll view and a tap on the
    // content does not call onContentClick.
    public boolean opened = false;

    // Cached so that setMargin only changes the layout params when the width actually differs.
    public int margin;

	public I getItem() {
		return item;
	}

    public DeletableItemView(Context context) {
        this(context, null);
    }

    public DeletableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeletableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LinearLayout.inflate(getContext(), R.layout.deletable_item_view, this);
        deleteButton = findViewById(R.id.swipe_delete);
        contentView = (ViewGroup) findViewById(R.id.swipe_content);

        // Only the first instance reads the screen width and density; later rows reuse the stored
        // values.
        if (contentWidth == -1) {
            contentWidth = ViewUtils.getScreenWidth(context);
            touchSlop = ViewUtils.dpToPx(context, 10);
        }

        LinearLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // The content is one screen wide and covers the delete button at the row's start; scrolled
        // to its start, the row shows the delete button in the content's left margin.
        lp.width = contentWidth;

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

            private boolean pressed;

            private float downX, downY;

            private Rect
                contentRect = new Rect(),
                deleteRect = new Rect();


            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // Recomputed on every event in screen coordinates so that they match getRawX and
                // getRawY, which are also screen based.
                contentView.getGlobalVisibleRect(contentRect);
                deleteButton.getGlobalVisibleRect(deleteRect);

                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                switch (ev.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        downX = ev.getRawX();
                        downY = ev.getRawY();

                        // The content is tested first, so a point inside both rectangles counts as
                        // a content press.
                        if (contentRect.contains(x, y)) {
                            if (opened) {
                                /* while opened, the event is passed on to the scroll view */
                                return false;
                            }
                            pressedView = contentView;
                        } else if (deleteRect.contains(x, y)) {
                            pressedView = deleteButton;
                        } else {
                            // A press outside both areas clears the pressed view and is not
                            // consumed.
                            pressedView = null;
                            return false;
                        }

                        pressedView.setPressed(pressed);

                    break;

                    case MotionEvent.ACTION_MOVE:
                        if (pressed) {
                            // Because of &=, pressed never comes back within the same gesture;
                            // with a touchSlop of 30 px (10 dp at density 3), a 31 px drift clears
                            // it for good.
                            pressed &= Math.abs(ev.getRawX() - downX) <= touchSlop;
                            pressed &= Math.abs(ev.getRawY() - downY) <= touchSlop;
                        }
                        
                        if (pressedView != null) {
                            pressedView.setPressed(pressed);
                        }
                        // Returning true while the touch is still a tap keeps the scroll view from
                        // handling the move; once the slop is exceeded, returning false lets it
                        // scroll.
                        return pressed;

                    case MotionEvent.ACTION_UP:
                        if (pressed && itemListener != null) {
                            // The target is chosen from the release point, not from pressedView,
                            // though both lie within the slop of the press.
                            if (contentRect.contains(x, y)) {
                                if (!opened) {
                                    itemListener.onContentClick(item);
                                }
                            } else if (deleteRect.contains(x, y)) {
                                itemListener.onDelete(item);
                            }
                        }
                        // falls through to reset the pressed state
                    case MotionEvent.ACTION_CANCEL:
                    // Returning false lets the scroll view also see the up or cancel event and
                    // finish its own gesture.
                    resetPressed();
                        return false;
                }

                return false;
            }
        });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing the listener limits this to the first layout, when the delete button's
                // width is known; open posts its work, so refreshMargin runs before the scroll.
                removeOnLayoutChangeListener(this);
                open(true);
                refreshMargin();
            }
        });
    }

    private void resetPressed() {
        if (pressedView != null) {
            pressedView.setPressed(false);
            pressedView = null;
        }
    }

    private void refreshMargin() {
        // isShown is false when the button or any ancestor is hidden, and then the margin is 0.
        setMargin(deleteButton.isShown() ? deleteButton.getWidth() : 0);
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int _margin) {
        if (margin != _margin) {
            margin = _margin;
            LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
            // Only the params object changes here; the new margin shows on the next layout pass.
            lp.leftMargin = margin;
        }
    }

    public void setItem(I _item) {
		item = _item;
    }

    public void setItemListener(IL _itemListener) {
        itemListener = _itemListener;
    }

    public void close(boolean immediately) {
        // Posting runs this after messages already queued, and scrollToStart then posts the scroll
        // itself, so the scroll happens two queue turns later.
        post(new Runnable() {
            @Override
            public void run() {
                // Any pressed highlight is dropped so that a row moved in code doesn't keep a
                // stale pressed state.
                opened = true;
                scrollView.scrollToStart(immediately);
                resetPressed();
            }
        });
    }

    public void open(boolean immediately) {
        post(new Runnable() {
            @Override
            public void run() {
                opened = false;
                scrollView.scrollToEnd(immediately);
                resetPressed();
            }
        });
    }
}
