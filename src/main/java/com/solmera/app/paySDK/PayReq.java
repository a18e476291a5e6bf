/*
 * Sends payment requests to the back end and reports each outcome through a PayReqCallback. The
 * four public methods differ only in how they build the body, and all of them hand off to post,
 * which enqueues one asynchronous call on a shared client. The callback runs on the OkHttp worker
 * thread, so a caller must switch threads itself before it touches UI.
 */
package com.solmera.app.paySDK;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付接口请求。异步 POST JSON；应答 resCode 为 "0" 时回调 onSuccess，其他应答回调 onFailure(应答)，
 * 无应答或应答不是 JSON 时回调 onFailure(null)。
 */
public class PayReq {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves every request, so connections are pooled, and each phase may wait up to 60
     * s before the call fails.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /** 获取收款码 */
    public static void fetchPayCodeReq(String url, JSONObject data, JSONObject encryptParams, PayReqCallback callback) throws JSONException {
        // put changes encryptParams itself and returns it, so the body is encryptParams with data
        // nested under "data", e.g. {"cooperator":"M1","data":{"srcAmt":"1.00"}}.
        post(url, encryptParams.put("data", data).toString(), callback);
    }

    /** 扫码收款（反扫） */
    public static void sendPayReverseReqNew(String url, JSONObject data, JSONObject encryptParams, PayReqCallback callback) throws JSONException {
        post(url, encryptParams.put("data", data).toString(), callback);
    }

    /** 查询交易结果 */
    public static void queryPayResultNew(String url, JSONObject data, PayReqCallback callback) {
        // The data object is sent as it is, without being wrapped in encryption parameters.
        post(url, data.toString(), callback);
    }

    /** 退款 */
    public static void payRefund(String url, com.alibaba.fastjson.JSONObject data, PayReqCallback callback) {
        // Takes a fastjson object, unlike the other methods, and serialises it with fastjson.
        post(url, data.toJSONString(), callback);
    }

    private static void post(String url, String body, final PayReqCallback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Connection failures and timeouts reach the caller as onFailure(null), so they
                // cannot be told apart from a reply that is not JSON.
                callback.onFailure(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject reply;
                try {
                    // Reads the whole body; a body such as "<html>busy</html>" throws
                    // JSONException and ends in onFailure(null).
                    reply = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    callback.onFailure(null);
                    return;
                }
                // optString gives "" when resCode is missing, so a reply without it counts as a
                // failure; {"resCode":"1"} goes to onFailure with the whole reply.
                if ("0".equals(reply.optString("resCode"))) {
                    callback.onSuccess(reply);
                } else {
                    callback.onFailure(reply);
                }
            }
        });
    }
}
