/*
 * Checks the posinfo call against a mock back end. One test goes end to end through the Weex
 * bridge; the other calls dealSuccess directly with chosen replies. A reply with code "0" is
 * stored in preferences along with its merchant id. Only needReUpload "1" triggers a second POST,
 * which uploads the merchant public key.
 */
package com.solmera.app.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmera.app.PageTest;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.util.PreferenceUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SZHttpsPostModuleTest extends PageTest {
    private static String posInfo() {
        return GlobalVars.sharedInstance().getSharedString(GlobalVars.POS_INFO_RESULT, "");
    }

    @Test
    public void posinfoStoresThePosInfoAndUploadsTheMerchantKeyWhenAsked() throws Exception {
        String reply = "{\"code\":\"0\",\"outMerchantId\":\"M7\",\"needReUpload\":\"1\"}";
        // Replies are served in order: the first to the posinfo request, the second to the key
        // upload.
        server.enqueue(new MockResponse().setBody(reply));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));

        Map<String, Object> answer = call("SZHttpsPostModule.posinfo", "[{\"url\":\"" + url("/info") + "\",\"body\":\"{}\",\"token\":\"T9\","
                + "\"headers\":{\"X-App\":\"pos\"},\"pubkeyUrl\":\"" + url("/pubkey") + "\"}]");

        // The page receives the raw reply text as data, not a parsed object.
        assertEquals(Map.of("result", "success", "data", reply), answer);
        // Headers given in the call are sent on the posinfo request.
        assertEquals("pos", server.takeRequest(10, TimeUnit.SECONDS).getHeader("X-App"));
        // needReUpload "1" causes this second request, which reuses the same headers.
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/pubkey", upload.getPath());
        assertEquals("pos", upload.getHeader("X-App"));
        JSONObject key = new JSONObject(upload.getBody().readUtf8());
        // Sends the stored PEM without refreshing it, together with the call's token and the
        // device UUID.
        assertEquals(GlobalVars.getMerchantPubkey(false), key.getString("key"));
        assertEquals("T9", key.getString("token"));
        assertEquals(GlobalVars.getUUID(), key.getString("device_id"));
        // Storing happens after the answer is sent, so the test waits for it.
        until(() -> reply.equals(posInfo()));
        assertEquals("M7", PreferenceUtils.getPrefString(app, "outMerchantId", ""));
    }

    @Test
    public void dealSuccessStoresOnlyOnCodeZeroAndUploadsOnlyWhenAsked() {
        SZHttpsPostModule module = new SZHttpsPostModule();
        // Set directly, because dealSuccess branches on the request type.
        module.reqType = REQ_TYPE.REQ_TYPE_POSINFO;

        // Neither code "1" nor text that is not JSON stores anything.
        module.dealSuccess("{\"code\":\"1\",\"outMerchantId\":\"M7\",\"needReUpload\":\"1\"}");
        module.dealSuccess("not json");
        assertEquals("", posInfo());

        // pubkeyMap is unset: an upload attempt would throw here.
        module.dealSuccess("{\"code\":\"0\",\"outMerchantId\":\"M8\",\"needReUpload\":\"0\"}");
        assertTrue(posInfo().contains("M8"));
        assertEquals("M8", PreferenceUtils.getPrefString(app, "outMerchantId", ""));
        // needReUpload "0" makes no upload, which an empty mock server confirms.
        assertEquals(0, server.getRequestCount());
    }
}
