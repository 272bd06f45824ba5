// Stand-in for Google Maps' Marker: a marker kept by the stand-in GoogleMap; its position can be moved and read.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final boolean visible;
    private final String title;
    private final String snippet;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("a marker needs a position");
        }
        position = options.position;
        visible = options.visible;
        title = options.title;
        snippet = options.snippet;
    }

    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        position = latLng;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
