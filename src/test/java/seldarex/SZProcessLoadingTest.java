/*
 * Builds the SZProcessLoading Weex component by reflection from its registered class, creates its
 * ProgressBar and checks how the process property drives it. A fraction from 0 to 1 sets the
 * progress as that share of the bar's max, and the bar is visible below 1 and invisible at 1. The
 * bar must be determinate so that the fraction is shown.
 */
package seldarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ProgressBar;

import com.solmera.app.PageTest;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SZProcessLoadingTest extends PageTest {
    @Test
    public void processPropShowsTheBarUntilOneFillsItByTheFractionAndHidesItAtOne() throws Exception {
        // The registered class is built through its three-argument constructor, with the page, a
        // new DOM object and no parent container.
        WXComponent component = WXSDKEngine.getComponent("SZProcessLoading")
                .getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                .newInstance(page, new WXDomObject(), null);
        component.createView();
        ProgressBar bar = (ProgressBar) component.getHostView();
        assertFalse(bar.isIndeterminate());

        component.updateProperties(Map.of("process", "0"));
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());

        component.updateProperties(Map.of("process", "0.5"));
        // 0.5 gives half of max, for example 50 when max is 100.
        assertEquals(bar.getMax() / 2, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());

        component.updateProperties(Map.of("process", "1"));
        assertEquals(bar.getMax(), bar.getProgress());
        // At 1 the progress reaches max and the bar is hidden.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }
}
