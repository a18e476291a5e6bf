/*
 * Shows a payment QR code screen: onCreate reads the amount, discount and code text from the
 * launching Intent, fills the two text views and renders the code text into a 280 by 280 bitmap
 * with QRcode. A static field points at the live instance between onCreate and onDestroy so other
 * code can reach the screen, and goBack only finishes it.
 */
package com.solmera.app.paySDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnora.bizapp.R;

import java.util.Hashtable;

public class MycodeActivity extends Activity {
    private ImageView ivcode ; //二维码
    private TextView tvmoney ;
    private TextView tv_discounted_price ;
    private String paymoney ; //应付
    private String discounted_price ; //抵扣

    /**
     * The encode call, the pixel array and the bitmap all use these two sizes, so changing one
     * changes all three together.
     */
    private static final int QR_WIDTH = 280;
    private static final int QR_HEIGHT = 280;

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycode);


        tvmoney = (TextView) findViewById(R.id.tv_money);
        tv_discounted_price = (TextView) findViewById(R.id.tv_discounted_price);
        ivcode = (ImageView) findViewById(R.id.iv_code);
        Intent intent = getIntent();
        paymoney = intent.getStringExtra("totalSrcAmt");
        tvmoney.setText("支付金额："+paymoney); //设置支付金额
        discounted_price = intent.getStringExtra("discounted_price");

        // The discount line shows only when the extra is present and parses above zero; the extra
        // must be numeric text, otherwise parseDouble throws NumberFormatException and onCreate
        // fails.
        if (null != discounted_price && Double.parseDouble(discounted_price) > 0) {
            tv_discounted_price.setText("抵扣金额："+discounted_price); //设置抵扣金额
        } else {
            tv_discounted_price.setVisibility(View.GONE);   //没有抵扣，提示消失
        }

        String qrcode = intent.getStringExtra("qrcode");

        // A null bitmap from QRcode, from a missing extra or an encode error, leaves the image
        // view empty.
        ivcode.setImageBitmap(QRcode(qrcode,getApplicationContext()));

        // Static handle to the most recently created instance of this activity, until it is
        // destroyed.
        thisCode = this;
    }


    public static String TAG = "MycodeActivity";

    static public MycodeActivity thisCode = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only while it still points at this instance, so destroying an
        // older screen does not drop a newer one.
        if (thisCode == this) {
            thisCode = null;
        }
    }

    public void goBack(View v) {
        finish();
    }


    public static Bitmap QRcode(String url,Context context) {
        try{
            Log.d(TAG,url);
            Bitmap bitmap = null;
            // Null or empty text skips encoding and returns null; the length check repeats the
            // empty-string test.
            if(url != null && !"".equals(url)&& url.length() >= 1){
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // MARGIN sets the quiet zone in modules around the code, and the writer scales the
                // matrix to the requested 280 by 280.
                hints.put(EncodeHintType.MARGIN, "2");
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                BitMatrix bitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if(bitMatrix.get(x,y)){
                            // Row-major index y * width + x matches the stride QR_WIDTH passed to
                            // setPixels; set modules become opaque black, the rest opaque white.
                            pixels[y * QR_WIDTH + x] = 0xff000000;
                        }
                        else{
                            pixels[y * QR_WIDTH + x] = 0xffffffff;
                        }
                    }
                }
                //通过像素数组生成bitmap
                bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

            }
            return bitmap;
        } catch (Exception e){
            // Any encoding or bitmap error is logged and turned into a null result.
            e.printStackTrace();
            return null;
        }
    }


}
