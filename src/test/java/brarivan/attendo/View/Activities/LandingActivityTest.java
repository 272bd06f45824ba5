package brarivan.attendo.View.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.User;

/** LandingActivity's routing: a logged-in user to the main screen, anyone else to login. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    private static String nextScreen() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertTrue(landing.isFinishing());
        return shadowOf(landing).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedInUserGoesToMainAndNobodyGoesToLogin() {
        Globals app = (Globals) RuntimeEnvironment.getApplication();
        app.SaveActiveUser(new Gson().fromJson("{\"user_id\":\"2\",\"user_type\":\"guest\"}", User.class));
        assertEquals(ActivityMain.class.getName(), nextScreen());

        app.SaveActiveUser(null);
        assertEquals(ActivityLogin.class.getName(), nextScreen());
    }
}
