/*
 * Forwards app notices to the Weex page as global events, and reads JSON strings with an
 * empty-string fallback. Each event method puts its text under "key" in a map. The version update
 * method also adds "extras". Each fires the map through the shared WXSDKInstance held in
 * GlobalVars. When no instance is set, the event is dropped silently.
 */
package com.solmera.app.util;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.pushmsg.PushMessageHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
    public static void unreadMessage(){
        PushMessageHelper pushMessageHelper = new PushMessageHelper(WXEnvironment.getApplication().getApplicationContext());
        // The count is sent as a string, so a count of 3 arrives on the page as "3".
        int count = pushMessageHelper.unreadCount();
        Map<String, Object> params = new HashMap<>();
        params.put("key", String.valueOf(count));
        // Guards against the period before a Weex instance is registered in GlobalVars.
        if(GlobalVars.sharedInstance().wxsdkInstance!=null){
            GlobalVars.sharedInstance().wxsdkInstance.fireGlobalEventCallback("UnreadMessage",params);
        }
    }

    public static void userDefineMessage(final String str){
        Map<String, Object> params = new HashMap<>();
        params.put("key",str);
        WXLogUtils.d("自定义消息内容：" + str);
        WXLogUtils.d("自定义消息内容：" + params);
        if(GlobalVars.sharedInstance().wxsdkInstance!=null){
            GlobalVars.sharedInstance().wxsdkInstance.fireGlobalEventCallback("UserDefineMessage",params);
        }
    }

    public static void versionUpdatePush(final String str,final String strExtr){
        Map<String, Object> params = new HashMap<>();
        params.put("key",str);
        params.put("extras", strExtr);
        WXLogUtils.d("自定义消息内容：" + str);
        WXLogUtils.d("自定义消息内容：" + params);
        if(GlobalVars.sharedInstance().wxsdkInstance!=null){
            GlobalVars.sharedInstance().wxsdkInstance.fireGlobalEventCallback("VersionUpdatePush",params);
        }
    }

    /**
     * 取json对象中的某个字段，注意，如果没获取到，但也要返回"",不要返回null！！
     */
    public static String getJsonString(JSONObject object,String jsonKey){
        try{
            String retStr = "";
            if(object == null){
                retStr = "";
            }else{
                // getString throws JSONException when the key is absent, which the catch below
                // turns into "".
                retStr = object.getString(jsonKey);
                // A stored literal text "null" is treated the same as a missing value.
                if(retStr == null || retStr.equals("") || retStr.equals("null")){
                    retStr = "";
                }
            }
            return retStr;
        }catch (JSONException e){
            WXLogUtils.e(e.getMessage());
            return "";
        }
    }
}
