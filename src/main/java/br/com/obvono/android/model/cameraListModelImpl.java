/*
 * Declares the call that asks the model to load the cameras of one client, given by id.
 */
package br.com.obvono.android.model;

public interface cameraListModelImpl {
    void loadCameras(long clientId);
}
