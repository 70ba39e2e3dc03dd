// Stand-in for xUtils (com.lidroid.xutils): debug/error logging to android.util.Log, tagged with the prefix and the calling class.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static String customTagPrefix = "";
    /** Switch for info logging; the app turns it off and logs no info lines. */
    public static boolean allowI = true;

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(tag(), String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(tag(), String.valueOf(msg));
    }

    private static String tag() {
        // [0] getStackTrace, [1] tag, [2] d/e, [3] the caller
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String caller = trace.length > 3 ? trace[3].getClassName() : "";
        caller = caller.substring(caller.lastIndexOf('.') + 1);
        return TextUtils.isEmpty(customTagPrefix) ? caller : customTagPrefix + ":" + caller;
    }
}
