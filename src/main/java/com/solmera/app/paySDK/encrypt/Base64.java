/*
 * Delegates to the Android encoder; NO_WRAP yields one unbroken line with no trailing newline.
 */
package com.solmera.app.paySDK.encrypt;

/**
 * Base64 编码，不换行
 */
public class Base64 {
    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }
}
