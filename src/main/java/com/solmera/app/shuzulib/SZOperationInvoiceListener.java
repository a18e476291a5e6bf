package com.solmera.app.shuzulib;

import android.content.Intent;

/**
 * 查询发票结果监听器
 */
public interface SZOperationInvoiceListener {
    /**
     * Called with the broadcast Intent that carries the query result.
     */
    void Respond(Intent data);
}
