/*
 * Turns the stored font size index into a WebView text size.
 */
package com.dormevio.zhiyue.android.utils;

import android.webkit.WebSettings;

public class FontSizeMap {

    /** 0..4 are SMALLEST..LARGEST; anything else is NORMAL. */
    public static WebSettings.TextSize get(int size) {
        WebSettings.TextSize[] sizes = WebSettings.TextSize.values();
        // Indexes the enum's declared order, so the settings' default of 2 yields NORMAL.
        return size >= 0 && size < sizes.length ? sizes[size] : WebSettings.TextSize.NORMAL;
    }
}
