/*
 * Holds the business server endpoints. The host and log URL can be overridden through JVM system
 * properties, which are read once when the class loads.
 */
package com.solmera.app.util;

/**
 * 功能：业务API
 */
public class HttpUrl {

    public static String  HOST = System.getProperty("bizapp.host", "http://203.0.113.10:8081");

    /**
     * Built from HOST at class initialization, so assigning HOST later does not change these URLs.
     */
    public static String ADD_PAY_RECORD = HOST + "/api/trans/add"; //添加支付记录
    public static String UPDATE_PAY_RECORD = HOST + "/api/trans/update"; //更新支付记录

    public static String LOGURL = System.getProperty("bizapp.logurl", "http://upload.example/api/pos/uploadLog");   //log

}
