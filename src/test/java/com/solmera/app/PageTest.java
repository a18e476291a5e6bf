package com.solmera.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.solmera.app.paySDK.GlobalVars;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The app started from its manifest with MainActivity's page, a device with its phone state
 * readable, and a back end on a mock web server; calls go through the Weex bridge as the JS page's
 * do.
 */
public abstract class PageTest extends AppTest {
    protected final MockWebServer server = new MockWebServer();
    /** {from, data} as the page hears them. */
    protected final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    protected Application app;
    protected WXSDKInstance page;

    @Before
    public void openPage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSystemProperties.override("ro.serialno", "pb0042");
        Robolectric.buildActivity(MainActivity.class).setup();
        page = GlobalVars.sharedInstance().wxsdkInstance;
        page.setListener((from, data) -> answers.add(new Object[] {from, data}));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected String url(String path) {
        return server.url(path).toString();
    }

    /** Calls Module.method with a JSON array of arguments, as the page does, and lets it run. */
    protected void send(String call, String args) throws Exception {
        int dot = call.indexOf('.');
        page.callModule(call.substring(0, dot), call.substring(dot + 1), args);
        CountDownLatch done = new CountDownLatch(1);
        WXSDKManager.getInstance().postOnJSThread(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the call and returns its first answer. */
    protected Map<String, Object> call(String call, String args) throws Exception {
        send(call, args);
        return answer(call);
    }

    /** The next answer from the call, skipping others. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> answer(String call) throws Exception {
        Object[] answer = new Object[1];
        until(() -> {
            Object[] next = answers.poll();
            if (next != null && next[0].equals(call)) {
                answer[0] = next[1];
            }
            return answer[0] != null;
        });
        return (Map<String, Object>) answer[0];
    }

    /** Runs the main looper in step with the clock until the condition holds (at most 15 s). */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
