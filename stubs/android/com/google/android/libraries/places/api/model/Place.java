// Stand-in for the Places SDK's Place: a place as the autocomplete stand-in returns it (the fields the
// caller asked for: name, address, and a LatLng when the typed text was "lat,lon"); no place id.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field {
        NAME, ADDRESS, LAT_LNG
    }

    private final String name;
    private final String address;
    private final LatLng latLng;

    /** Made by the stand-in Autocomplete.getPlaceFromIntent. */
    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    /**
     * Always null here; the real Place gives its place ID when that field was requested.
     */
    public String getId() {
        return null;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
