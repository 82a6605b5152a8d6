/*
 * Null, empty and whitespace-only strings count as blank, and isNotBlank is the exact negation.
 */
package com.dormevio.zhiyue.android.utils;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
