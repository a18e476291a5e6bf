/*
 * EventBus event carrying a payment result map, which is stored as given and not copied.
 */
package com.solmera.app.eventBean;

import java.util.Map;

/**
 * 支付结果，轮询结束时通过 EventBus 发出
 */
public class PayReqResult {
    public final Map<String, String> result;

    public PayReqResult(Map<String, String> result) {
        this.result = result;
    }
}
