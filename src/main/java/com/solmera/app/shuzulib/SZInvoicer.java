/*
 * Starts invoice operations in an external app by firing an explicit thirdPartyBusiness intent
 * whose shuzuApp URI carries the request parameters. create and query differ only in operationType
 * and their extra parameters; each stores its listener in AppResponse, where ShuZuReceiver later
 * finds it. When no activity resolves, only a Toast is shown.
 */
package com.solmera.app.shuzulib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 开票接口类
 */
public class SZInvoicer {

    /**
     * @description 发票开具接口
     * @param appID  数族分配的应用ID，必填。
     * @param packageName  package name，必填。
     * @param context          context
     * @param bizOrderNumber   商户流水号，必填。
     * @param amount           发票价格，必填。
     * @param szInvoiceListener  开票结果监听器
     */
    static public void create(String appID, String packageName, Context context, String bizOrderNumber, String amount, SZInvoiceListener szInvoiceListener) {
        try {
            Intent intent = new Intent("android.intent.action.thirdPartyBusiness");
            // NEW_TASK is needed because context may not be an Activity, and Android requires this
            // flag to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Values are joined into the query string as given, e.g. appID "a1" and amount "9.90"
            // give ?operationType=5&appID=a1 and so on, ending in &amount=9.90.
            String s = "shuzuApp://thirdPartyBusiness" +
                    "?operationType=5" +
                    "&appID=" + appID +
                    "&packageName=" + packageName +
                    "&bizOrderNumber=" + bizOrderNumber +
                    "&amount=" + amount;
            intent.setData(Uri.parse("" + s));
            intent.setPackage("com.ayouliao.baiwang");
            // The listener is stored before the check, so it replaces the previous one even when
            // the target app is missing.
            AppResponse.getAppResponse().initSzListener(szInvoiceListener);
            // The intent is resolved against the package set on it first, so startActivity only
            // runs when a matching activity exists.
            if (Util.isIntentExisting(intent, context)) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "请先安装百望POS系统", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description 发票查询接口
     * @param appID  数族分配的应用ID，必填。
     * @param packageName  package name，必填。
     * @param context         context
     * @param fpqqlsh         百望开票返回的发票请求流水号，查询必填
     * @param szOperationInvoiceListener  查询结果监听器
     */
    static public void query(String appID, String packageName, Context context, String fpqqlsh, SZOperationInvoiceListener szOperationInvoiceListener) {
        try {
            Intent intent = new Intent("android.intent.action.thirdPartyBusiness");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Same layout as create, but with operationType=2 and fpqqlsh in place of
            // bizOrderNumber and amount.
            String s = "shuzuApp://thirdPartyBusiness" +
                    "?operationType=2" +
                    "&appID=" + appID +
                    "&packageName=" + packageName +
                    "&fpqqlsh="+fpqqlsh;
            intent.setData(Uri.parse("" + s));
            intent.setPackage("com.ayouliao.baiwang");
            AppResponse.getAppResponse().initSzOperationInvoiceListener(szOperationInvoiceListener);
            if (Util.isIntentExisting(intent, context)) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "请先安装百望POS系统", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
