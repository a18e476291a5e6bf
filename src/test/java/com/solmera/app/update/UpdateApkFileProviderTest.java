/*
 * Checks the app's FileProvider authority: a file written under the app's files directory gets a
 * content URI under the files path, reading that URI through the content resolver returns the
 * written bytes, and a file outside every configured path is refused.
 */
package com.solmera.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.solmera.app.AppTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateApkFileProviderTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharesFilesInItsPathsAsContentUrisAndNoOthers() throws Exception {
        File apk = new File(app.getFilesDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("APK".getBytes());
        }

        Uri uri = FileProvider.getUriForFile(app, "com.pelnora.bizapp.fileprovider", apk);

        // The files segment is the name that the provider's path configuration gives the files
        // directory, and update.apk keeps its own name after it.
        assertEquals("content://com.pelnora.bizapp.fileprovider/files/update.apk", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("APK", new String(in.readAllBytes()));
        }
        // FileProvider throws IllegalArgumentException for a file under no configured root, such
        // as /proc/version.
        assertThrows(IllegalArgumentException.class,
                () -> FileProvider.getUriForFile(app, "com.pelnora.bizapp.fileprovider", new File("/proc/version")));
    }
}
