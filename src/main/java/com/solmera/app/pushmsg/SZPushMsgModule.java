/*
 * Exposes the push message store to Weex JavaScript: each method builds a new PushMessageHelper on
 * the application context, runs one operation and answers once through the callback with
 * GlobalVars.callbackData and the status "success". uiThread=false keeps the database work off the
 * UI thread.
 */
package com.solmera.app.pushmsg;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.paySDK.GlobalVars;

import org.json.JSONArray;

import java.util.Map;

public class SZPushMsgModule extends WXModule {
    private static String TAG = "PushMsgModule";
    private static JSCallback callback_g = null;

    @JSMethod(uiThread=false)
    public void getList(Map opetions, JSCallback callback) {


        // Both values are cast to Integer, so options must carry page and pageSize as integers.
        int page = (Integer)opetions.get("page");
        int pageSize = (Integer)opetions.get("pageSize");

        PushMessageHelper helper = new PushMessageHelper(WXEnvironment.getApplication().getApplicationContext());
        JSONArray data = helper.query(page, pageSize);

        Map<String, String> jsData = GlobalVars.callbackData("success", data.toString());
        callback.invoke(jsData);
    }

    @JSMethod(uiThread=false)
    public void setRead(String id, JSCallback callback) {


        PushMessageHelper helper = new PushMessageHelper(WXEnvironment.getApplication().getApplicationContext());
        // Success is reported whatever updateIsread returns.
        helper.updateIsread(id,"1");

        Map<String, String> jsData = GlobalVars.callbackData("success", "");
        callback.invoke(jsData);
    }

    @JSMethod(uiThread=false)
    public void unreadCount(String id, JSCallback callback) {


        PushMessageHelper helper = new PushMessageHelper(WXEnvironment.getApplication().getApplicationContext());
        int cout = helper.unreadCount();

        // The count covers every unread message and is sent back as a decimal string.
        Map<String, String> jsData = GlobalVars.callbackData("success", cout + "");
        callback.invoke(jsData);
    }


}
