/*
 * Checks VersionCheck against the application's manifest data and the started-activity record of
 * Robolectric. The update check is off until the application meta-data "VersionCheck_Open" holds
 * 1. Installing an update starts a view intent for an APK with the given content URI.
 */
package com.galraVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.solmera.app.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void versionCheckFollowsItsMetaDataAndInstallsTheApk() throws Exception {
        assertFalse(VersionCheck.isOpen(app));
        // Edits the installed package's meta-data in place, as a changed manifest would.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("VersionCheck_Open", 1);
        assertTrue(VersionCheck.isOpen(app));

        VersionCheck.installNewApk(app, "content://com.pelnora.bizapp.fileprovider/files/update.apk");

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package-archive MIME type is what routes the intent to the system installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.pelnora.bizapp.fileprovider/files/update.apk", install.getDataString());
        // Needed because the activity is started from an application context, not an activity.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
