/*
 * Chooses the next screen from Globals.mActiveUser alone, with no server check, and closes itself
 * straight after.
 */
package brarivan.attendo.View.Activities;

import android.app.Activity;
import android.os.Bundle;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Utilities.Utility;

/**
 * Opened after the splash and after the demo. A user still logged in (the active user Globals
 * restored from the preferences) goes to the main screen, anyone else to the login screen. It
 * finishes, so Back never returns here.
 */
public class LandingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to Globals, so the app must run with that application
        // class or this cast throws.
        Globals mGlobal = (Globals) getApplicationContext();
        if (mGlobal.mActiveUser != null) {
            Utility.OpenActivity(this, ActivityMain.class);
        } else {
            Utility.OpenActivity(this, ActivityLogin.class);
        }
        finish();
    }
}
