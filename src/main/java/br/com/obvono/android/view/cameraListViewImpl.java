/*
 * Callback contract through which camera list code hands a camera array and a loading flag to its
 * screen.
 */
package br.com.obvono.android.view;

import br.com.obvono.android.domain.Camera;

public interface cameraListViewImpl {
    void showCameras(Camera[] cameras);

    void showLoading(boolean loading);
}
