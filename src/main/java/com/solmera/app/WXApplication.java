/*
 * Holds a static reference to itself from onCreate so that other code can reach the application
 * context without passing one around. On create, it starts the Weex engine, then binds each module
 * and component name to its class; JS pages ask for them by those names. Last, it prepares the
 * shared ring in GlobalVars and the printer, so both exist before any page runs.
 */
package com.solmera.app;

import android.app.Application;
import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.solmera.app.extend.SZDeviceModule;
import com.solmera.app.extend.SZHttpsPostModule;
import com.solmera.app.extend.SZScanModule;
import com.solmera.app.jpush.JpushWeexPluginModule;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.SZPayModule;
import com.solmera.app.printer.PrinterHelper;
import com.solmera.app.printer.SZPriterModule;
import com.solmera.app.pushmsg.SZPushMsgModule;

import seldarex.SZProcessLoading;

/**
 * Sets up Weex, registers the modules (under their class names) and the component that the JS
 * pages use, the pay-success sound and the built-in printer.
 */
public class WXApplication extends Application {
    /**
     * Set once in onCreate; null until the application has been created.
     */
    private static WXApplication instance = null;

    public static WXApplication getInstance() {
        return instance;
    }

    /**
     * Valid only after onCreate has run, because it dereferences instance directly.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        WXSDKEngine.initialize(this);
        // The string given here is the name a JS page uses to require the module; StartTest checks
        // every mapping.
        WXSDKEngine.registerModule("SZPayModule", SZPayModule.class);
        WXSDKEngine.registerModule("SZHttpsPostModule", SZHttpsPostModule.class);
        WXSDKEngine.registerModule("SZScanModule", SZScanModule.class);
        WXSDKEngine.registerModule("SZDeviceModule", SZDeviceModule.class);
        WXSDKEngine.registerModule("SZPriterModule", SZPriterModule.class);
        WXSDKEngine.registerModule("SZPushMsgModule", SZPushMsgModule.class);
        WXSDKEngine.registerModule("JpushWeexPluginModule", JpushWeexPluginModule.class);
        WXSDKEngine.registerComponent("SZProcessLoading", SZProcessLoading.class);

        // Runs after Weex setup and before any activity starts.
        GlobalVars.sharedInstance().setUpRing();
        PrinterHelper.createPrinter();
    }
}
