package com.ixrovel.dev.android.moon.util;

import org.acra.ACRA;

public class ErrorReporter {

    /**
     * Sends the exception without crashing the app.
     */
    public static void report(Throwable throwable) {
        // Send exception to ACRA reporter
        ACRA.getErrorReporter().handleSilentException(throwable);
    }
}
