/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served): the activity's content view is
 * a SlidingMenu; setContentView fills its content frame and setBehindContentView its side panel, so
 * findViewById reaches both. Only the members the SDK calls.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    /**
     * Nothing checks that setBehindContentView ran; the library throws IllegalStateException after
     * onCreate when it did not.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = slidingMenu.getContent();
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        ViewGroup content = slidingMenu.getContent();
        content.removeAllViews();
        content.addView(view);
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public void setSlidingActionBarEnabled(boolean enabled) {
        // no action bar is moved by this stand-in
    }

    public void toggle() {
        slidingMenu.toggle(true);
    }

    public void showContent(boolean animate) {
        slidingMenu.showContent(animate);
    }
}
