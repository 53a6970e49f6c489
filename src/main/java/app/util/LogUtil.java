/*
 * Writes log messages under the fixed tag "MSL". Each message is prefixed with the simple class
 * name, line number and method name of the code that called the log method.
 */
package app.util;

import android.util.Log;

/**
 * This Utils used to log  debug
 * ------------------------------------------------------------
 */

public class LogUtil {
    public static void logDebugTagged(String tag, String s) {
        String dbgInfo = formatLog(s);
        Log.d("MSL", dbgInfo);
    }

    public static void logDebug(String s) {
        String dbgInfo = formatLog(s);
        Log.d("MSL", dbgInfo);
    }

    public static void logError(String s) {
        String dbgInfo = formatLog(s);
        Log.e("MSL", dbgInfo);
    }
    public static void logInfo(String s) {
        String dbgInfo = formatLog(s);
        Log.i("MSL", dbgInfo);
    }

    public static void logWarn(String s) {
        String dbgInfo = formatLog(s);
        Log.w("MSL", dbgInfo);
    }

    public static String formatLog(String txt) {
        // Frame 0 is formatLog and frame 1 is the log method, so frame 2 is its caller; calling
        // formatLog directly therefore reports the caller's caller.
        final StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
        final StackTraceElement elm = stackTraceElements[2];
        String s = elm.getClassName();
        String t = s.substring(s.lastIndexOf(".") + 1);
        // Produces text such as "MainActivity.[42].onCreate(): ready".
        return t + ".[" + elm.getLineNumber() + "]." + elm.getMethodName() + "(): " + txt;
    }
}
