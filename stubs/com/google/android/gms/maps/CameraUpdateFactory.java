// Stand-in for Google Maps (play-services-maps): makes camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Works before any map exists, unlike Google Maps, where this factory throws until the maps
 * library is initialized.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(old -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(old -> new CameraPosition(target, old.zoom, old.tilt, old.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(old -> new CameraPosition(target, zoom, old.tilt, old.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(old -> new CameraPosition(old.target, zoom, old.tilt, old.bearing));
    }
}
