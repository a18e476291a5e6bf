/*
 * Stand-in for the device and the JS page (the start of the app on this machine). Under
 * Robolectric it starts the app from its manifest (WXApplication, then MainActivity's Weex page),
 * plays the device (serial number, the manifest's permissions granted, the camera app, the card
 * payment app) and the JS page: it reads module calls, one a line,
 *     Module.method [json args]
 * from a file or standard input, runs each through the Weex stand-in's bridge, and prints every
 * callback ("Module.method -> {json}"), every global event, each toast, the pay-success sound and
 * what each screen that the app opens shows. After each call that takes a callback it waits for
 * the first answer, at most --wait seconds (default 5), and after the last call for late
 * callbacks as long again.
 *
 * Usage: bash stubs/host/start [--host URL] [--scan TEXT] [--serial SN] [--wait SECONDS] [CALLS]
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.solmera.app.MainActivity;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.MycodeActivity;
import com.solmera.app.paySDK.SZScanActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.JSCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Host {
    public static void main(String[] args) {
        String calls = "-";
        String host = "http://127.0.0.1:8081";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host": host = args[++i]; break;
                case "--scan": System.setProperty("host.scan", args[++i]); break;
                case "--serial": System.setProperty("host.serial", args[++i]); break;
                case "--wait": System.setProperty("host.wait", args[++i]); break;
                default: calls = args[i];
            }
        }
        System.setProperty("host.calls", calls);
        System.setProperty("bizapp.host", host);
        System.setProperty("bizapp.logurl", host + "/api/pos/uploadLog");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final long waitMillis = (long) (Double.parseDouble(System.getProperty("host.wait", "5")) * 1000);
    private final Set<String> answered = ConcurrentHashMap.newKeySet();
    private Application app;
    private Activity lastScreen;
    private int toasts;
    private boolean ringing;
    private int cardTrades;

    private static synchronized void say(String line) {
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        playDevice();
        Robolectric.buildActivity(MainActivity.class).setup();
        WXSDKInstance page = GlobalVars.sharedInstance().wxsdkInstance;
        page.setListener((from, data) -> {
            answered.add(from);
            say(from + " -> " + JSON.toJSONString(data, (ValueFilter) (o, key, value) ->
                    value instanceof org.json.JSONObject ? JSON.parse(value.toString()) : value));
        });
        say("app started: " + app.getClass().getName() + ", page " + page.getContext().getClass().getSimpleName());

        String calls = System.getProperty("host.calls");
        try (BufferedReader in = new BufferedReader("-".equals(calls)
                ? new InputStreamReader(System.in) : new FileReader(calls))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String call = line.split("\\s+", 2)[0];
                int dot = call.lastIndexOf('.');
                say("=> " + line);
                answered.remove(call);
                try {
                    page.callModule(call.substring(0, dot), call.substring(dot + 1), line.substring(call.length()));
                } catch (RuntimeException e) {
                    say("bridge: " + e.getMessage());
                    continue;
                }
                jsThreadDone();
                waitFor(takesCallback(call.substring(0, dot), call.substring(dot + 1)) ? () -> answered.contains(call) : () -> true);
            }
        }
        waitFor(() -> false);
    }

    /** Serial number, sound, the manifest's permissions granted, the card payment app installed. */
    private void playDevice() throws Exception {
        // The serial number is fixed for the run, PB12345678 unless --serial gives another, where
        // a device would report its own.
        ShadowSystemProperties.override("ro.serialno", System.getProperty("host.serial", "PB12345678"));
        // The media player plays the app's tone and the ringer is on; the tone that WXApplication
        // looked up at start, before the device knew it, is looked up again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        GlobalVars.sharedInstance().setUpRing();
        // Every permission the manifest requests is granted before the app asks, whereas from
        // Android 6 on a device grants dangerous permissions only when the user allows them at run
        // time.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ResolveInfo cardApp = new ResolveInfo();
        cardApp.activityInfo = new ActivityInfo();
        cardApp.activityInfo.packageName = "sunmi.payment.L3";
        cardApp.activityInfo.name = "sunmi.payment.L3.MainActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("sunmi.payment.L3"), cardApp);
    }

    /** Lets a call on the JS thread finish before the device answers what it started. */
    private static void jsThreadDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        WXSDKManager.getInstance().postOnJSThread(done::countDown);
        done.await(30, TimeUnit.SECONDS);
    }

    private static boolean takesCallback(String module, String method) {
        return Arrays.stream(WXSDKEngine.getModule(module).getMethods()).anyMatch(m ->
                m.getName().equals(method) && Arrays.asList(m.getParameterTypes()).contains(JSCallback.class));
    }

    /** Runs the main looper in step with the clock and plays the device until done or timed out. */
    private void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + waitMillis;
        boolean last;
        do {
            last = done.getAsBoolean() || System.currentTimeMillis() >= end;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
                answer(intent);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                say("toast: " + ShadowToast.getTextOfLatestToast());
            }
            boolean nowRinging = GlobalVars.sharedInstance().ringtone != null && GlobalVars.sharedInstance().ringtone.isPlaying();
            if (nowRinging && !ringing) {
                say("sound: pay-success tone plays");
            }
            ringing = nowRinging;
            Thread.sleep(50);
        } while (!last);
    }

    @SuppressWarnings("unchecked")
    private void answer(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component != null && app.getPackageName().equals(component.getPackageName())) {
            lastScreen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(component.getClassName()), intent).setup().get();
            StringBuilder shows = new StringBuilder();
            describe(lastScreen.getWindow().getDecorView(), shows);
            say("screen " + component.getShortClassName() + ":" + shows);
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            String text = System.getProperty("host.scan", "");
            Bitmap picture = text.isEmpty() ? Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888) : MycodeActivity.QRcode(text, app);
            if (text.isEmpty()) {
                picture.eraseColor(Color.WHITE);
            }
            say("camera: takes a picture of " + (text.isEmpty() ? "a blank wall" : "a QR code of " + text));
            // The camera answer is always RESULT_OK, with a full bitmap in the data extra: a QR
            // code of the --scan text, or a blank white 280 by 280 picture when none is given. A
            // real camera app returns only a thumbnail there, and gives RESULT_CANCELED when the
            // user backs out.
            shadowOf(lastScreen).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            if (lastScreen.isFinishing()) {
                say("screen " + lastScreen.getComponentName().getShortClassName() + " closes");
            }
        } else if ("sunmi.payment.L3".equals(intent.getAction())) {
            cardPaymentApp(intent);
        } else {
            say("started " + intent);
        }
    }

    /** Answers with the result broadcast, as the card payment app does. */
    private void cardPaymentApp(Intent request) {
        // The card app answers at once, with resultCode 0 whatever the request holds, and no card
        // is presented.
        Intent result = new Intent("sunmi.payment.L3.RESULT")
                .putExtra("resultCode", 0)
                .putExtra("transId", request.getStringExtra("transId"));
        if (request.getIntExtra("transType", -1) == 0) {
            cardTrades++;
            Date now = new Date();
            long amount = request.getLongExtra("amount", 0);
            // The voucher and card numbers come from a count of sales, not from a card. For
            // example, the third sale gets voucherNo 000003 and cardNo 622848******1003, and
            // batchNo is always 000001.
            result.putExtra("amount", amount)
                    .putExtra("voucherNo", String.format("%06d", cardTrades))
                    .putExtra("referenceNo", new SimpleDateFormat("HHmmss").format(now) + String.format("%06d", cardTrades))
                    .putExtra("batchNo", "000001")
                    .putExtra("cardNo", "622848******" + String.format("%04d", 1000 + cardTrades))
                    .putExtra("transDate", new SimpleDateFormat("yyyyMMdd").format(now))
                    .putExtra("transTime", new SimpleDateFormat("HHmmss").format(now));
            say("card app: card paid " + amount + " fen for " + request.getStringExtra("transId"));
        } else {
            say("card app: receipt title set to " + request.getStringExtra("riseString"));
        }
        app.sendBroadcast(result);
    }

    private static void describe(View view, StringBuilder shows) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shows.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            String code = SZScanActivity.decode(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
            shows.append(" [QR: ").append(code).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shows);
            }
        }
    }
}
