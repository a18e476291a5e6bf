/*
 * Checks the bank-card flow that goes through an external card payment app reached by the
 * sunmi.payment.L3 action. The module first sends a receipt-title request, then a consume request,
 * and records the trade with the back end before paying and updates it after the result broadcast.
 * A dispatcher keeps the last JSON body sent to each path so that assertions can read it, and the
 * test plays the card app's replies with result broadcasts. A second test feeds a result map
 * straight into UnionPayCallBack and checks how each field maps onto the update request.
 */
package com.solmera.app.paySDK.bankCardPay.sunmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.solmera.app.PageTest;
import com.solmera.app.util.HttpUrl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShengPayUtilTest extends PageTest {
    /** The last request body to each path of the back end. */
    private final Map<String, JSONObject> received = new ConcurrentHashMap<>();

    @Before
    public void backEnd() {
        // The static endpoints in HttpUrl are pointed at the mock server before each test, and the
        // dispatcher answers every path with code 0.
        HttpUrl.ADD_PAY_RECORD = url("/api/trans/add");
        HttpUrl.UPDATE_PAY_RECORD = url("/api/trans/update");
        HttpUrl.LOGURL = url("/api/pos/uploadLog");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    // A later request to the same path replaces the earlier body, so only the
                    // latest one per path can be checked.
                    received.put(request.getPath(), new JSONObject(request.getBody().readUtf8()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return new MockResponse().setBody("{\"code\":\"0\"}");
            }
        });
    }

    /** The next request the app makes to the card payment app. */
    private Intent cardAppRequest() throws Exception {
        // The one-element array lets the lambda given to until hand back the intent it found.
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("sunmi.payment.L3", next[0].getAction());
        return next[0];
    }

    @Test
    public void bankCardPayRecordsTheTradeGoesThroughTheCardAppAndUpdatesIt() throws Exception {
        ResolveInfo cardApp = new ResolveInfo();
        cardApp.activityInfo = new ActivityInfo();
        cardApp.activityInfo.packageName = "sunmi.payment.L3";
        cardApp.activityInfo.name = "sunmi.payment.L3.Main";
        // Registers an activity for the sunmi.payment.L3 action so that the module's intents
        // resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("sunmi.payment.L3"), cardApp);

        // Registration is sent first so that a receiver is in place when the result broadcasts
        // below arrive.
        send("SZPayModule.registerBankCardPay", "");
        send("SZPayModule.bankCardPay", "[{\"paymoney\":\"4.35\",\"token\":\"T1\",\"unionMerchantId\":\"U1\",\"rise\":\"Shop\"}]");
        Intent title = cardAppRequest();
        // The title request uses transType 20 and carries rise as riseString; a resultCode 0 reply
        // moves the flow on to the consume request.
        assertEquals(20, title.getIntExtra("transType", -1));
        assertEquals("Shop", title.getStringExtra("riseString"));
        app.sendBroadcast(new Intent("sunmi.payment.L3.RESULT").putExtra("resultCode", 0));

        Intent consume = cardAppRequest();
        assertEquals(0, consume.getIntExtra("transType", -1));
        // The amount extra is in hundredths: a paymoney of 4.35 gives 435.
        assertEquals(435L, consume.getLongExtra("amount", 0));
        String order = consume.getStringExtra("transId");
        // The trade is recorded with status p under the same transId before the card app replies.
        JSONObject added = received.get("/api/trans/add");
        assertEquals(order, added.getString("bizOrderNumber"));
        assertEquals("4.35", added.getString("srcAmt"));
        assertEquals("p", added.getString("txnStatus"));
        app.sendBroadcast(new Intent("sunmi.payment.L3.RESULT").putExtra("resultCode", 0).putExtra("amount", 435L)
                .putExtra("transId", order).putExtra("voucherNo", "000001").putExtra("cardNo", "6228480000001001")
                .putExtra("authNo", "847561")
                .putExtra("transDate", "20261217").putExtra("transTime", "101010"));

        // The update is sent only after the result broadcast, so the test waits for the success
        // toast before reading it.
        until(() -> "银行卡支付成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject updated = received.get("/api/trans/update");
        assertEquals(order, updated.getString("bizOrderNumber"));
        assertEquals("s", updated.getString("txnStatus"));
        assertEquals("T1", updated.getString("token"));
        assertEquals("000001", updated.getString("voucherNo"));
        assertEquals("pb0042", updated.getString("device_id"));
        until(() -> received.containsKey("/api/pos/uploadLog"));
        // The uploaded log must not contain the token, and no log line may hold the full card
        // number or the auth code, while the update body itself still carries the full card
        // number.
        assertFalse(received.get("/api/pos/uploadLog").getString("content").contains("T1"));
        assertEquals("6228480000001001", updated.getString("cardNo"));
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("6228480000001001") || line.msg.contains("847561"));
        }
        send("SZPayModule.unregiterReceiver", "");
        // Sending unregiterReceiver clears the registerBroadcastReceiver flag.
        assertFalse(ShengPayUtil.registerBroadcastReceiver);
    }

    @Test
    public void unionPayCallBackMapsTheCardResultOntoTheUpdateRequest() throws Exception {
        Map<String, Object> result = new HashMap<>();
        result.put("bizOrderNumber", "B1");
        result.put("referenceNo", "R1");
        result.put("batchNo", "N1");
        result.put("authNo", "A1");
        result.put("transDate", "20261217");
        result.put("transTime", "101010");
        result.put("amount", 100L);
        result.put("transType", "3");
        result.put("payChannelId", "12");
        result.put("token", "T1");

        // The result map goes straight to the callback, with no card app involved.
        ShengPayUtil.getInstance().UnionPayCallBack(result);

        until(() -> received.containsKey("/api/trans/update"));
        JSONObject updated = received.get("/api/trans/update");
        assertEquals("B1", updated.getString("bizOrderNumber"));
        // Expected mapping: status y; referenceNo fills both refundBizOrderNumber and
        // walletSerialNumber; batchNo goes to bankOrderNo, authNo to oriAuthNo and payChannelId to
        // marketingId; date and time join as 20261217101010; with no cardNo in the map that field
        // is an empty string; discount_way is 0.
        assertEquals("y", updated.getString("txnStatus"));
        assertEquals("R1", updated.getString("refundBizOrderNumber"));
        assertEquals("R1", updated.getString("walletSerialNumber"));
        assertEquals("N1", updated.getString("bankOrderNo"));
        assertEquals("A1", updated.getString("oriAuthNo"));
        assertEquals("12", updated.getString("marketingId"));
        assertEquals("20261217101010", updated.getString("transDateTime"));
        assertEquals("", updated.getString("cardNo"));
        assertEquals("0", updated.getString("discount_way"));
    }
}
