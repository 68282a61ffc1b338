/*
 * Connects a camera-list view to its model and keeps the camera array cached in the App
 * application object. loadCameras serves the cached array unless a reload is forced or nothing is
 * cached, in which case it asks the model for the cameras of CacheApi.client_id_selected.
 * showCameras stores what it receives in the cache before passing it to the view. setContext must
 * run before loadCameras or getCameraFromId, because both read the App it sets.
 */
package br.com.obvono.android.presenter;

import android.content.Context;

import br.com.obvono.android.App;
import br.com.obvono.android.CacheApi;
import br.com.obvono.android.domain.Camera;
import br.com.obvono.android.model.CameraListModel;
import br.com.obvono.android.model.cameraListModelImpl;
import br.com.obvono.android.view.cameraListViewImpl;

public class CameraListPresenter implements cameraListPresenterImpl {

    private Context context;
    private App app; // usado para o caching
    private cameraListViewImpl view;
    private cameraListModelImpl model;

    public CameraListPresenter (){
        model = new CameraListModel(this);
    }

    @Override
    public void setView(cameraListViewImpl context) {
        this.view = context;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        this.app = (App) context.getApplicationContext();
    }

    @Override
    public Context getContext() {
        return context;
    }


    // Cache das cameras
    @Override
    public void showCameras(Camera[] cameras){
        app.setCameras(cameras);
        view.showCameras(cameras);
    }
    @Override
    public void loadCameras(boolean reloadFromServer) {
        if (!reloadFromServer && app.getCameras() != null) {
            showCameras(app.getCameras());
        } else {
            model.loadCameras(CacheApi.client_id_selected);
        }
    }
    @Override
    public void showLoading(boolean loading) {
        view.showLoading(loading);
    }
    @Override
    public Camera getCameraFromId(long cameraId){
        // With an empty cache this starts a load and returns null at once, so the caller gets no
        // camera on this call.
        if(app.getCameras() == null){
            model.loadCameras(CacheApi.client_id_selected);
            return null;
        }
        for(Camera camera : app.getCameras()){
            // Ids are compared as strings: cameraId 42 matches only a camera whose getId() is
            // exactly "42".
            if(camera.getId().contentEquals(String.valueOf(cameraId))){
                return camera;
            }
        }
        return null;
    }
    // Fim do cache das cameras
}
