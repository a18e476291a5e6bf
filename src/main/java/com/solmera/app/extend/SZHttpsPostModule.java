/*
 * Sends JSON POST requests with OkHttp and routes each reply by the current reqType. The posinfo
 * path posts the merchant request. When the reply has code "0" and needReUpload "1", it calls
 * getMerchantPubkey(true) and then uploads the key to pubkeyUrl, reusing the headers and the
 * device and token map that posinfo saved. doPost builds a throwaway instance for generic
 * requests, which are answered through PayReqCallback. Replies arrive on OkHttp's background
 * thread, so dealSuccess and dealFailed run there, and reqType, headers and the pubkey fields are
 * instance state shared by consecutive calls.
 */
package com.solmera.app.extend;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.WXApplication;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.PayReq;
import com.solmera.app.paySDK.PayReqCallback;
import com.solmera.app.util.PreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class SZHttpsPostModule extends WXModule {
    public PayReqCallback payReqCallback;
    public JSCallback posinfoCallback;
    /**
     * Read when a reply arrives, not when the request is sent, so a later call that changes it
     * also changes how an earlier pending reply is handled.
     */
    public REQ_TYPE reqType;
    public JSONObject headers = null;
    /**
     * pubkeyUrlStr and pubkeyMap are filled by posinfo; uploadMerchantPubkey writes into
     * pubkeyMap, so posinfo must run first.
     */
    public String pubkeyUrlStr = null;
    public Map<String, String> pubkeyMap = null;

    /**
     * 获取商户pos信息
     * @param options {
     *                    url,       //请求地址
     *                    body       //post数据内容
     *                    token      //上传商户公钥时使用
     *                    headers    //请求头
     *                    pubkeyUrl  //上传商户公钥地址
     *                }
     */
    @JSMethod(uiThread = false)
    public void posinfo(Map options, JSCallback callback) {
        // Set before the request is enqueued so that its reply takes the POSINFO branch.
        reqType = REQ_TYPE.REQ_TYPE_POSINFO;
        posinfoCallback = callback;
        String urlStr = (String) options.get("url");
        String body = (String) options.get("body");
        String token = (String) options.get("token");
        String uuid = GlobalVars.getUUID();

        headers = (JSONObject) options.get("headers");
        pubkeyUrlStr = (String) options.get("pubkeyUrl");
        // A fresh map for each posinfo call; the same uuid fills both device_id and merchantInput,
        // and "key" is added only at upload time.
        pubkeyMap = new HashMap<String, String>();
        pubkeyMap.put("device_id", uuid);
        pubkeyMap.put("merchantInput", uuid);
        pubkeyMap.put("token", token);
        postWithUrlString(urlStr, body, headers);
    }

    public void uploadMerchantPubkey() {
        // Switching here means this upload's own reply is handled by the PUBKEY case.
        reqType = REQ_TYPE.REQ_TYPE_PUBKEY;
        String pubkey = GlobalVars.getMerchantPubkey(false);
        pubkeyMap.put("key", pubkey);
        org.json.JSONObject obj = new org.json.JSONObject(pubkeyMap);

        postWithUrlString(pubkeyUrlStr, obj.toString(), headers);
    }

    public void dealSuccess(String resp) {
        // If the body is not JSON or a field is missing, the catch keeps these defaults; for
        // example, a reply holding only code "0" leaves needReUpload "0", so posinfo succeeds
        // without a key upload.
        String code = "-1";
        String needReUpload = "0";
        org.json.JSONObject jsonDic = null;
        try {
            jsonDic = new org.json.JSONObject(resp);
            code = jsonDic.getString("code");
            needReUpload = jsonDic.getString("needReUpload");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (reqType) {
            case REQ_TYPE_POSINFO:
                if ("0".equals(code)) {
                    WXLogUtils.e("needReUpload: %ld", needReUpload);
                    // The upload is enqueued before the posinfo result is cached and answered, and
                    // the JS callback does not wait for it.
                    if ("1".equals(needReUpload)) {
                        GlobalVars.getMerchantPubkey(true);
                        uploadMerchantPubkey();
                    }
                    GlobalVars.sharedInstance().setSharedString(GlobalVars.POS_INFO_RESULT, resp);
                    // optString does not throw when outMerchantId is absent, unlike the getString
                    // calls above.
                    PreferenceUtils.setPrefString(WXApplication.getContext(), "outMerchantId", jsonDic.optString("outMerchantId"));
                    answerPosinfo("success", resp);
                } else {
                    WXLogUtils.e("posinfo请求失败,%@", resp);
                    answerPosinfo("failed", resp);
                }
                break;
            case REQ_TYPE_PUBKEY:
                if ("0".equals(code)) {
                    WXLogUtils.d("上传商户公钥成功");
                } else {
                    WXLogUtils.e("posinfo请求失败,%@", resp);
                }
                break;
            case REQ_TYPE_Callback://通用请求处理
                if (payReqCallback != null) {
                    // jsonDic is null here when the body could not be parsed as JSON.
                    payReqCallback.onSuccess(jsonDic);
                }
                break;
        }
    }

    public void dealFailed(String errorMsg) {
        // A generic caller's onFailure gets null; only posinfo's caller gets errorMsg.
        switch (reqType) {
            case REQ_TYPE_POSINFO:
                WXLogUtils.e("posinfo请求失败");
                answerPosinfo("failed", errorMsg);
                break;
            case REQ_TYPE_PUBKEY:
                WXLogUtils.e("上传商户公钥失败");
                break;
            case REQ_TYPE_Callback:
                if (payReqCallback != null) {
                    payReqCallback.onFailure(null);
                }
                break;
        }
    }

    /**
     * Does nothing when no JS callback was stored, as in instances created by doPost.
     */
    private void answerPosinfo(String result, String data) {
        if (posinfoCallback != null) {
            posinfoCallback.invoke(GlobalVars.callbackData(result, data));
        }
    }

    /**
     * Builds a new client for each call with 120-second connect, write and read timeouts; headers
     * must be non-null, because every entry is iterated.
     */
    public void postWithUrlString(String url, String postStr, JSONObject headers) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();

        RequestBody body = RequestBody.create(PayReq.JSON, postStr);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(body);

        Iterator<Map.Entry<String, Object>> it = headers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            // Each header value is cast to String, so a non-string value throws ClassCastException
            // before the request is sent.
            builder.addHeader(entry.getKey(), (String) entry.getValue());
        }

        Request request = builder.build();
        final Call call = okHttpClient.newCall(request);
        // Asynchronous: this returns at once, and one of the two handlers below runs later on an
        // OkHttp thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                WXLogUtils.e(e.getMessage());
                dealFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WXLogUtils.d("我是异步线程, 线程Id为:" + Thread.currentThread().getId());
                // The body can be read only once; replies with any HTTP status, errors included,
                // go to dealSuccess, which decides by the JSON code field.
                String json = response.body().string();
                WXLogUtils.d("请求响应报文：" + json);
                dealSuccess(json);
            }
        });
    }

    /**
     * 通用post请求
     */
    public static void doPost(String url, String postStr, JSONObject headers, PayReqCallback payReqCallback) {
        // Each generic request gets its own instance, so its reqType and callback never mix with
        // the posinfo state of a Weex-managed module.
        SZHttpsPostModule szHttpsPostModule = new SZHttpsPostModule();
        szHttpsPostModule.payReqCallback = payReqCallback;
        szHttpsPostModule.reqType = REQ_TYPE.REQ_TYPE_Callback;
        szHttpsPostModule.postWithUrlString(url, postStr, headers);
    }
}
