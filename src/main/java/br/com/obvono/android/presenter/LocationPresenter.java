/*
 * Holds the latest device location and sends it when asked. configureGPS seeds the location from
 * the providers' last known fixes and registers a listener that overwrites it on every update.
 * sendUserLocation passes the current value to a new LocationModel, which reports back through
 * this presenter's showToast to the view.
 */
package br.com.obvono.android.presenter;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import br.com.obvono.android.model.LocationModel;
import br.com.obvono.android.view.locationViewImpl;

/**
 * Keeps the last location fix and sends it as the panic alert.
 */
public class LocationPresenter implements locationPresenterImpl {

    private locationViewImpl view;
    private Context context;
    /**
     * This stays null until a provider has a last known fix or the listener receives an update.
     */
    private Location location;

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location novaLocation) {
            location = novaLocation;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    public void setView(locationViewImpl view) {
        this.view = view;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Called only once the location permission is granted.
     */
    @Override
    @SuppressWarnings("MissingPermission")
    public void configureGPS() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is tried before network, so GPS's last fix wins when both have one. For example, if
        // GPS has no fix and network has one, the network fix is used.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
                // A minimum time and distance of 0 request every update, and each one replaces the
                // stored location.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        }
    }

    @Override
    public void sendUserLocation() {
        // The location can still be null here if no fix has arrived, and it is passed on as it is.
        new LocationModel(this).sendUserLocation(location);
    }

    @Override
    public void showToast(String mensagem) {
        // setView must have been called first, or this throws NullPointerException.
        view.showToast(mensagem);
    }
}
