/*
 * Exposes payment operations to Weex JavaScript: QR scan payment, showing a merchant payment code,
 * cash reporting, bank-card payment through ShengPayUtil, and refunds. The request methods copy
 * the caller's fastjson maps into org.json objects and add ids such as the merchant and device id.
 * They send these through PayReq or SZHttpsPostModule and answer with a map built by
 * GlobalVars.callbackData. After an accepted scan payment or code generation, an
 * SZQueryReceiptResult polls the trade until it settles. GlobalVars.lastScanPayBizOrderNumber is
 * shared with those pollers: writing a new value makes any older poller stop at its next tick.
 */
package com.solmera.app.paySDK;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.WXApplication;
import com.solmera.app.eventBean.ScanResult;
import com.solmera.app.extend.SZHttpsPostModule;
import com.solmera.app.paySDK.bankCardPay.sunmi.ShengPayAction;
import com.solmera.app.paySDK.bankCardPay.sunmi.ShengPayUtil;
import com.solmera.app.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weex module that bridges JS calls to the payment flows. callback_g holds the callback of the
 * most recent call on this module, for the scan result; each request's reply goes to the callback
 * of the call that sent it.
 */
public class SZPayModule extends WXModule {
    public static String TAG = "SZPayModule";
    public JSCallback callback_g = null;
    public String posInfoJsonStr = null;

    public SZPayModule() {
        // Read once when the module is built, with "" as the fallback; generateQRCode treats an
        // empty value as not logged in, so a value stored later is not seen by this instance.
        this.posInfoJsonStr = GlobalVars.sharedInstance().getSharedString(GlobalVars.POS_INFO_RESULT, "");
    }

    // 获取uuid
    @JSMethod(uiThread = false)
    public void getUUID(Map obj, JSCallback callback) {
        // obj is only logged, so a null obj throws before any reply is sent.
        WXLogUtils.d(obj.toString());
        WXLogUtils.d("enter getUUID");
        String uuid = GlobalVars.getUUID();
        Map<String, String> jsData = GlobalVars.callbackData("success", uuid);
        callback.invoke(jsData);
    }

    // ===============================扫码收款业务=================================

