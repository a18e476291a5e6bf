/*
 * Routes invoice result broadcasts to the listener that AppResponse holds for that action: the
 * create action goes to the SZInvoiceListener, the query action to the SZOperationInvoiceListener,
 * and other actions are only logged.
 */
package com.solmera.app.shuzulib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 发票结果广播接收者
 */
public class ShuZuReceiver extends BroadcastReceiver {
    public String TAG = "ShuZuReceiver";
    /**
     * Both are constant variables, which lets the switch use them as case labels.
     */
    public final String INVOICE_CREATE = "com.shuzuInvoiceReceiver.create",
            INVOICE_QUERY = "com.shuzuInvoiceReceiver.query";

    public SZInvoiceListener szInvoiceListener;
    public SZOperationInvoiceListener szOperationInvoiceListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.d(TAG, intent.getAction());
            switch (intent.getAction()) {
                case INVOICE_CREATE:
                    // The listener is looked up at delivery time, so it is whichever create or
                    // query call registered last.
                    szInvoiceListener = AppResponse.getAppResponse().getSzInvoiceListener();
                    szInvoiceListener.Respond(intent);
                    break;
                case INVOICE_QUERY:
                    szOperationInvoiceListener = AppResponse.getAppResponse().getSzOperationInvoiceListener();
                    szOperationInvoiceListener.Respond(intent);
                    break;
            }
            Log.d(TAG, "onReceive: "+intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
