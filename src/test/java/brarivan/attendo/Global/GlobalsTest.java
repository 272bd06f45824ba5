/*
 * Checks that the application object, once started and its looper idled, has created the shared
 * OkHttp client and stored a non-empty FCM token under the FCM_PREF preferences.
 */
package brarivan.attendo.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brarivan.attendo.R;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

    @Test
    public void applicationStartsAndStoresTheFcmToken() {
        Globals app = (Globals) RuntimeEnvironment.getApplication();
        // Runs the work the application posted while starting, before the checks read what it
        // stored.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(Globals.okHttpClient);
        String token = app.getSharedPreferences(app.getString(R.string.FCM_PREF), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.FCM_TOKEN), null);
        // The stored token must be the one the Firebase instance reports now, read from the
        // FCM_TOKEN key.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        assertFalse(token.isEmpty());
    }
}
