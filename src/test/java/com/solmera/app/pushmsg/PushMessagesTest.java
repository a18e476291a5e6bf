/*
 * Covers stored push notifications: saving them through PushMessageHandler, listing them a page at
 * a time newest first, marking one read and counting the unread ones. It also covers messages that
 * are not stored, and the user-defined and version-update pushes that reach the page as global
 * events. Events are read from PageTest's answers queue, where each entry holds a name and a
 * payload.
 */
package com.solmera.app.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solmera.app.PageTest;
import com.solmera.app.paySDK.GlobalVars;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import roadside.PushMessageHandler;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest extends PageTest {
    private static String message(String lotno) {
        return "{\"lotno\":\"" + lotno + "\",\"areaname\":\"East\",\"type\":\"1\",\"time\":\"10:00\",\"extra\":{\"a\":1}}";
    }

    /**
     * Takes the next recorded entry, checks that it is the named global event and returns its
     * payload.
     */
    private Object event(String name) {
        Object[] next = answers.poll();
        assertEquals("globalEvent " + name, next[0]);
        return next[1];
    }

    @Test
    public void messagesAreStoredPagedNewestFirstAndMarkedRead() throws Exception {
        PushMessageHandler.saveNotifications(message("L1"));
        // The first saved message raises UnreadMessage with a count of 1.
        assertEquals(Map.of("key", "1"), event("UnreadMessage"));
        PushMessageHandler.saveNotifications(message("L2"));
        PushMessageHandler.saveNotifications(message("L3"));
        // The events from the later saves are dropped so that they cannot mix with the checks
        // below.
        answers.clear();
        // With three messages and a page size of 2, page 2 holds only the oldest one, L1, and page
        // 1 starts with the newest, L3.
        JSONArray page2 = new JSONArray((String) call("SZPushMsgModule.getList", "[{\"page\":2,\"pageSize\":2}]").get("data"));
        assertEquals(1, page2.length());
        assertEquals("L1", page2.getJSONObject(0).getString("lotno"));
        JSONArray page1 = new JSONArray((String) call("SZPushMsgModule.getList", "[{\"page\":1,\"pageSize\":2}]").get("data"));
        assertEquals("L3", page1.getJSONObject(0).getString("lotno"));
        assertEquals("East", page1.getJSONObject(0).getString("areaname"));
        // A newly stored message has isread 0.
        assertEquals("0", page1.getJSONObject(0).getString("isread"));

        assertEquals("success", call("SZPushMsgModule.setRead", "[\"" + page1.getJSONObject(0).getString("id") + "\"]").get("result"));
        // After L3 is marked read, two of the three messages are still unread.
        assertEquals(Map.of("result", "success", "data", "2"), call("SZPushMsgModule.unreadCount", "[\"\"]"));
    }

    @Test
    public void messagesWithoutLotnoOrWithTheAccountsSwitchOffAreNotStored() throws Exception {
        PushMessageHandler.saveNotifications("{\"title\":\"hello\"}");
        GlobalVars.sharedInstance().setSharedString("LoginUserAccount", "u1");
        // With the switch flag for the logged-in account u1 set to 0, a message with a lotno is
        // not stored either.
        GlobalVars.sharedInstance().setSharedString("MessageSwitchFlag_u1", "0");
        PushMessageHandler.saveNotifications(message("L1"));

        // Neither save raises UnreadMessage, and the unread count stays 0.
        assertNull(answers.poll());
        assertEquals(Map.of("result", "success", "data", "0"), call("SZPushMsgModule.unreadCount", "[\"\"]"));
    }

    @Test
    public void userDefinedAndVersionUpdatePushesReachThePage() {
        PushMessageHandler.sendUserDefineMessage("hi");
        PushMessageHandler.sendVersionUpdatePush("v2", "{\"url\":\"u\"}");

        assertEquals(Map.of("key", "hi"), event("UserDefineMessage"));
        assertEquals(Map.of("key", "v2", "extras", "{\"url\":\"u\"}"), event("VersionUpdatePush"));
    }
}
