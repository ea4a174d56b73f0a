// Stand-in for Google Maps (a renderer and a device service, not rebuilt here): it draws nothing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
