/*
 * Drives the scanning flow across the module and the scanning screen. The module starts
 * SZScanActivity; the test then builds that activity from the recorded intent and returns a bitmap
 * as the camera's thumbnail. The decoded text comes back to the page as the answer to whichever
 * call is waiting.
 */
package com.solmera.app.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.solmera.app.PageTest;
import com.solmera.app.paySDK.MycodeActivity;
import com.solmera.app.paySDK.SZScanActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SZScanModuleTest extends PageTest {

    /** Opens the scanning screen that the module started and lets the camera photograph the picture. */
    private Activity scan(Bitmap picture) throws Exception {
        Intent[] started = new Intent[1];
        // The module starts the screen asynchronously, so the test polls until the intent shows
        // up.
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SZScanActivity.class.getName(), started[0].getComponent().getClassName());
        // Building the screen runs onCreate, which records the camera intent read on the next
        // line.
        Activity screen = Robolectric.buildActivity(SZScanActivity.class, started[0]).setup().get();
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Delivers the picture in the "data" extra, as a camera app returns its thumbnail.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return screen;
    }

    @Test
    public void openScannerAnswersWithTheScannedCode() throws Exception {
        send("SZScanModule.openScanner", "");
        // QRcode renders the text as a QR bitmap, so decoding should give back the same text.
        Activity screen = scan(MycodeActivity.QRcode("HELLO-42", app));

        assertEquals(Map.of("result", "success", "data", "HELLO-42"), answer("SZScanModule.openScanner"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPictureWithoutACodeGivesNoResultAndShowQRCodeTakesTheNextOne() throws Exception {
        // A blank white picture has no code, so decode returns null and nothing is posted.
        Bitmap wall = Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.WHITE);
        send("SZScanModule.openScanner", "");
        assertTrue(scan(wall).isFinishing());
        // The failed scan leaves no answer at all.
        assertNull(answers.poll(500, TimeUnit.MILLISECONDS));

        send("SZScanModule.openScanner", "");
        // The scan is answered on showQRCode's callback, the one registered last, while the
        // earlier openScanner gets nothing.
        send("SZScanModule.showQRCode", "[{}]");
        scan(MycodeActivity.QRcode("NEXT", app));
        assertEquals(Map.of("result", "success", "data", "NEXT"), answer("SZScanModule.showQRCode"));
    }

    @Test
    public void scanGetContentAnswersTheContent() {
        SZScanModule module = new SZScanModule();
        // Replaces the module's callback so the answer can be read without the bridge.
        module.callback_g = data -> answers.add(new Object[] {"scan", data});

        module.scanGetContent("C-1");

        // The content arrives wrapped as success data.
        assertEquals(Map.of("result", "success", "data", "C-1"), answers.poll()[1]);
    }
}
