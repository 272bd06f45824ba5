// Stand-in for the Google Places SDK entry point (not served here): remembers that the app initialised it
// with an API key; the autocomplete stand-in refuses to start before that, as the real SDK does.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static volatile String apiKey;

    private Places() {
    }

    /**
     * The context is ignored here; the real SDK uses it to set up its client.
     */
    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty");
        }
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
