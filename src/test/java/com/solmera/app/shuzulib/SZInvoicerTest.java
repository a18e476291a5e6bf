/*
 * Checks that SZInvoicer's create and query start the invoicing app with a shuzuApp URI that
 * carries an operation type and the call's arguments, and that the create and query result
 * broadcasts reach the listeners. When two creates follow each other, only the later listener gets
 * the create result. Without the app installed, create starts nothing and shows a toast.
 */
package com.solmera.app.shuzulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.solmera.app.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SZInvoicerTest extends AppTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> results = new ArrayList<>();

    @Test
    public void createAndQueryStartTheInvoicingAppAndItsBroadcastsReachTheLatestListener() {
        ComponentName invoicingApp = new ComponentName("com.ayouliao.baiwang", "com.ayouliao.baiwang.Business");
        IntentFilter business = new IntentFilter("android.intent.action.thirdPartyBusiness");
        business.addCategory(Intent.CATEGORY_DEFAULT);
        business.addDataScheme("shuzuApp");
        // Registers an activity whose filter matches the thirdPartyBusiness action, the default
        // category and the shuzuApp scheme, so the URI intents resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(invoicingApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(invoicingApp, business);

        // This listener would add null to results; results ends with exactly two non-null intents,
        // which shows it was replaced by the next create and never called.
        SZInvoicer.create("APP1", "com.pelnora.bizapp", app, "B1", "9.90", data -> results.add(null));
        // Create uses operationType 5 with bizOrderNumber and amount, while query below uses
        // operationType 2 with fpqqlsh.
        assertEquals("shuzuApp://thirdPartyBusiness?operationType=5&appID=APP1&packageName=com.pelnora.bizapp&bizOrderNumber=B1&amount=9.90",
                shadowOf(app).getNextStartedActivity().getDataString());
        SZInvoicer.create("APP1", "com.pelnora.bizapp", app, "B2", "8.80", results::add);
        SZInvoicer.query("APP1", "com.pelnora.bizapp", app, "F1", results::add);
        Intent query = shadowOf(app).getNextStartedActivity();
        // The query intent is aimed at the invoicing app's package.
        assertEquals("com.ayouliao.baiwang", query.getPackage());
        assertEquals("shuzuApp://thirdPartyBusiness?operationType=2&appID=APP1&packageName=com.pelnora.bizapp&fpqqlsh=F1", query.getDataString());

        Intent created = new Intent("com.shuzuInvoiceReceiver.create").putExtra("fpqqlsh", "F2");
        Intent queried = new Intent("com.shuzuInvoiceReceiver.query");
        app.sendBroadcast(created);
        app.sendBroadcast(queried);
        // Idling the main looper delivers both broadcasts to the registered receivers before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        // Each listener gets the whole broadcast intent, extras included, and results follows the
        // order the broadcasts were sent.
        assertEquals("F2", results.get(0).getStringExtra("fpqqlsh"));
        assertEquals("com.shuzuInvoiceReceiver.query", results.get(1).getAction());
    }

    @Test
    public void withoutTheInvoicingAppItAsksToInstallIt() {
        SZInvoicer.create("APP1", "com.pelnora.bizapp", app, "B1", "9.90", results::add);

        // Since no activity resolves, nothing starts and the install toast is shown instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("请先安装百望POS系统", ShadowToast.getTextOfLatestToast());
    }
}
