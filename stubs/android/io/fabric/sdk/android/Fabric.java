// Stand-in for Fabric (crash reporting service, not served here): records nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        // Ignores the kits and returns a new object on each call; Fabric keeps one shared
        // instance.
        return new Fabric();
    }
}
