/*
 * Declares an otherwise empty class that holds only a log tag.
 */
package com.solmera.app.hotreload;

/**
 * 热重载管理
 */
public class HotReloadManager {

    private final static String TAG = "HotReloadManager";

}
