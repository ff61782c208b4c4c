/*
 * Static helpers over one private SharedPreferences file named "shop", the connectivity service,
 * and MD5 hashing. Writes use commit, so the value is on disk when the call returns.
 */
package com.zalmevia.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Saved settings, network state and the MD5 sign of WeChat pay.
 */
public class Utils {
    private static final String SHARED_NAME = "shop";

    private static SharedPreferences shared(Context context) {
        return context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedBoolean(Context context, String key, boolean defValue) {
        return shared(context).getBoolean(key, defValue);
    }

    public static String getSharedString(Context context, String key) {
        // A missing key reads as "" rather than null.
        return shared(context).getString(key, "");
    }

    public static void putShared(Context context, String key, boolean value) {
        shared(context).edit().putBoolean(key, value).commit();
    }

    public static void putShared(Context context, String key, String value) {
        shared(context).edit().putString(key, value).commit();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network means there is no connection at all.
        return info != null && info.isConnected();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    // Upper-case hex MD5 of the UTF-8 text, as WeChat pay's sign takes it.
    public static String MD5encrypt(String text) {
        try {
            // Hashing the UTF-8 bytes makes the sign the same for Chinese text whatever the
            // device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a negative byte into 0–255, so -1 becomes "FF", and %02X keeps
                // the leading zero, so 10 becomes "0A"; the result is always 32 characters.
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is required on every Java platform, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
