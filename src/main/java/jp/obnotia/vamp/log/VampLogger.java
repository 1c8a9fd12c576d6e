/*
 * Writes SDK log lines under one fixed tag. Each message is prefixed with the simple class name,
 * method and line of the code that called error or warn. Levels below minLevel are dropped, and a
 * null message prints as "(null)".
 */
package jp.obnotia.vamp.log;

import android.util.Log;

/**
 * SDK内ロガー
 */
public final class VampLogger {
    private final static String TAG = "VAMPSDK";
    private static boolean enabled;
    /**
     * With INFO as the floor, both error and warn pass isLoggable.
     */
    private static int minLevel = Log.INFO;

    private static String callerTag() {
        final StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        final String className = ste.getClassName();
        return "[" + className.substring(className.lastIndexOf(".") + 1) + "#"
                + ste.getMethodName() + ":" + ste.getLineNumber() + "] ";
    }

    private static String nullToPlaceholder(final String message) {
        if (message == null) {
            return "(null)";
        }
        else {
            return message;
        }
    }

    private static boolean isLoggable(final int logLevel) {
        return logLevel >= minLevel;
    }


    public static void error(final String message, final Throwable e) {
        if (isLoggable(Log.ERROR)) {
            Log.e(TAG, callerTag() + nullToPlaceholder(message), e);
        }
    }

    public static void warn(final String message, final Throwable e) {
        if (isLoggable(Log.WARN)) {
            Log.w(TAG, callerTag() + nullToPlaceholder(message), e);
        }
    }
}
