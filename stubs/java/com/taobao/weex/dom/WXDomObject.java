/* Stand-in for the Weex engine (not served): a node of the page's DOM. */
package com.taobao.weex.dom;

public class WXDomObject {
}
