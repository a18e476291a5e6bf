/*
 * Holds app-wide payment state and helpers behind one lazily created instance, whose default
 * SharedPreferences back the string get, set and remove methods used by the static key routines.
 * Device identity comes from getUUID2, which hashes telephony and Android ID values, and
 * getBizOrderNumber appends a trimmed millisecond clock to it; getUUID reads a system serial
 * property instead when the POSEnv device check matches. getMerchantPubkey turns the RSA public
 * key into PEM text and caches it in preferences under two keys, a flag and the text. The ringtone
 * must be loaded by setUpRing before playRingForPaySuccess can play anything.
 */
package com.solmera.app.paySDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelnora.bizapp.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.solmera.app.WXApplication;
import com.solmera.app.paySDK.encrypt.Base64;
import com.solmera.app.paySDK.encrypt.EncryptionUtil;
import com.solmera.app.paySDK.encrypt.RSA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalVars {
    /**
     * volatile lets the unlocked null check in sharedInstance see an instance whose
     * sharedPreferences assignment is already visible.
     */
    private static volatile GlobalVars instance = null; // 单例

    /** 收款提示音 */
    public Ringtone ringtone = null;

    /** 路边登录用户 */
    public JSONObject roadsideLoginUser = null;


    /** 本地存储 */
    public SharedPreferences sharedPreferences = null;

    /** 单例方法 */
    public static GlobalVars sharedInstance() {
        // Lazy creation under the class lock. The second null check keeps two threads that both
        // passed the first check from each creating an instance; it is published only once its
        // preferences are set.
        if (instance == null) {
            synchronized (GlobalVars.class) {
                if(instance == null) {
                    GlobalVars created = new GlobalVars();
                    created.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WXApplication.getContext());
                    instance = created;
                }
            }
        }
        return instance;
    }

    /** 获取uuid (商米POS读取设备序列号，其他设备使用getUUID2) */
    public static String getUUID() {
        // Starts empty, so any caught exception below yields an empty result rather than null.
        String uuid = "";
        Context context = WXApplication.getContext();
        try {
            // The POSEnv check reads the POSDeviceType manifest meta-data; on a match the serial
            // comes from the hidden android.os.SystemProperties.get through reflection, otherwise
            // from the hash-based getUUID2.
            if (POSEnv.isSunmiPOS(context)) {
                Class<?> clz = Class.forName("android.os.SystemProperties");
                Method method = clz.getMethod("get", String.class);
                // SystemProperties.get is static, so invoke ignores its first argument.
                uuid = String.valueOf(method.invoke(clz, "ro.serialno"));
            } else {
                uuid = getUUID2();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Each failure, including reflection errors and a missing package, is only logged, and
            // the empty string is returned uppercased.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return uuid.toUpperCase();
    }

    private static String TAG = "GlobalVars";
    /** android获取UUID通用方法 */
    public static String getUUID2() {
        Context context = WXApplication.getContext();

        // Any of the three sources can return null, for example with no SIM present, and each null
        // is replaced by "1" below so hashing never dereferences null.
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String tmSerial, androidId, tmDevice;

        tmSerial = tm.getSimSerialNumber();

        tmDevice = tm.getDeviceId();

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.i(TAG, "uuid: " + tmSerial + "," + tmDevice + "," + androidId);

        if (tmSerial == null) {
            tmSerial = "1";
        }

        if (tmDevice == null) {
            tmDevice = "1";
        }

        if (androidId == null) {
            androidId = "1";
        }

        // The Android ID hash fills the 64 most significant bits, the device ID hash is shifted
        // into the upper half of the least significant bits, and the SIM serial hash is ORed into
        // the lower half; with all three defaulted, each hash is "1".hashCode() = 49.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        String uuid = deviceUuid.toString().replace("-", "");
        // Dashless toString gives 32 hex digits; characters 8 to 23 are the low half of the most
        // significant bits and the high half of the least significant bits, so the result is
        // "AND2" plus 16 hex digits, 20 characters in all.
        uuid = "AND2" + uuid.substring(8,24);
        Log.i(TAG, "uuid: " + uuid.toUpperCase());

        return uuid.toUpperCase();
    }

    /**
     * 生成订单号：uuid + 时间戳去掉前4位
     */
    public static String getBizOrderNumber() {
        String uuid = GlobalVars.getUUID2();
        // Drops the first four digits of the millisecond clock; a 13-digit value leaves 9 digits,
        // giving a 29-character order number after the 20-character device ID, and two calls in
        // the same millisecond give the same number.
        String start = String.valueOf(System.currentTimeMillis()).substring(4);
        String no = uuid + start;
        Log.i(TAG,"getBizOrderNumber: " + no);


        return no;
    }

    /** 获取商户公钥 */
    public static String getMerchantPubkey(boolean refresh) {

        // refresh clears only the saved flag, so the key pair call below runs and a new PEM
        // overwrites the cached one; without refresh a non-empty cached PEM is returned at once.
        if (refresh) {
            GlobalVars.sharedInstance().removeSharedString("SaveMerchantPubkey");
        } else {
            String key = GlobalVars.sharedInstance().getSharedString("MerchantPubkey", "");
            if (key.length() > 0) {
                return key;
            }

            WXLogUtils.e(TAG,"读取本地公钥不存在,即将重新生成商户公钥");
            // An empty cache also clears the flag, so the PEM is rebuilt even if the flag still
            // reads 1.
            GlobalVars.sharedInstance().removeSharedString("SaveMerchantPubkey");
        }

        String saveKey = GlobalVars.sharedInstance().getSharedString("SaveMerchantPubkey","0");
        // The flag defaults to 0 when absent, so a first run reaches rsaKeyPairFormKS.
        if ("0".equals(saveKey)) {
            //创建密钥
            RSA.rsaKeyPairFormKS(WXApplication.getContext());
        }

        //获取商户公钥
        String publicKey = new String(Base64.encode(RSA.rsaPublicKey().getEncoded()));
        StringBuilder pulicKeyPem = new StringBuilder();
        pulicKeyPem.append("-----BEGIN PUBLIC KEY-----\n");
        // Splits the Base64 text into 64-character lines; for example 216 characters give
        // ceil(3.375) = 4 lines, three of 64 and a last one of 24 that substring takes to the end.
        int ceil = (int) Math.ceil(publicKey.length() / 64f);
        for (int i = 0; i < ceil; i++) {
            if (i == ceil - 1) {
                pulicKeyPem.append(publicKey.substring(i * 64));
            } else {
                pulicKeyPem.append(publicKey.substring(i * 64, (i + 1) * 64));
            }
            pulicKeyPem.append("\n");
            // Logs the partial PEM on every pass, so the last entry shows all lines but the
            // footer.
            Log.d("key", pulicKeyPem.toString());
        }
        pulicKeyPem.append("-----END PUBLIC KEY-----");
        Log.i(TAG,"publicKey" + pulicKeyPem);

        // Flag and text are written only once the PEM is complete; a later call without refresh
        // reads only the text.
        GlobalVars.sharedInstance().setSharedString("SaveMerchantPubkey","1");
        GlobalVars.sharedInstance().setSharedString("MerchantPubkey",pulicKeyPem.toString());

        return pulicKeyPem.toString();
    }

    /** 设置提示音 */
    public void setUpRing() {
        // Builds an android.resource URI from the package name and the raw resource ID of
        // paysuccess; RingtoneManager can return null for it, which leaves ringtone null.
        Uri notification = Uri.parse("android.resource://com.pelnora.bizapp/" + R.raw.paysuccess);
        ringtone = RingtoneManager.getRingtone(WXApplication.getContext(), notification);
    }

    /** 播放收款成功提示音 */
    public void playRingForPaySuccess() {
        Log.i(TAG,"playSound start");
        try {
            // Nothing plays unless setUpRing has run first; a tone already playing is not
            // restarted, and any exception from the player is logged and dropped.
            if (ringtone != null) {
                if (!ringtone.isPlaying()) {
                    ringtone.play();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //本地存储读写
    public void setSharedString(String key, String value) {
        // commit writes synchronously and blocks until the write finishes; these three helpers
        // need the sharedPreferences set by sharedInstance, so they must be called on that
        // instance.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public String getSharedString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void removeSharedString(String key) {
        sharedPreferences.edit().remove(key).commit();
    }

    /**
     * @param result -1 或 1
     * @param value 数据
     * @return dictionary 参数
     */
    static public Map<String, String> callbackData(String result, String value){
        // Builds the two-key map handed back to callers; the Object overload below is chosen at
        // compile time when the payload is not a String.
        Map<String, String> data = new HashMap<>();
        data.put("result", result);
        data.put("data", value);
        return data;
    }

    static public Map<String, Object> callbackData(String result, Object object){
        Map<String, Object> data = new HashMap<>();
        data.put("result", result);
        data.put("data", object);
        return data;
    }

    public static String POS_INFO_RESULT = "POS_INFO_RESULT";

    //商户标记两种扫码方式
    public static int CODE_PAY = 1;
    public static int SCAN_PAY = 2;
    //平台端截取的用户扫的二维码
    public String scanContent = "";

    //上次扫码支付时，提交给服务器的业务订单号
    public String lastScanPayBizOrderNumber = "";

    //平台（外部）商户Id
    public String outMerchantId = "";

    //路边登录的地址
    public String roadsideLocationUrl = null;

    //当前显示的页面
    public WXSDKInstance wxsdkInstance = null;

    /** 判断当前线程是否为UI线程 */
    public static void isUIThread(String idenfify) {
        if (WXUtils.isUiThread()) {
            WXLogUtils.i(TAG,"**** 当前线程是UI线程 ****" + idenfify);
        }
        else {
            WXLogUtils.i(TAG,"**** 当前线程不是UI线程 ****" + idenfify);
        }
    }

    /** 通过输入流读取文件内容并转化为String类型 */
    public String readTextFile(InputStream is) {
        // Copies the stream in 1024-byte chunks until read returns -1, so an empty stream yields
        // an empty string; the finally block closes the input stream on every path, including the
        // null return.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        byte[] buf = new byte[1024];
        try {
            while ((i = is.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, i);
            }
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // 读取出错时不返回不完整的内容
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // toString decodes the bytes with the platform default charset.
        return byteArrayOutputStream.toString();
    }

    /** 路边-获取POST接口参数 */
    public static JSONObject encryptReqParams(String data) {
        //数据
        String key = "YOUR_APP_KEY";
        String secret = "YOUR_APP_SECRET";//密钥
        // ts is whole seconds, not milliseconds.
        String ts = String.valueOf(System.currentTimeMillis()/1000);//当前时间
        String ve = "1.0";//版本号
        // The signing string joins data, key, secret, ts and ve in this fixed order with data
        // unescaped; the secret goes into the MD5 signature but is not itself put in the returned
        // JSON.
        String sign = "data="+data+"&key="+key+"&secret="+secret+"&ts="+ts+"&ve="+ve;
        sign = EncryptionUtil.md5(sign);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("ts", ts);
            jsonObject.put("ve", ve);
            jsonObject.put("sign", sign);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
