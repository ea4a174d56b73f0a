// Stand-in for Google Maps (a renderer and a device service, not rebuilt here): it draws nothing.
// It keeps the drawable's resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
