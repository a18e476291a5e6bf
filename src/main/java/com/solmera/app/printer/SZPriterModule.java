/*
 * Weex module that lets JavaScript print a parking ticket: parkingTicket takes the array under the
 * options key "data" and passes it to PrinterHelper.printTicket when POSEnv.isSunmiPOS reports
 * true.
 */
package com.solmera.app.printer;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.paySDK.POSEnv;

import java.util.Map;

public class SZPriterModule extends WXModule {
    private static String TAG = "SZPriterModule";
    private static JSCallback callback_g = null;

    @JSMethod(uiThread = false)
    public void parkingTicket(Map options, JSCallback callback) {
        callback_g = callback;
        // The cast needs options "data" to be a fastjson JSONArray of item objects.
        JSONArray data = (JSONArray)options.get("data");

        try {
            if (POSEnv.isSunmiPOS(mWXSDKInstance.getContext())) {

                PrinterHelper.printTicket(data);

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



    }


}
