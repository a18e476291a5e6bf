package com.solmera.app;

import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.bankCardPay.sunmi.ShengPayUtil;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;

import ble.BLEServer;

/**
 * Robolectric makes a new application for each test, while the app's singletons live on in the
 * test class loader: drop them after each test so that the next one starts as a new process.
 */
public abstract class AppTest {
    @After
    public void dropSingletons() throws Exception {
        clear(GlobalVars.class, "instance");
        clear(ShengPayUtil.class, "instance");
        clear(BLEServer.class, "instance");
        clear(EventBus.class, "defaultInstance");
        ShengPayUtil.registerBroadcastReceiver = false;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
