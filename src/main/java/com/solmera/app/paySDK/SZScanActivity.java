/*
 * Acts as a screen with no layout of its own: it asks the camera app for a photo as soon as it is
 * created. It then decodes the returned thumbnail with ZXing, posts the text on the default
 * EventBus and closes itself. The static decode can also be used without the activity.
 */
package com.solmera.app.paySDK;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.solmera.app.eventBean.ScanResult;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫码页面：请相机拍一张照片，识别其中的二维码或条码，结果通过 EventBus 发出 ScanResult 后关闭；
 * 取消或识别不到时直接关闭。
 */
public class SZScanActivity extends Activity {
    /**
     * Request code that ties the camera result back to this screen's own request.
     */
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail, carried in the
        // result's "data" extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each guard leads to finishing with no event: a cancel, a missing intent, or missing
        // extras.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            String content = decode((Bitmap) data.getExtras().get("data"));
            if (content != null) {
                // Nothing is posted when no code is found, so a listener waiting for a ScanResult
                // gets no answer for that attempt.
                EventBus.getDefault().post(new ScanResult(content));
            }
        }
        // Finishes on every path, so the screen never stays open after the camera returns.
        finish();
    }

    /** 识别图片中的码，没有码时返回 null */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, in rows of width; a 280×280 picture gives 78,400 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // MultiFormatReader tries every supported 1D and 2D format; a picture with no code
            // throws NotFoundException and gives null.
            return new MultiFormatReader().decode(image).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
