/*
 * Lazily created single instance holding the latest invoice creation listener and invoice query
 * listener; SZInvoicer stores them before starting the invoicing app, and ShuZuReceiver reads them
 * when a result broadcast arrives.
 */
package com.solmera.app.shuzulib;

public class AppResponse {

    private static AppResponse appResponse;
    private SZInvoiceListener szInvoiceListener;
    private SZOperationInvoiceListener szOperationInvoiceListener;

    private  AppResponse(){};

    static public AppResponse getAppResponse(){
        if (appResponse==null){
            appResponse=new AppResponse();
        }
        return appResponse;
    }

    public SZInvoiceListener getSzInvoiceListener() {
        return szInvoiceListener;
    }

    /**
     * Replaces any earlier listener, so only the latest request's listener receives a result.
     */
    public void initSzListener(SZInvoiceListener szInvoiceListener) {
        this.szInvoiceListener = szInvoiceListener;
    }

    public void initSzOperationInvoiceListener(SZOperationInvoiceListener szOperationInvoiceListener) {
        this.szOperationInvoiceListener = szOperationInvoiceListener;
    }

    public SZOperationInvoiceListener getSzOperationInvoiceListener() {
        return szOperationInvoiceListener;
    }
}
