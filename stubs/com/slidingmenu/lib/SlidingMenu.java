package com.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu, not served by a registry):
 * the menu view lies over the activity's content, hidden until toggled.
 */
public class SlidingMenu {
    private final Activity activity;
    private View menu;

    public SlidingMenu(Activity activity) {
        this.activity = activity;
    }

    public void setMenu(View view) {
        menu = view;
        view.setVisibility(View.GONE);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        // Shows or hides instantly; the library's toggle slides the content aside, animated.
        menu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
    }
}