    //2)扫码收款，成功后轮询交易结果
    @JSMethod(uiThread = false)
    public void scanTrade(Map obj, JSCallback callback) {
        GlobalVars.isUIThread("scanTrade");

        // Kept for onMessageEvent, which answers with the scanned code; the payment reply itself
        // goes to callback.
        callback_g = callback;

        // EventBus throws if the same subscriber registers twice, so repeated scanTrade calls
        // check first; onMessageEvent unregisters after one event.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {

            WXLogUtils.i(TAG, "scanTrade params: " + obj.toString());

            String payUrl = (String) obj.get("payUrl");
            final String payQueryUrl = (String) obj.get("payQueryUrl");

            // Weex hands nested objects over as fastjson JSONObjects, which are reparsed into
            // org.json through their text. A missing data or encryptParams entry throws here, the
            // final catch only logs, and the caller gets no reply.
            com.alibaba.fastjson.JSONObject dataJson = (com.alibaba.fastjson.JSONObject) obj.get("data");

            final JSONObject data = new JSONObject(dataJson.toString());

            com.alibaba.fastjson.JSONObject encryptParamsJson = (com.alibaba.fastjson.JSONObject) obj.get("encryptParams");

            final JSONObject encryptJosn = new JSONObject(encryptParamsJson.toString());

            // The merchant id comes from preferences under outMerchantId, "" when unset, and goes
            // into both the payload and the encryption parameters.
            String cooperator = PreferenceUtils.getPrefString(mWXSDKInstance.getContext(), "outMerchantId", "");

            data.put("cooperator", cooperator);
            encryptJosn.put("cooperator", cooperator);

            String uuid = GlobalVars.getUUID2();

            data.put("merchantInput", uuid);


            // Unlike generateQRCode, the order number is taken from the caller's data; if it is
            // absent the JSONException is caught below and no reply is sent.
            String bizOrderNumber = data.get("bizOrderNumber").toString();

            // Making this the latest order tells any poller of an earlier order to stop on its
            // next tick.
            GlobalVars.sharedInstance().lastScanPayBizOrderNumber = bizOrderNumber;

            WXLogUtils.i(TAG, "扫码收款参数：" + data.toString());


            /**
             * 扫码收款
             */
            PayReq.sendPayReverseReqNew(payUrl, data, encryptJosn, new PayReqCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Only an accepted payment starts polling; the poller reuses data as its query
                    // body and checks payQueryUrl every 3 seconds.
                    SZQueryReceiptResult query = new SZQueryReceiptResult();
                    query.lastTradeParam = data;
                    query.tradeQueryUrl = payQueryUrl;
                    // The poller answers this call, not later replacements of callback_g.
                    query.callback_g = callback;
                    query.startTask();

                }

                @Override
                public void onFailure(JSONObject resp) {
                    try {
                        String resMsg = "网络异常，请稍后重试";
                        // The server's resMsg is passed through when present; otherwise the fixed
                        // network-error message is sent.
                        if (resp != null && resp.has("resMsg")) {
                            resMsg = resp.getString("resMsg");
                        }
                        Map<String, String> data = GlobalVars.callbackData("failed", resMsg);
                        callback.invoke(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //3)接收扫描结果，回调协议接口扫码收款
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ScanResult event) {

        Log.i(TAG, event.toString());


        // Runs on an EventBus background thread. Because the subscriber unregisters afterwards,
        // only the first ScanResult after scanTrade is delivered, and the next scan needs another
        // scanTrade call.
        String qrcode = event.getContent();
        Map<String, String> jsData = GlobalVars.callbackData("success", qrcode);
        callback_g.invoke(jsData);
        EventBus.getDefault().unregister(this);

    }

    //1)生成二维码
    @JSMethod(uiThread = false)
    public void generateQRCode(Map obj, JSCallback callback) {

        GlobalVars.isUIThread("generateQRCode");

        callback_g = callback;

        try {

            Log.i(TAG, "generateQRCode params: " + obj.toString());

            String qrcodeUrl = (String) obj.get("qrcodeUrl");

            final String payQueryUrl = (String) obj.get("payQueryUrl");

            com.alibaba.fastjson.JSONObject dataJson = (com.alibaba.fastjson.JSONObject) obj.get("data");

            final JSONObject data = new JSONObject(dataJson.toString());

            com.alibaba.fastjson.JSONObject encryptParamsJson = (com.alibaba.fastjson.JSONObject) obj.get("encryptParams");

            final JSONObject encryptJosn = new JSONObject(encryptParamsJson.toString());


            // Without stored POS info the caller is told to log in again and no request is sent.
            if (posInfoJsonStr.length() == 0) {
                Map<String, String> jsData = GlobalVars.callbackData("failed", "请重新登录");
                callback.invoke(jsData);
            } else {
                JSONObject posInfoJson = new JSONObject(posInfoJsonStr);

                // getString throws when outMerchantId is absent; the outer catch only logs, so the
                // caller gets no reply.
                String outMerchantId = posInfoJson.getString("outMerchantId");

                // The same merchant id fills both cooperator and merchantid.
                data.put("cooperator", outMerchantId);
                data.put("merchantid", outMerchantId);

                encryptJosn.put("cooperator", outMerchantId);


                String uuid = GlobalVars.getUUID2();

                data.put("merchantInput", uuid);


                // Here a fresh order number replaces any bizOrderNumber in the caller's data.
                String bizOrderNumber = GlobalVars.getBizOrderNumber();

                data.put("bizOrderNumber", bizOrderNumber);

                GlobalVars.sharedInstance().lastScanPayBizOrderNumber = bizOrderNumber;


                Log.i(TAG, "收款码收款参数：" + data.toString());


                /**
                 * 生成二维码
                 */
                PayReq.fetchPayCodeReq(qrcodeUrl, data, encryptJosn, new PayReqCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        GlobalVars.isUIThread("fetchPayCodeReq onSuccess");

                        //成功后跳转到二维码页面
                        showMycodeActivity(response, data);  //跳转代码

                        // The code screen is only posted to the UI thread, so polling starts at
                        // once without waiting for the screen to open.
                        SZQueryReceiptResult query = new SZQueryReceiptResult();
                        query.lastTradeParam = data;
                        query.tradeQueryUrl = payQueryUrl;
                        query.callback_g = callback;
                        query.startTask();

                    }

                    @Override
                    public void onFailure(JSONObject resp) {
                        try {
                            String resMsg = "网络异常，请稍后重试";
                            if (resp != null && resp.has("resMsg")) {
                                resMsg = resp.getString("resMsg");
                            }
                            Map<String, String> data = GlobalVars.callbackData("failed", resMsg);
                            callback.invoke(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //跳转代码
    public void showMycodeActivity(final JSONObject response, final JSONObject lastData) {

        final Context context = mWXSDKInstance.getContext();

        // Starting an activity happens on the UI thread; a delay of 0 runs it on the next pass of
        // the main loop.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The amount of the order that this code is for. A missing srcAmt or qrcode is
                    // only logged and no screen opens.
                    String actualAmt = lastData.getString("srcAmt");

                    String qrcode = response.getString("qrcode");

                    Intent intent = new Intent(context, MycodeActivity.class);

                    intent.putExtra("totalSrcAmt", actualAmt);
                    intent.putExtra("qrcode", qrcode);
                    // The screen is always told there is no discount.
                    intent.putExtra("discounted_price", "0");

                    context.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, 0);

    }


    // ====================现金收款======================================

    //直接把json作为参数传递
    @JSMethod(uiThread = false)
    public void reportCash(Map obj, JSCallback callback) {

        callback_g = callback;

        try {

            // A missing data entry throws a NullPointerException out of this method, since only
            // JSONException is caught at the end.
            com.alibaba.fastjson.JSONObject dataJson = (com.alibaba.fastjson.JSONObject) obj.get("data");

            final JSONObject dataDic = new JSONObject(dataJson.toString());

            String payUrl = (String) obj.get("payUrl");

            final String UserAgent = (String) obj.get("UserAgent");

            String uuid = GlobalVars.getUUID2();

            dataDic.put("merchantInput", uuid);
            // The same device value fills both merchantInput and device_id.
            dataDic.put("device_id", uuid);

            // A fresh order number replaces the caller's; lastScanPayBizOrderNumber is left alone,
            // so running pollers keep going.
            String bizOrderNumber = GlobalVars.getBizOrderNumber();

            dataDic.put("bizOrderNumber", bizOrderNumber);

            String data = dataDic.toString();

            WXLogUtils.i("现金收款-请求报文:" + data);

            com.alibaba.fastjson.JSONObject headers = new com.alibaba.fastjson.JSONObject();

            // The User-Agent header value comes from the caller's parameters.
            headers.put("User-Agent", UserAgent);

            //收钱中
            SZHttpsPostModule.doPost(payUrl, data, headers, new PayReqCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A success response without a "result" object is answered as failed with
                        // the reply.
                        JSONObject resultDic = response.getJSONObject("result");

                        Map<String, Object> data = GlobalVars.callbackData("success", resultDic);

                        callback.invoke(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.invoke(GlobalVars.callbackData("failed", response.toString()));
                    }
                }

                @Override
                public void onFailure(JSONObject resp) {
                    // The failure response is not read; a fixed network-error message is sent.
                    Map<String, String> data = GlobalVars.callbackData("failed", "网络异常，请稍候重试");
                    callback.invoke(data);
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 注册银行卡收款
    @JSMethod(uiThread = false)
    public void registerBankCardPay() {
        //银行卡收款

        Log.i(TAG, "registerBankCardPay");

        // Sets up the shared ShengPayUtil instance that bankCardPay and unregiterReceiver later
        // fetch with getInstance.
        ShengPayUtil.getInstance().init(WXApplication.getContext());
    }

    //银行卡收款
    @JSMethod(uiThread = false)
    public void bankCardPay(Map obj, JSCallback callback) {
        Log.i(TAG, "bankCardPay params: " + obj.toString());

        callback_g = callback;

        final Context context = WXApplication.getContext();
        final String paymoney = (String) obj.get("paymoney");
        final String token = (String) obj.get("token");
        final String unionMerchantId = (String) obj.get("unionMerchantId");

        // rise is the receipt header that the failure message below refers to; it is set before
        // any payment is made.
        String rise = (String) obj.get("rise");

        final ShengPayUtil shengPayUtil = ShengPayUtil.getInstance();

        Map<String, String> mInfo = new HashMap<>();
        mInfo.put("type", "setRise");
        mInfo.put("value", rise);

        shengPayUtil.doAction(context, ShengPayAction.SET_RISE, mInfo);


        // The check callback is a field on the singleton, so a later bankCardPay replaces this
        // one. On success it starts the consume action with the amount, token and merchant id; on
        // failure the caller gets a fixed message. No success reply is sent from this method.
        shengPayUtil.shengPayCheckCallBack = new PayReqCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                //处理消费
                Map<String, Object> mInfo = new HashMap<>();
                mInfo.put("action", ShengPayAction.Consume_Bank);
                mInfo.put("paymoney", paymoney);
                mInfo.put("context", context);
                mInfo.put("shengPayUtil", shengPayUtil);
                mInfo.put("unionMerchantId", unionMerchantId);
                mInfo.put("token", token);

                shengPayUtil.pay(mInfo);
            }

            @Override
            public void onFailure(JSONObject resp) {
                Map<String, String> data = GlobalVars.callbackData("failed", "设置签购单抬头出错");
                callback.invoke(data);
            }
        };
    }

    @JSMethod(uiThread = false)
    public void unregiterReceiver() {
        //反注册
        Log.i(TAG, "unregiterReceiver");
        ShengPayUtil.getInstance().unregiterReceiver(WXApplication.getContext());
    }



    //退款

    @JSMethod(uiThread = false)
    public void refundPayHttp(Map obj, JSCallback callback) {

        try {

            GlobalVars.isUIThread("refundPayHttp");

            this.callback_g = callback;


            // Unlike the other methods, the fastjson object is sent as it is, and cooperator and
            // device are written into the caller's own map.
            com.alibaba.fastjson.JSONObject data = (com.alibaba.fastjson.JSONObject) obj.get("data");

            Log.i(TAG, "refundPayHttp params: " + data.toString());

            final String payRefundUrl = (String) obj.get("payRefundUrl");

            String cooperator = PreferenceUtils.getPrefString(mWXSDKInstance.getContext(), "outMerchantId", "");

            data.put("cooperator", cooperator);

            String uuid = GlobalVars.getUUID2();

            data.put("device", uuid);

            PayReq.payRefund(payRefundUrl, data, new PayReqCallback() {
                @Override
                public void onSuccess(JSONObject resp) {
                    // Any success response is answered with the fixed refund-success text; its
                    // contents are not read.
                    String resMsg = "退款成功";
                    Map<String, String> data = GlobalVars.callbackData("success", resMsg);
                    callback.invoke(data);
                }

                @Override
                public void onFailure(JSONObject resp) {
                    try {
                        String resMsg = "网络异常，请稍后重试";
                        if (resp != null && resp.has("resMsg")) {
                            resMsg = resp.getString("resMsg");
                        }
                        Map<String, String> data = GlobalVars.callbackData("failed", resMsg);

                        callback.invoke(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
