/* Stand-in for the Weex engine (not served): its threads. UI work goes to the main looper; the
 * other module calls run on one JS thread with a Looper of its own, as in Weex. */
package com.taobao.weex;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private Handler jsHandler;

    public static WXSDKManager getInstance() {
        return instance;
    }

    synchronized void startJSThread() {
        if (jsHandler == null || !jsHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("WeexJSBridgeThread");
            thread.start();
            jsHandler = new Handler(thread.getLooper());
        }
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public synchronized void postOnJSThread(Runnable runnable) {
        jsHandler.post(runnable);
    }
}
