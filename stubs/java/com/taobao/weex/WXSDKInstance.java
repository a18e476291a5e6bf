/* Stand-in for the Weex engine (not served): one JS page, with the bridge's part. A module call
 * made by the page finds the registered module, makes one instance of it for this page at its
 * first call, turns the JSON arguments into the method's parameter types (fastjson JSONObject for
 * Map, fastjson or org.json arrays as declared, String, Integer, a JSCallback for each callback
 * parameter) and runs it on the main looper or the JS thread as its @JSMethod says. Callbacks,
 * return values and global events reach the page's Listener. */
package com.taobao.weex;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WXSDKInstance {
    /** What the JS page hears: {@code from} is "Module.method" or "globalEvent NAME". */
    public interface Listener {
        void onMessage(String from, Object data);
    }

    private final Context mContext;
    private final Map<String, WXModule> modules = new HashMap<>();
    private Listener listener;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        tell("globalEvent " + eventName, params);
    }

    /** Calls module.method with a JSON array of arguments, asynchronously as the bridge does. */
    public void callModule(String module, String method, String jsonArgs) {
        final String name = module + "." + method;
        final Method target = findMethod(module, method);
        final JSONArray args = jsonArgs == null || jsonArgs.trim().isEmpty()
                ? new JSONArray() : JSON.parseArray(jsonArgs);
        Runnable call = () -> {
            try {
                Object result = target.invoke(moduleInstance(module), toParameters(target, args, name));
                if (target.getReturnType() != void.class) {
                    tell(name, result);
                }
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        if (target.getAnnotation(JSMethod.class).uiThread()) {
            WXSDKManager.getInstance().postOnUiThread(call, 0);
        } else {
            WXSDKManager.getInstance().postOnJSThread(call);
        }
    }

    private static Method findMethod(String module, String method) {
        Class<? extends WXModule> type = WXSDKEngine.getModule(module);
        if (type == null) {
            throw new IllegalArgumentException("no module registered as " + module);
        }
        for (Method m : type.getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class)) {
                return m;
            }
        }
        throw new IllegalArgumentException(module + " has no JS method " + method);
    }

    private synchronized WXModule moduleInstance(String module) throws Exception {
        WXModule instance = modules.get(module);
        if (instance == null) {
            instance = WXSDKEngine.getModule(module).getDeclaredConstructor().newInstance();
            instance.mWXSDKInstance = this;
            modules.put(module, instance);
        }
        return instance;
    }

    private Object[] toParameters(Method method, JSONArray args, String name) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == JSCallback.class) {
                values[i] = (JSCallback) data -> tell(name, data);
            } else {
                values[i] = convert(next < args.size() ? args.get(next) : null, types[i]);
                next++;
            }
        }
        return values;
    }

    private static Object convert(Object value, Class<?> type) throws Exception {
        if (value == null) {
            return null;
        } else if (type == org.json.JSONArray.class) {
            return new org.json.JSONArray(JSON.toJSONString(value));
        } else if (type == String.class) {
            return value instanceof String ? value : JSON.toJSONString(value);
        } else if (type == Integer.class || type == int.class) {
            return ((Number) value).intValue();
        }
        return value;
    }

    private void tell(String from, Object data) {
        if (listener != null) {
            listener.onMessage(from, data);
        }
    }
}
