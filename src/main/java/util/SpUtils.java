/*
 * Thin typed wrappers over DeviceHelper's preferences. Reads fall back to an empty string, to
 * zero, or to the caller's default, and writes commit with apply.
 */
package util;

import android.content.Context;

import app.common.DeviceHelper;

/**
 * The attribution SDK's keys live in the SDK's shared preferences (DeviceHelper).
 */
public class SpUtils {
    public static String getString(Context ctx, String key) {
        // A missing key and a stored empty string read the same.
        return DeviceHelper.getPreferences(ctx).getString(key, "");
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return DeviceHelper.getPreferences(ctx).getBoolean(key, def);
    }

    public static long getLong(Context ctx, String key) {
        return DeviceHelper.getPreferences(ctx).getLong(key, 0);
    }

    public static void putString(Context ctx, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // reporting no failure.
        DeviceHelper.getPreferences(ctx).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        DeviceHelper.getPreferences(ctx).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context ctx, String key, long value) {
        DeviceHelper.getPreferences(ctx).edit().putLong(key, value).apply();
    }
}
