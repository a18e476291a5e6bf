/* Stand-in for the Weex engine (not served): a JS function handed to a module method. */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
