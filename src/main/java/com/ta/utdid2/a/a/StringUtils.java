package com.ta.utdid2.a.a;

/**
 * String helpers of the settings cache.
 */
public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
