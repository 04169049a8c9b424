/*
 * Logs an exception with its stack trace under the LogUtils tag.
 */
package app.core.util;

import android.util.Log;

public class LogUtils {

    public static void logException(Exception ex) {
        Log.e("LogUtils", String.valueOf(ex.getMessage()), ex);
    }
}
