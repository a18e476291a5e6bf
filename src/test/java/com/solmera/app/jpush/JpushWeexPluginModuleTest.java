/*
 * Sends tag and alias calls through the Weex bridge and checks what reached the push service, then
 * checks that the sync and async return calls echo their argument back to the page.
 */
package com.solmera.app.jpush;

import static org.junit.Assert.assertEquals;

import com.solmera.app.PageTest;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JpushWeexPluginModuleTest extends PageTest {
    @Test
    public void tagsAndAliasReachThePushServiceAndCallsEcho() throws Exception {
        // The duplicate "a" disappears because tags are stored as a set.
        send("JpushWeexPluginModule.setTags", "[[\"a\",\"b\",\"a\"]]");
        assertEquals(Set.of("a", "b"), JPushInterface.getTags());
        send("JpushWeexPluginModule.setTag", "[\"c\"]");
        // setTag replaces the whole set; it does not add to it.
        assertEquals(Set.of("c"), JPushInterface.getTags());
        send("JpushWeexPluginModule.setAlias", "[\"shop1\"]");
        assertEquals("shop1", JPushInterface.getAlias());

        send("JpushWeexPluginModule.syncRet", "[\"x\"]");
        // The echo comes back as the bare value, not wrapped in a result map.
        assertEquals("x", answers.poll()[1]);
        send("JpushWeexPluginModule.asyncRet", "[\"y\"]");
        assertEquals("y", answers.poll()[1]);
    }
}
