/* Stand-in for the Google Maps SDK (not served for this support library; needs Play services). */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
