/*
 * Calls the status bar method through the Weex bridge as a page would and expects the plain
 * success answer.
 */
package com.solmera.app.extend;

import static org.junit.Assert.assertEquals;

import com.solmera.app.PageTest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SZDeviceModuleTest extends PageTest {
    @Test
    public void updateStatusBarStyleAnswersSuccess() throws Exception {
        // The answer's data is the empty string, not a missing key.
        assertEquals(Map.of("result", "success", "data", ""), call("SZDeviceModule.updateStatusBarStyle", "[\"dark\"]"));
    }
}
