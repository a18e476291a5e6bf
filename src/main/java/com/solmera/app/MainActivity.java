package com.solmera.app;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.weex.WXSDKInstance;
import com.solmera.app.paySDK.GlobalVars;

/**
 * Hosts the Weex page; its instance becomes the current page that global events go to.
 */
public class MainActivity extends Activity {
    private WXSDKInstance mWXSDKInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXSDKInstance = new WXSDKInstance(this);
        GlobalVars.sharedInstance().wxsdkInstance = mWXSDKInstance;
    }
}
