/*
 * A Weex component that shows a horizontal Android ProgressBar driven by a "process" attribute
 * given as a fraction between 0 and 1.
 */
package seldarex;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 进度条的组件
 */
public class SZProcessLoading extends WXComponent {

    /**
     * These fields are static, so they are shared by every instance. Changing max affects bars
     * created afterwards.
     */
    public   static int process  = 0; //初试化进度条的大小是0
    public   static int max  = 100;
    public ProgressBar progressBar = null;
    public SZProcessLoading(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
    }

    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The style attribute selects the horizontal bar instead of the default spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(max);
        return progressBar;
    }

    @Override
    public boolean isLazy() {
        return super.isLazy();
    }

    @WXComponentProp(name = "process")
    public void setProcessValue(String progressvalue) {
        // The fraction is scaled by max, so "0.25" sets progress 25 of 100. A non-numeric value
        // throws NumberFormatException.
        progressBar.setProgress((int) (Double.parseDouble(progressvalue)*max));
       // Only the exact string "1" hides the bar. "1.0" fills it but leaves it visible.
       if("1".equals(progressvalue)) {
           progressBar.setVisibility(View.INVISIBLE);
       }else{
           progressBar.setVisibility(View.VISIBLE);
       }
    }

}
