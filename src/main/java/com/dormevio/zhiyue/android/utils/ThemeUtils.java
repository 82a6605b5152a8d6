/*
 * Picks a platform Material theme without action bar from the stored theme number.
 */
package com.dormevio.zhiyue.android.utils;

public class ThemeUtils {

    /** Theme 0 is the light theme, any other the dark one. */
    public static int getThemeRes(int theme) {
        return theme == 0 ? android.R.style.Theme_Material_Light_NoActionBar : android.R.style.Theme_Material_NoActionBar;
    }
}
