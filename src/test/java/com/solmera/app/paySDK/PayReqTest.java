/*
 * Runs PayReq against a local mock server in plain JUnit, with no Robolectric. Each call is
 * awaited through Outcome, so the queued replies are served in call order. The tests check how the
 * body is built and map each kind of reply to its callback: success, failure with the reply, and
 * failure with null.
 */
package com.solmera.app.paySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class PayReqTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** "success:<reply>" or "failure:<reply>" as the callback heard it. */
    private static class Outcome extends CompletableFuture<String> implements PayReqCallback {
        @Override
        public void onSuccess(JSONObject reply) {
            complete("success:" + reply);
        }

        @Override
        public void onFailure(JSONObject reply) {
            complete("failure:" + reply);
        }

        /**
         * Ten seconds is far less than the 60 s client timeouts, so a stuck call fails the test.
         */
        String await() throws Exception {
            return get(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void payCodeRequestSendsDataInsideTheEncryptParamsAndSucceedsOnResCodeZero() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\",\"qrcode\":\"http://pay/1\"}"));
        Outcome outcome = new Outcome();

        PayReq.fetchPayCodeReq(server.url("/qrcode").toString(), new JSONObject().put("srcAmt", "1.00"),
                new JSONObject().put("cooperator", "M1"), outcome);

        // org.json escapes "/" as "\/" when it writes a reply back out as text.
        assertEquals("success:{\"resCode\":\"0\",\"qrcode\":\"http:\\/\\/pay\\/1\"}", outcome.await());
        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("M1", sent.getString("cooperator"));
        assertEquals("1.00", sent.getJSONObject("data").getString("srcAmt"));
    }

    @Test
    public void otherResCodeFailsWithTheReplyAndAnUnreadableOrMissingReplyFailsWithNull() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"1\",\"resMsg\":\"订单不存在\"}"));
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        // Drops the connection, which gives an IOException and so onFailure(null).
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        String url = server.url("/query").toString();

        Outcome refused = new Outcome();
        PayReq.queryPayResultNew(url, new JSONObject(), refused);
        assertEquals("订单不存在", new JSONObject(refused.await().substring("failure:".length())).getString("resMsg"));

        Outcome unreadable = new Outcome();
        // The refund call meets the HTML reply, which cannot be parsed and so gives null.
        PayReq.payRefund(url, new com.alibaba.fastjson.JSONObject(), unreadable);
        assertEquals("failure:null", unreadable.await());

        Outcome noReply = new Outcome();
        PayReq.queryPayResultNew(url, new JSONObject(), noReply);
        assertEquals("failure:null", noReply.await());
    }
}
