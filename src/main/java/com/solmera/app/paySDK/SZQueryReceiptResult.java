/*
 * Polls the result of one scan or payment-code trade on its own Timer thread and reports it to a
 * Weex callback and as a PayReqResult on EventBus. Callers set lastTradeParam, tradeQueryUrl and
 * callback_g before startTask. Polling stops on success, on a failed query, after too many
 * queries, or once GlobalVars.lastScanPayBizOrderNumber names another order. A stopped instance
 * cannot be restarted, because its timer is cancelled and cleared.
 */
package com.solmera.app.paySDK;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.eventBean.PayReqResult;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SZQueryReceiptResult {

    public static String TAG = "SZQueryReceiptResult";
    public Timer taskTimer = null;
    public int tradeQueryCnt = 0;
    public JSCallback callback_g;
    public JSONObject lastTradeParam;
    public String tradeQueryUrl;
    public boolean stopCallback;

    public SZQueryReceiptResult() {
        // Each instance owns one Timer, and with it one background thread for its ticks.
        if (taskTimer == null) {
            taskTimer = new Timer();
        }
    }

    public void startTask() {
        // Fixed-delay schedule: the first query runs at once, then about every 3000 ms.
        taskTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                doQuery();
            }
        }, 0, 3000);
    }

    public void doQuery() {


        // The check comes before counting, so queries run while the count is 0 to 120, which is
        // 121 queries. The tick at about 363 s (121 × 3 s) sends query_timeout.
        if (tradeQueryCnt > 120) {
            //停止查询
            stopTask();
            tradeQueryCnt = 0;
            WXLogUtils.i(TAG, "查询次数过多，停止查询");
            Map<String, String> data = GlobalVars.callbackData("query_timeout", "");
            callback_g.invoke(data);


        } else {

            //轮询交易查询

            String bizOrderNumber = null;
            try {
                // A missing bizOrderNumber leaves null, which stops polling below.
                bizOrderNumber = lastTradeParam.getString("bizOrderNumber");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String lastBiz = GlobalVars.sharedInstance().lastScanPayBizOrderNumber;

            WXLogUtils.i(TAG, "bizOrderNumber: " + bizOrderNumber + " , lastBiz :" + lastBiz);


            // If another trade has since become the latest, this one stops without sending a
            // reply.
            if (bizOrderNumber != null && lastBiz.equals(bizOrderNumber)) {
                //最后一次的订单号与此订单号一致则进行查询
                tradeQueryCnt++;
                requestTradeQuery();

            } else {
                //最后一次的订单号与此订单号不一致则停止查询
                WXLogUtils.i(TAG, "bizOrderNumber: " + bizOrderNumber + "被覆盖，终止查询");
                stopTask();
            }
        }

    }

    public void requestTradeQuery() {
        //扫码查询
        try {
            // Changes the same JSONObject the module built for the trade.
            lastTradeParam.put("tradeType", "1");
            PayReq.queryPayResultNew(tradeQueryUrl, lastTradeParam, new PayReqCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        String txnStatus = response.getString("txnStatus");

                        // Any status other than "s" sends nothing and waits for the next tick.
                        if ("s".equals(txnStatus)) {
                            tradeQueryCnt = 0;
                            // Cancelling the timer does not stop a query already in flight, so
                            // this flag keeps a late second success from replying twice.
                            if (!stopCallback){
                                GlobalVars.sharedInstance().playRingForPaySuccess();
                                stopCallback = true;

                                Map<String, String> jsData = GlobalVars.callbackData("success", "支付成功");
                                callback_g.invoke(jsData);
                                EventBus.getDefault().post(new PayReqResult(jsData));
                                stopTask();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(JSONObject resp) {
                    // A single failed query ends polling.
                    try {
                        String resMsg = "网络异常，请稍后重试";
                        if (resp != null && resp.has("resMsg")) {
                            resMsg = resp.getString("resMsg");
                        }
                        Map<String, String> data = GlobalVars.callbackData("failed", resMsg);
                        callback_g.invoke(data);
                        EventBus.getDefault().post(new PayReqResult(data));
                        stopTask();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void stopTask() {
        // The null check makes repeated stops harmless; Timer.cancel lets a tick that is already
        // running finish.
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer = null;

        }
    }

}
