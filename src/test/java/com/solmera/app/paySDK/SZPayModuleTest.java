/*
 * Exercises the pay module through PageTest's call and send helpers against a mock HTTP server:
 * reading the device serial, creating and polling a QR-code payment, a scanned-code trade, refunds
 * and cash reporting. Each test enqueues canned back-end JSON in the order the module will need
 * it. It then makes one or more module calls whose JSON-array arguments point their URLs at the
 * mock server, and checks the answer map. Last, it reads the recorded requests back in arrival
 * order to check the fields the module filled in from stored merchant data and the device id.
 */
package com.solmera.app.paySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.solmera.app.PageTest;
import com.solmera.app.util.PreferenceUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SZPayModuleTest extends PageTest {

    /**
     * readUtf8 drains the request's body buffer, so each recorded request can be parsed only once.
     */
    private JSONObject body(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void getUUIDGivesTheSerialNumberInCapitals() throws Exception {
        // Only this test pins the serial as a literal; the other tests compare device fields with
        // GlobalVars.getUUID2().
        assertEquals(Map.of("result", "success", "data", "PB0042"), call("SZPayModule.getUUID", "[{}]"));
    }

    @Test
    public void generateQRCodeAsksToLogInWithoutPosInfo() throws Exception {
        Map<String, Object> answer = call("SZPayModule.generateQRCode",
                "[{\"qrcodeUrl\":\"" + url("/qrcode") + "\",\"data\":{\"srcAmt\":\"0.01\"},\"encryptParams\":{}}]");

        assertEquals(Map.of("result", "failed", "data", "请重新登录"), answer);
        // A request count of zero shows that the missing POS info is caught before anything is
        // sent.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void generateQRCodeShowsTheCodePollsAndRingsOnPayment() throws Exception {
        // The stored POS info supplies the merchant id M7, which the QR request must carry both as
        // cooperator and as data.merchantid.
        GlobalVars.sharedInstance().setSharedString(GlobalVars.POS_INFO_RESULT, "{\"outMerchantId\":\"M7\"}");
        // The tone is 60000 ms long with no preparation delay, so the ringtone is still playing
        // when the test checks it after the payment.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // This runs after the media provider and the ring volume are set, so the ringtone is built
        // with both in place.
        GlobalVars.sharedInstance().setUpRing();
        // Responses are served in enqueue order: the first answers the QR request and the second
        // answers the status query, whose txnStatus s ends the polling with the success answer.
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\",\"qrcode\":\"http://pay.test/q/1\"}"));
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\",\"txnStatus\":\"s\"}"));

        Map<String, Object> answer = call("SZPayModule.generateQRCode", "[{\"qrcodeUrl\":\"" + url("/qrcode")
                + "\",\"payQueryUrl\":\"" + url("/query") + "\",\"data\":{\"srcAmt\":\"0.01\"},\"encryptParams\":{}}]");

        assertEquals(Map.of("result", "success", "data", "支付成功"), answer);
        assertTrue(GlobalVars.sharedInstance().ringtone.isPlaying());
        // The QR screen is started as MycodeActivity, with the amount and the code URL returned by
        // the back end as extras.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MycodeActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("0.01", screen.getStringExtra("totalSrcAmt"));
        assertEquals("http://pay.test/q/1", screen.getStringExtra("qrcode"));
        // takeRequest yields requests in arrival order, so this is the QR request and the next one
        // is the status query.
        JSONObject codeRequest = body(server.takeRequest());
        assertEquals("M7", codeRequest.getString("cooperator"));
        assertEquals("M7", codeRequest.getJSONObject("data").getString("merchantid"));
        JSONObject query = body(server.takeRequest());
        // The test never supplies bizOrderNumber, so the query must reuse the one the module
        // generated for the QR request; tradeType is sent as the string 1.
        assertEquals(codeRequest.getJSONObject("data").getString("bizOrderNumber"), query.getString("bizOrderNumber"));
        assertEquals("1", query.getString("tradeType"));
    }

    @Test
    public void scanTradeSendsTheStoredMerchantAndPollsToSuccess() throws Exception {
        // Here the merchant id comes from preferences under outMerchantId, not from POS info.
        PreferenceUtils.setPrefString(app, "outMerchantId", "M7");
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\"}"));
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\",\"txnStatus\":\"s\"}"));

        Map<String, Object> answer = call("SZPayModule.scanTrade", "[{\"payUrl\":\"" + url("/scan") + "\",\"payQueryUrl\":\""
                + url("/query") + "\",\"data\":{\"srcAmt\":\"2.50\",\"bizOrderNumber\":\"S1\"},\"encryptParams\":{}}]");

        assertEquals(Map.of("result", "success", "data", "支付成功"), answer);
        JSONObject scan = body(server.takeRequest());
        assertEquals("M7", scan.getString("cooperator"));
        assertEquals("M7", scan.getJSONObject("data").getString("cooperator"));
        // merchantInput carries the device UUID.
        assertEquals(GlobalVars.getUUID2(), scan.getJSONObject("data").getString("merchantInput"));
        assertEquals("S1", body(server.takeRequest()).getString("bizOrderNumber"));
    }

    @Test
    public void refundSucceedsOrPassesOnTheBackEndsMessage() throws Exception {
        PreferenceUtils.setPrefString(app, "outMerchantId", "M7");
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\"}"));
        // The second refund gets resCode 1, and the module passes resMsg on as the data of a
        // failed answer.
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"1\",\"resMsg\":\"订单未支付\"}"));
        // Both refund calls use the same arguments; only the first request's body is checked
        // below.
        String args = "[{\"payRefundUrl\":\"" + url("/refund") + "\",\"data\":{\"bizOrderNumber\":\"S1\"}}]";

        assertEquals(Map.of("result", "success", "data", "退款成功"), call("SZPayModule.refundPayHttp", args));
        assertEquals(Map.of("result", "failed", "data", "订单未支付"), call("SZPayModule.refundPayHttp", args));
        JSONObject refund = body(server.takeRequest());
        assertEquals("M7", refund.getString("cooperator"));
        assertEquals(GlobalVars.getUUID2(), refund.getString("device"));
    }

    @Test
    public void eachCallGetsItsOwnReplyWhileAnotherIsPending() throws Exception {
        // The refund response's headers are held back 1 second so that the cash report is sent
        // while the refund is still pending; the refund must still get its own success answer, not
        // the cash report's.
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\"}").setHeadersDelay(1, TimeUnit.SECONDS));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"result\":{}}"));

        send("SZPayModule.refundPayHttp", "[{\"payRefundUrl\":\"" + url("/refund") + "\",\"data\":{}}]");
        // Waiting until the refund request reaches the server makes sure it is in flight before
        // the second call; the 10-second bound keeps the test from hanging.
        server.takeRequest(10, TimeUnit.SECONDS);
        send("SZPayModule.reportCash", "[{\"payUrl\":\"" + url("/cash") + "\",\"UserAgent\":\"ua\",\"data\":{}}]");

        assertEquals(Map.of("result", "success", "data", "退款成功"), answer("SZPayModule.refundPayHttp"));
    }

    @Test
    public void reportCashAnswersTheBackEndsResult() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"result\":{\"srcAmt\":\"12.00\"}}"));

        Map<String, Object> answer = call("SZPayModule.reportCash", "[{\"payUrl\":\"" + url("/cash")
                + "\",\"UserAgent\":\"pos-ua\",\"data\":{\"srcAmt\":\"12.00\"}}]");

        assertEquals("success", answer.get("result"));
        // data comes back as a JSONObject rather than a string, hence the cast.
        assertEquals("12.00", ((JSONObject) answer.get("data")).getString("srcAmt"));
        RecordedRequest request = server.takeRequest();
        // The UserAgent argument becomes the request's User-Agent header.
        assertEquals("pos-ua", request.getHeader("User-Agent"));
        JSONObject sent = body(request);
        assertEquals(GlobalVars.getUUID2(), sent.getString("device_id"));
        // Only the device-UUID prefix of the generated bizOrderNumber is pinned; the rest of it is
        // not checked.
        assertTrue(sent.getString("bizOrderNumber").startsWith(GlobalVars.getUUID2()));
    }
}
