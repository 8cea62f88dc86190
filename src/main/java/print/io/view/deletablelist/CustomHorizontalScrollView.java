/*
 * Scrolls a horizontal scroll view to its leftmost position or toward an x equal to its own width,
 * by posting one of four prebuilt Runnables to the view's message queue. scrollToStart and
 * scrollToEnd first cancel all four tasks so that only the newest request runs. Immediate requests
 * go to the front of the handler's queue when the view has a handler; smooth requests are posted
 * normally. HorizontalScrollView clamps scrollTo and smoothScrollTo targets to its scroll range,
 * so the width target lands at the furthest reachable position.
 */
package print.io.view.deletablelist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * <tt>HorizontalScrollView</tt> that scrolls to its start or its end, either smoothly or immediately.
 */
@SuppressLint({"ClickableViewAccessibility", "InlinedApi"})
public class CustomHorizontalScrollView extends HorizontalScrollView
{
    // Each task is created once per view, so removeCallbacks can cancel the exact instances that
    // were posted earlier.
    public Runnable
        smoothScrollToStartTask,
        scrollToStartTask,
        smoothScrollToEndTask,
        scrollToEndTask;

    public CustomHorizontalScrollView(Context context)
    {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.horizontalScrollViewStyle);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // No fading edges, so the content is drawn without a fade over its edges.
        setFadingEdgeLength(0);
        smoothScrollToStartTask = new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, 0);
            }
        };
        scrollToStartTask = new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        };

        smoothScrollToEndTask = new Runnable() {
            @Override
            public void run() {
                // getWidth is read when the task runs, not when it is posted, so a resize between
                // posting and running changes the target.
                smoothScrollTo(getWidth(), 0);
            }
        };
        scrollToEndTask = new Runnable() {
            @Override
            public void run() {
                scrollTo(getWidth(), 0);
            }
        };
    }

    /**
     * Cancels any pending scroll and scrolls to the start, unless already there.
     */
    public void scrollToStart(boolean immediately) {
        // Nothing happens when the scroll is already at 0; in that case a pending end scroll is
        // not cancelled and still runs.
        if (getScrollX() != 0) {
            synchronized (this) {
                // Cancelling every task before posting means that, of several quick calls, only
                // the last one scrolls.
                removeCallbacks(smoothScrollToStartTask);
                removeCallbacks(scrollToStartTask);
                removeCallbacks(smoothScrollToEndTask);
                removeCallbacks(scrollToEndTask);
                if (immediately) {
                    // getHandler is null while the view has no handler, so the task is queued with
                    // post instead and loses its front-of-queue priority.
                    if (getHandler() != null) {
                        getHandler().postAtFrontOfQueue(scrollToStartTask);
                    } else {
                        post(scrollToStartTask);
                    }
                } else {
                    post(smoothScrollToStartTask);
                }
            }
        }

    }

    /**
     * Cancels any pending scroll and scrolls to the end, unless already there.
     */
    public void scrollToEnd(boolean immediately) {
        // Same cancel-then-post steps as scrollToStart, compared against the width target that the
        // end tasks use.
        if (getScrollX() != getWidth()) {
            removeCallbacks(smoothScrollToStartTask);
            removeCallbacks(scrollToStartTask);
            removeCallbacks(smoothScrollToEndTask);
            removeCallbacks(scrollToEndTask);

            if (immediately) {
                if (getHandler() != null) {
                    getHandler().postAtFrontOfQueue(scrollToEndTask);
                } else {
                    post(scrollToEndTask);
                }
            } else {
                post(smoothScrollToEndTask);
            }
        }
    }
}
