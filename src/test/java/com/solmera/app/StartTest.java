/*
 * Checks start-up as Robolectric runs it from the manifest. The application class must be
 * WXApplication, and each module and component name must resolve to its class in the Weex engine.
 * Creating MainActivity must then publish a Weex instance whose context is that activity.
 */
package com.solmera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import com.solmera.app.extend.SZDeviceModule;
import com.solmera.app.extend.SZHttpsPostModule;
import com.solmera.app.extend.SZScanModule;
import com.solmera.app.jpush.JpushWeexPluginModule;
import com.solmera.app.paySDK.GlobalVars;
import com.solmera.app.paySDK.SZPayModule;
import com.solmera.app.printer.SZPriterModule;
import com.solmera.app.pushmsg.SZPushMsgModule;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seldarex.SZProcessLoading;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void appComesUpWithItsModulesAndPage() {
        // Robolectric builds the application class named in the manifest, so this checks the
        // manifest entry.
        assertSame(WXApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals(SZPayModule.class, WXSDKEngine.getModule("SZPayModule"));
        assertEquals(SZHttpsPostModule.class, WXSDKEngine.getModule("SZHttpsPostModule"));
        assertEquals(SZScanModule.class, WXSDKEngine.getModule("SZScanModule"));
        assertEquals(SZDeviceModule.class, WXSDKEngine.getModule("SZDeviceModule"));
        assertEquals(SZPriterModule.class, WXSDKEngine.getModule("SZPriterModule"));
        assertEquals(SZPushMsgModule.class, WXSDKEngine.getModule("SZPushMsgModule"));
        assertEquals(JpushWeexPluginModule.class, WXSDKEngine.getModule("JpushWeexPluginModule"));
        // Components are looked up in a separate registry from modules.
        assertEquals(SZProcessLoading.class, WXSDKEngine.getComponent("SZProcessLoading"));

        MainActivity page = Robolectric.setupActivity(MainActivity.class);

        // MainActivity's onCreate stores its instance in GlobalVars, which is how the other page
        // tests find the page.
        assertSame(page, GlobalVars.sharedInstance().wxsdkInstance.getContext());
    }
}
