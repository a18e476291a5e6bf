/*
 * Subclasses FileProvider without changes, giving the app its own provider class to register.
 */
package com.solmera.app.update;

import android.support.v4.content.FileProvider;

public class UpdateApkFileProvider extends FileProvider {
}
