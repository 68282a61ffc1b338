package br.com.obvono.android.domain;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Where a camera stands, as the backend sends it: coordinates as text.
 */
public class CameraLocation extends RealmObject implements Serializable {
    private String latitude;
    private String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
