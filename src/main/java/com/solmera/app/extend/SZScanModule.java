/*
 * Opens the native scanner activity for Weex JavaScript and returns the scanned content to the JS
 * callback held in callback_g. Results arrive either as an EventBus ScanResult, which the module
 * listens for only while a scan is pending, or through a direct call to scanGetContent. callback_g
 * holds the most recent callback from openScanner or showQRCode, so each result goes to whichever
 * was stored last.
 */
package com.solmera.app.extend;

import android.content.Intent;
import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.eventBean.ScanResult;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.SZScanActivity;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SZScanModule extends WXModule {
    public static String TAG = "SZPayModule";
    public JSCallback callback_g;

    public SZScanModule() {
        callback_g = null;
    }

    /**
     * 打开扫码界面
     */
    @JSMethod
    public void openScanner(JSCallback callback){
        GlobalVars.isUIThread("openScanner");
        callback_g = callback;
        // EventBus throws if the same object is registered twice, so repeated openScanner calls
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = new Intent(mWXSDKInstance.getContext(), SZScanActivity.class);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 扫码结果
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ScanResult result) {
        Log.i(TAG, result.toString());
        String qrcode = result.getContent();
        Map<String, String> jsData = GlobalVars.callbackData("success", qrcode);
        // Runs on a background thread; unregistering after the first result means each openScanner
        // call is answered once and the next call registers again.
        callback_g.invoke(jsData);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 原生扫码结果
     */
    public void scanGetContent(String scanContent) {
        try {
            WXLogUtils.i(TAG, "scanContent: " + scanContent);
            Map<String, String> data;
            data = GlobalVars.callbackData("success", scanContent);
            callback_g.invoke(data);
        } catch (Exception e) {
            WXLogUtils.e(e.getMessage());
            Map<String, String> data;
            // A fixed failure message is sent when invoking the success callback throws.
            data = GlobalVars.callbackData("failed", "\u626b\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            callback_g.invoke(data);
        }

    }

    @JSMethod(uiThread = true)
    public void showQRCode(Map options, JSCallback callback) {
        GlobalVars.isUIThread("showQRCode");
        callback_g = callback;

    }
}
