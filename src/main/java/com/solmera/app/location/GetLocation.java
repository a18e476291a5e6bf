/*
 * Starts location tracking once the needed permissions are held, and posts a position report to
 * the roadside location URL. startLocation checks five permissions together and then either starts
 * AmapLocation or asks for them. reportLocation builds a parameter object from the coordinates,
 * device id and login token. It encrypts that object with GlobalVars.encryptReqParams and posts
 * the result synchronously.
 */
package com.solmera.app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.taobao.weex.utils.WXLogUtils;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.PayReq;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GetLocation {
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1;

    /**
     * 动态获取权限，开启位置上报
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_LOCATION)
    public static void startLocation(Context context) {
        // The context must be an Activity; the cast runs before any permission check and throws
        // ClassCastException otherwise.
        Activity activity = (Activity)context;

        String[] perms = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };
        // All five permissions must be held; if any is missing, one request is made for the whole
        // list.
        if (EasyPermissions.hasPermissions(context, perms)) {
            try {
                AmapLocation.sharedInstance().startLocation();
            } catch (Exception e) {
                WXLogUtils.e(e.getMessage());
            }
        } else {
            EasyPermissions.requestPermissions(activity, "请开起位置权限，以正常使用位置上报功能",
                    REQUEST_CODE_PERMISSION_LOCATION, perms);
        }
    }

    /**
     * 上报位置
     */
    public static void reportLocation(String longitude, String latitude) throws JSONException {
        JSONObject loginUser = GlobalVars.sharedInstance().roadsideLoginUser;
        JSONObject params = new JSONObject();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("sn", GlobalVars.getUUID());
        // getString throws JSONException when the login user has no token, and the exception
        // reaches the caller through the throws clause.
        params.put("token", loginUser.getString("token"));
        JSONObject postData = GlobalVars.encryptReqParams(params.toString());

        String HttpUrl = GlobalVars.sharedInstance().roadsideLocationUrl;
        OkHttpClient client = new OkHttpClient
                .Builder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();

        RequestBody body = RequestBody.create(PayReq.JSON, postData.toString());

        Request request = new Request.Builder()
                .url(HttpUrl)
                .addHeader("User-Agent", "roadside")
                .post(body)
                .build();
        try {
            // execute blocks until the reply arrives, so this must run off Android's main thread;
            // an IOException is only printed and the report is dropped.
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            WXLogUtils.d("上报位置响应: " + json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
