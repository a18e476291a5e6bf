/*
 * Sends JSON POST requests to the business server and parses the replies. HttpCommonRequest first
 * adds the device serial to the caller's map. It then builds a new OkHttpClient with 120-second
 * timeouts and logs a copy of the parameters without sensitive fields. It posts synchronously with
 * a User-Agent built from app and system version properties, and returns the response body as a
 * JSONObject. ReportLog runs the same request on a new thread against the log URL and discards any
 * error.
 */
package com.solmera.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpInterface {


    public static final int LOGIN_INFO = 1;//登陆

    /**
     * WEEB SERVER数据请求超时
     */
    public static final int CONNTECT_TIMEOUT_60 = 60;
    /**
     * 60*2 gives 120 seconds. The client below uses the 120-second values for connect, write and
     * read.
     */
    public static final int CONNTECT_TIMEOUT_120 = 60*2;	//长超时

    public static final int WRITE_TIMEOUT_60 = 60;
    public static final int WRITE_TIMEOUT_120 = 60*2;		//长超时

    public static final int READ_TIMEOUT_60 = 60;
    public static final int READ_TIMEOUT_120 = 60*2;		//长超时

    /**
     * Declares the body as UTF-8 JSON for every request built here.
     */
    private final static MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    private static String TAG = "HttpInterface";

    /**
     * 网络请求调用方法
     * @param param
     * @param URL
     * @return
     * @throws Exception
     */
    public static JSONObject HttpCommonRequest(Map param,String URL,Context context) throws Exception{
        try{
            //添加设备序列号
            Class<?> c = Class.forName("android.os.SystemProperties");
            // SystemProperties is not public API, so its static get is reached by reflection, and
            // the receiver passed to invoke is ignored.
            Method get = c.getMethod("get", String.class);
            // This writes into the caller's map, so the map must be mutable. The same serial goes
            // into both device_id and merchantInput.
            param.put("device_id", String.valueOf(get.invoke(c, "ro.serialno")));
            param.put("merchantInput", String.valueOf(get.invoke(c, "ro.serialno")));
            // The body JSON is taken before the log copy strips fields, so the sensitive values
            // are still sent.
            JSONObject dataJSON = new JSONObject(param);
            // 设置超时
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(CONNTECT_TIMEOUT_120, TimeUnit.SECONDS)
                    .writeTimeout(WRITE_TIMEOUT_120, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_120, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            // 日志中不输出token、卡号、授权号和会员号
            JSONObject logJSON = new JSONObject(param);
            logJSON.remove("token");
            logJSON.remove("cardNo");
            logJSON.remove("oriAuthNo");
            logJSON.remove("memberId");
            Log.d(TAG,logJSON.toString());
            Log.d(TAG,URL);
            RequestBody body = RequestBody.create(JSON, dataJSON.toString());
            // 请求体
            Request request = new Request.Builder()
                    .url(URL).addHeader("User-Agent",getUserAgent(context)).post(body)
                    .build();
        // 请求加入调度 同步
            Response response = client.newCall(request).execute();
            // The HTTP status is not checked. Any body is read whole, and a non-JSON body makes
            // the next line throw.
            String respStr = response.body().string();
            Log.d(TAG, respStr);
            return new JSONObject(respStr);

        }catch(Exception e){

             e.printStackTrace();
            // Rethrown after printing so each caller decides how to report the failure.
            throw e;
        }

    }

    /**
     * 上传LOG
     * @param map
     */
    public static void ReportLog(final Map map, final Context context) {
        // Fire-and-forget: the result is ignored and failures are only printed.
        new Thread(){
            @Override
            public void run() {
                try{
                    HttpCommonRequest(map, HttpUrl.LOGURL, context);
                }catch (Exception ex){
                     ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 请求 url
     *
     * @param context
     */
    private static String getUserAgent(Context context) {
        String userAgent = "";
        try {
            // Gives "ExampleApp:<name>,ExampleVersionCode:<code>,versionName:<sys
            // name>,versionCode:<sys code>". If either system lookup throws, the whole agent stays
            // "".
            userAgent = "ExampleApp:" + getCurrentPOSAppVersion(context)+",versionName:"+getDeviceVersionName(context)+",versionCode:"+getDeviceVersionCode(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userAgent;
    }


    /**
     * 获取当前应用程序的版本号
     * @return
     */
    private static String getCurrentPOSAppVersion(Context context) {
        // Stays "" if the package lookup fails.
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName+",ExampleVersionCode:"+ pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取设备系统版本名称
     * @param context
     * @return
     */
    private static String getDeviceVersionName(Context context) throws Exception {
        String name = "ro.version.sunmi_versionname";
        // invoke gets null as its receiver because get is static. Reflection failures propagate to
        // getUserAgent.
        return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
    }

    /**
     * 获取设备系统内部版本号
     * @param context
     * @return
     */
    private static String getDeviceVersionCode(Context context) throws Exception {
        String code = "ro.version.sunmi_versioncode";
        return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, code);
    }

}
