/* Stand-in for the Weex engine (not served): a component that holds others. */
package com.taobao.weex.ui.component;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public class WXVContainer extends WXComponent {
    public WXVContainer(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
    }
}
