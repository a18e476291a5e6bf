/*
 * Immutable EventBus event that hands decoded code text from the scanning screen to whoever
 * subscribes.
 */
package com.solmera.app.eventBean;

/**
 * 扫码结果，由扫码页面通过 EventBus 发出
 */
public class ScanResult {
    private final String content;

    public ScanResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Used only for logging; prints the raw content.
        return "ScanResult{content='" + content + "'}";
    }
}
