/*
 * Exposes to Weex JavaScript a status-bar style call that only logs the requested style and
 * reports success; nothing is applied to the window.
 */
package com.solmera.app.extend;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.paySDK.GlobalVars;

import java.util.Map;

public class SZDeviceModule extends WXModule {


    /**
     * 记录状态栏样式并回调成功
     *
     * @param style    状态栏样式
     */
    @JSMethod(uiThread = false)
    public void updateStatusBarStyle(String style, JSCallback callback) {
        WXLogUtils.d("updateStatusBarStyle style: " + style);
        Map<String, String> data;
        data = GlobalVars.callbackData("success", "");
        // Invoked on every call, whatever style is passed, including null.
        callback.invoke(data);
    }

}
