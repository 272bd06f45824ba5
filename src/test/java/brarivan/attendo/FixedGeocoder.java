/*
 * Replaces Geocoder's reverse lookup, so every point resolves to one fixed address set through
 * at().
 */
package brarivan.attendo;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, which Robolectric lacks: every point is at the one address the test
 * gives with at(). A test class takes it with @Config(shadows = FixedGeocoder.class).
 */
@Implements(Geocoder.class)
public class FixedGeocoder {

    /**
     * Static, so the address stays set for later tests in the same JVM until at() is called again.
     */
    private static String line, adminArea, locality, country;

    /** Every point is now at this address (adminArea may be null). */
    public static void at(String addressLine, String adminArea, String locality, String countryName) {
        FixedGeocoder.line = addressLine;
        FixedGeocoder.adminArea = adminArea;
        FixedGeocoder.locality = locality;
        FixedGeocoder.country = countryName;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Always returns exactly one UK-locale address whatever maxResults is, carrying the asked
        // coordinates and the fields last passed to at().
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, line);
        address.setAdminArea(adminArea);
        address.setLocality(locality);
        address.setCountryName(country);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
