/* Stand-in for the Google Maps SDK (not served for this support library; needs Play services). */
package com.google.android.gms.maps;

/** A move of the map's camera; with no map drawn, nothing follows it. */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
