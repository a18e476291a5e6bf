/*
 * Stores incoming push notifications and passes other push kinds through to AppUtil.
 * saveNotifications keeps a message only if its text contains lotno and the logged-in account has
 * not switched messages off; it then saves it as a one-element JSON array and calls
 * AppUtil.unreadMessage.
 */
package roadside;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.pushmsg.PushMessageHelper;
import com.solmera.app.util.AppUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    public static void saveNotifications(String msg) {
        // A plain substring test, so lotno anywhere in the text passes, even inside a value.
        if(msg.indexOf("lotno") == -1){
            //不含 lotno 字段，不保存
            WXLogUtils.e("通知消息格式不对，不保存");
        }else {
            String account = GlobalVars.sharedInstance().getSharedString("LoginUserAccount", "");
            // The switch is stored per account and defaults to "1", so saving stays on unless it
            // was set to "0".
            String messageSwitchFlag = GlobalVars.sharedInstance().getSharedString("MessageSwitchFlag_" + account, "1");
            if (messageSwitchFlag.equals("0")) {
                //关闭了消息，不保存
                WXLogUtils.e("用户关闭消息提醒，不保存");
            }else {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String myKey = keys.next();
                        // Rewrites each value as a string, e.g. the number 5 becomes "5".
                        jsonObject.put(myKey, ""+jsonObject.optString(myKey));
                    }
                    JSONArray array = new JSONArray();
                    array.put(jsonObject);

                    PushMessageHelper mPushMessageHelper = new PushMessageHelper(WXEnvironment.getApplication().getApplicationContext());
                    mPushMessageHelper.save(array);

                    AppUtil.unreadMessage();

                } catch (JSONException e) {
                    // Malformed JSON is only logged, so nothing is saved and unreadMessage is not
                    // called.
                    e.printStackTrace();
                }
            }
        }
    }

    public static void sendUserDefineMessage(String msg) {
        AppUtil.userDefineMessage(msg);
    }

    public static void sendVersionUpdatePush(String msg, String extras) {
        AppUtil.versionUpdatePush(msg, extras);
    }

}
