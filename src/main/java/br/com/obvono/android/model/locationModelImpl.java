/*
 * Declares the call that sends one device location to the model.
 */
package br.com.obvono.android.model;

import android.location.Location;

public interface locationModelImpl {
    void sendUserLocation(Location location);
}
