/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served): a frame holding the
 * screen's content and a side panel ("behind" view) that toggle() shows or hides over it, on the left
 * (mode LEFT) or the right (mode RIGHT), leaving behindOffset pixels of the content uncovered.
 * Only the members the SDK calls; no drag gestures (touch modes are kept but not acted on).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout content;
    private final FrameLayout menu;
    private final View shade;
    private int mode = LEFT;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shade = new View(context);
        shade.setBackgroundColor(Color.argb(96, 0, 0, 0));
        shade.setVisibility(GONE);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent(false);
            }
        });
        addView(shade, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        menu = new FrameLayout(context);
        menu.setClickable(true);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getContent() {
        return content;
    }

    public void setMenu(View view) {
        menu.removeAllViews();
        menu.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        layoutMenu();
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutMenu();
    }

    /**
     * The touch modes are only stored. Unlike the library, this stub has no drag gestures for them
     * to govern.
     */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        touchModeBehind = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled) {
            showContent(false);
        }
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == VISIBLE;
    }

    /**
     * The animate flag is ignored, and the panel appears at once. The library slides it in when
     * asked to animate.
     */
    public void showMenu(boolean animate) {
        if (slidingEnabled) {
            layoutMenu();
            shade.setVisibility(VISIBLE);
            menu.setVisibility(VISIBLE);
        }
    }

    public void showContent(boolean animate) {
        menu.setVisibility(GONE);
        shade.setVisibility(GONE);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private void layoutMenu() {
        LayoutParams params = (LayoutParams) menu.getLayoutParams();
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        params.leftMargin = mode == RIGHT ? behindOffset : 0;
        params.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menu.setLayoutParams(params);
    }
}
