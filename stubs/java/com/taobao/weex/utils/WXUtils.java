/* Stand-in for the Weex engine (not served): its thread helper. */
package com.taobao.weex.utils;

import android.os.Looper;

public class WXUtils {
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
