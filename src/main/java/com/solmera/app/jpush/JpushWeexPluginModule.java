/*
 * Bridges Weex JavaScript to JPush tag and alias setting; syncRet and asyncRet echo their argument
 * back, either as a return value or through the callback. Each JPush call gets a sequence number
 * built from the current time. The callbacks passed to the tag and alias methods are never
 * invoked.
 */
package com.solmera.app.jpush;

import cn.jpush.android.api.JPushInterface;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;

public class JpushWeexPluginModule extends WXModule {

    @JSMethod
    public String syncRet(String stg){
        return stg;
    }
    @JSMethod
    public void asyncRet(String stg, JSCallback jsCallback){
        jsCallback.invoke(stg);
    }

    @JSMethod
    public void setTag(String tag, JSCallback jsCallback) {
        int sequence = getSequence();

        WXLogUtils.d("添加标签1: " + tag);
        HashSet<String> tags = new HashSet<String>();
        tags.add(tag);
        JPushInterface.setTags(WXEnvironment.getApplication().getApplicationContext(), sequence, tags);
    }

    @JSMethod
    public void setTags(JSONArray data, JSCallback jsCallback) {
        int sequence = getSequence();
        WXLogUtils.d("添加标签2: " + sequence);
        HashSet<String> tags = new HashSet<String>();
        // An entry that getString rejects is logged and skipped, and the remaining tags are still
        // sent.
        for (int i = 0; i < data.length(); ++i) {
            try {
                tags.add(data.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JPushInterface.setTags(WXEnvironment.getApplication().getApplicationContext(), sequence, tags);
    }

    @JSMethod
    public void setAlias(String data, JSCallback jsCallback) {
        int sequence = getSequence();
        WXLogUtils.d("设置别名: " + data);

        JPushInterface.setAlias(WXEnvironment.getApplication().getApplicationContext(), sequence, data);
    }

    private int getSequence() {
        // Ten digits from month to second peak at 1231235959, below Integer.MAX_VALUE 2147483647,
        // so parsing cannot overflow; leading zeros are dropped, and calls within the same second
        // share a number.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
        String date = sdf.format(new Date());
        int sequence = Integer.valueOf(date).intValue();
        return sequence;
    }
}
