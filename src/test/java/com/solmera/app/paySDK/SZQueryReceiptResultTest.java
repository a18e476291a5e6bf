/*
 * Drives SZQueryReceiptResult.doQuery directly, with its order, query URL and callback set by
 * hand, against a mock server. It checks the three ways polling ends: a newer order supersedes it,
 * the back end replies with a failure, or the query count passes its limit. Callback answers
 * collect in a blocking queue so the test can wait on the poller's background work with timeouts.
 */
package com.solmera.app.paySDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solmera.app.AppTest;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SZQueryReceiptResultTest extends AppTest {
    /**
     * A blocking queue lets the test wait a bounded time for an answer, and poll returns null when
     * none has come.
     */
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private SZQueryReceiptResult poller(String order, String url) throws Exception {
        SZQueryReceiptResult poller = new SZQueryReceiptResult();
        poller.lastTradeParam = new JSONObject().put("bizOrderNumber", order);
        poller.tradeQueryUrl = url;
        poller.callback_g = answers::add;
        return poller;
    }

    @Test
    public void pollingStopsOnANewerOrderOnFailureAndAtItsLimit() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"0\",\"txnStatus\":\"p\"}"));
        server.enqueue(new MockResponse().setBody("{\"resCode\":\"1\",\"resMsg\":\"订单不存在\"}"));
        String url = server.url("/query").toString();
        // The latest scan order is B, so the poller for A stops without sending anything; this is
        // why the server sees only two requests in all.
        GlobalVars.sharedInstance().lastScanPayBizOrderNumber = "B";

        SZQueryReceiptResult superseded = poller("A", url);
        superseded.doQuery();
        assertNull(superseded.taskTimer);

        SZQueryReceiptResult failing = poller("B", url);
        failing.doQuery();
        server.takeRequest(10, TimeUnit.SECONDS);
        // The pending status p produces no answer, so nothing should arrive within 500 ms.
        assertNull(answers.poll(500, TimeUnit.MILLISECONDS));
        // This second query consumes the resCode 1 response, whose resMsg becomes the failed
        // answer.
        failing.doQuery();
        assertEquals(Map.of("result", "failed", "data", "订单不存在"), answers.poll(10, TimeUnit.SECONDS));
        // taskTimer is cleared after the answer is given, so the loop waits up to about one second
        // (100 × 10 ms) for it.
        for (int i = 0; i < 100 && failing.taskTimer != null; i++) {
            Thread.sleep(10);
        }
        assertNull(failing.taskTimer);

        SZQueryReceiptResult tooLong = poller("B", url);
        // A count of 121 is past the limit, so doQuery answers query_timeout at once and sends no
        // request, which poll without a timeout confirms.
        tooLong.tradeQueryCnt = 121;
        tooLong.doQuery();
        assertEquals(Map.of("result", "query_timeout", "data", ""), answers.poll());
        assertNull(tooLong.taskTimer);
        assertEquals(2, server.getRequestCount());
        server.shutdown();
    }
}
