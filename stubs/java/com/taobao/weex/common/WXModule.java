/* Stand-in for the Weex engine (not served): base of the JS-callable modules. */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    /** The page that made this module; set by the bridge before the first call. */
    public WXSDKInstance mWXSDKInstance;
}
