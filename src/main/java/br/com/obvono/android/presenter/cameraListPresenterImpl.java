/*
 * Contract between the camera-list view and its presenter: view and context setup, loading with an
 * optional forced reload, display, and lookup of a camera by numeric id.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.view.cameraListViewImpl;

public interface cameraListPresenterImpl {

    void setView(cameraListViewImpl context);

    void setContext(Context context);

    Context getContext();

    void showCameras(Camera[] cameras);

    void loadCameras(boolean reloadFromServer);

    void showLoading(boolean loading);

    Camera getCameraFromId(long cameraId);

}
