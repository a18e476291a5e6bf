/* Stand-in for the Weex engine (not served): a native view of the page, made by
 * initComponentHostView and set through its @WXComponentProp setters. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.Method;
import java.util.Map;

public class WXComponent {
    private final WXSDKInstance mInstance;
    private View mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        mInstance = instance;
    }

    protected View initComponentHostView(Context context) {
        return null;
    }

    public boolean isLazy() {
        return false;
    }

    /** Makes the host view, as the renderer does when the node is laid out. */
    public void createView() {
        mHost = initComponentHostView(mInstance.getContext());
    }

    public View getHostView() {
        return mHost;
    }

    /** Hands each attribute of the node to the setter of its prop, as text. */
    public void updateProperties(Map<String, Object> props) throws Exception {
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                m.invoke(this, String.valueOf(props.get(prop.name())));
            }
        }
    }
}
