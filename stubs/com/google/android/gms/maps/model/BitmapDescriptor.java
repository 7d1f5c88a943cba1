// Stand-in for Google Maps (play-services-maps): a marker icon (here: the default marker's hue).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
