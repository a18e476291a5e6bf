/*
 * Callback pair that receives a JSON result on success or failure.
 */
package com.solmera.app.paySDK;

import org.json.JSONObject;

/**
 * 支付请求回调
 */
public interface PayReqCallback {
    void onSuccess(JSONObject dic);
    void onFailure(JSONObject dic);
}
