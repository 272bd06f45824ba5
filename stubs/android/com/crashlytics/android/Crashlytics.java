// Stand-in for Crashlytics (crash reporting service, not served here): records nothing.
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserName(String name) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserIdentifier(String identifier) {
    }
}
