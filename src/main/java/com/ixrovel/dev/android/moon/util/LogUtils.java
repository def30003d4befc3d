/*
 * Builds prefixed log tags capped in length, and offers debug and error helpers that log under a
 * fixed tag after checking Log.isLoggable. Messages go through String.format only when arguments
 * are given.
 */
package com.ixrovel.dev.android.moon.util;

import android.os.Bundle;
import android.util.Log;

/**
 * Helper methods for logging.
 */
public class LogUtils {

    /**
     * LOG_PREFIX is a compile-time constant, so this forward reference is already initialized and
     * yields 4.
     */
    private static final int LOG_PREFIX_LENGTH = LogUtils.LOG_PREFIX.length();

    static final int LOGGING_MAX_LOG_TAG_LENGTH = 30;

    /**
     * Prefix used for all the logs.
     */
    public static final String LOG_PREFIX = "sky_";

    public static String tag(String sub) {
        // Subtags longer than 26 characters are cut to 25. A cut tag is therefore 29 characters in
        // total, one under the cap.
        if (sub.length() > LOGGING_MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + sub.substring(0, LOGGING_MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + sub;
    }

    public static String tagFor(@SuppressWarnings("rawtypes") Class clas) {
        return tag(clas.getSimpleName());
    }

    public static void debug(String format, Object... args) {  // No tag!
        if (Log.isLoggable("skywatch.moon", Log.DEBUG)) {
            // With no arguments, the format string is logged as is, so a stray % in it cannot
            // throw.
            String msg = args.length == 0 ? format : String.format(format, args);
            Log.d("skywatch.moon", msg);
        }
    }

    public static void debug(String tag, String format, Object... args) {
        if (Log.isLoggable("skywatch.moon", Log.DEBUG)) {
            String msg = args.length == 0 ? format : String.format(format, args);
            // The given tag is appended to the fixed tag, but loggability is checked only for the
            // fixed tag.
            Log.d("skywatch.moon" + "/" + tag, msg);
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (Log.isLoggable("skywatch.moon", Log.ERROR)) {
            String msg = args.length == 0 ? format : String.format(format, args);
            Log.e("skywatch.moon" + "/" + tag, msg);
        }
    }

    public static void logBundle(String tag, Bundle bundle) {
        for (String key : bundle.keySet()) {
            // Each entry is logged at debug level, so nothing is printed unless debug logging is
            // enabled.
            debug(tag, "%s > %s", key, bundle.get(key));
        }
    }

}
