// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps is not served here): told when a map fragment's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
