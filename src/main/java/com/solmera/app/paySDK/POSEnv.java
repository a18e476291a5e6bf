/*
 * Each static check reads the POSDeviceType meta-data string from this app's own manifest and
 * compares it with one fixed device-type constant. The constant sits on the left of equals, so a
 * missing key gives false rather than an exception, and since the seven constants all differ, at
 * most one check returns true for a given manifest.
 */
package com.solmera.app.paySDK;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class POSEnv {

    public static boolean isSunmiPOS(Context context) throws PackageManager.NameNotFoundException {
        // GET_META_DATA is needed for metaData to be filled; if the application declares no
        // meta-data at all, metaData is null and the next line throws NullPointerException.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // The cast expects text; a value the platform parses as a number or boolean is stored as
        // another type, and the cast then throws ClassCastException.
        String device = (String) appInfo.metaData.get("POSDeviceType");
        return "SUNMI".equals(device);
    }

    public static boolean isShengbenPOS(Context context) throws PackageManager.NameNotFoundException {
        // NameNotFoundException is declared by getApplicationInfo, so every caller must handle it,
        // as getUUID in GlobalVars does.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String device = (String) appInfo.metaData.get("POSDeviceType");
        return "SHENGBEN".equals(device);
    }

    public static boolean isShiDaPOS(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String device = (String) appInfo.metaData.get("POSDeviceType");
        return "SHIDA".equals(device);
    }

    public static boolean isWangPOS(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String device = (String) appInfo.metaData.get("POSDeviceType");
        return "WANG".equals(device);
    }

    public static boolean isHisensePOS(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String device = (String) appInfo.metaData.get("POSDeviceType");
        return "HISENSE".equals(device);
    }

    public static boolean isBaiFuPOS(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String device = (String) appInfo.metaData.get("POSDeviceType");
        return "BAIFU".equals(device);
    }

    public static boolean isGuoWeiPOS(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String device = (String) appInfo.metaData.get("POSDeviceType");
        return "GUOWEI".equals(device);
    }
}
