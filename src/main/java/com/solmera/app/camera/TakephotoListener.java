/*
 * Callback that receives a photo file path on success, or an error message.
 */
package com.solmera.app.camera;

public interface TakephotoListener {
    void success(String photopath);
    void error(String error);
}
