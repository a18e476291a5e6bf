/* Stand-in for the Weex engine (not served): initialisation and the registry of the modules and
 * components that JS pages may use, by name. */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new ConcurrentHashMap<>();

    public static void initialize(Application application) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().startJSThread();
    }

    /**
     * This returns true for any name and class, keeping the last class given for a name, while a
     * null name or class throws from the map. Weex's registerModule returns false for a null name
     * or class.
     */
    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        components.put(type, componentClass);
        return true;
    }

    public static Class<? extends WXModule> getModule(String name) {
        return modules.get(name);
    }

    public static Class<? extends WXComponent> getComponent(String type) {
        return components.get(type);
    }
}
