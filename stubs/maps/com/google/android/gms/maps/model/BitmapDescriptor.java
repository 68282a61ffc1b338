/* Stand-in for the Google Maps SDK (not served for this support library; needs Play services). */
package com.google.android.gms.maps.model;

/** A marker icon: here only the hue of a default marker. */
public class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
