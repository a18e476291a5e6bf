package com.solmera.app.shuzulib;

import android.content.Intent;

/**
 * 开具发票结果监听器
 */
public interface SZInvoiceListener {
    /**
     * Called with the broadcast Intent that carries the invoice result.
     */
    void Respond(Intent data);
}
