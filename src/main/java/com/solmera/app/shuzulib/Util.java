/*
 * Checks whether an Intent can be handled before an activity is started for it.
 */
package com.solmera.app.shuzulib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 工具类
 */
public class Util {
    //判断程序是否安装(依据百望 包名）
    static public boolean isIntentExisting(Intent intent, Context context) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities whose filters include CATEGORY_DEFAULT, which
        // are the ones startActivity can launch.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;
        return isIntentSafe;
    }

}
