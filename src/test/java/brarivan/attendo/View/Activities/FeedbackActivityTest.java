/*
 * Starts FeedbackActivity with a hand-built intent and inspects the feedback fragment it places in
 * the content container. formArguments builds and idles the activity, checks the event, the event
 * id and the list label in the fragment's arguments, and returns the arguments for the caller's
 * own checks. The last test shows that an intent without an event never gets as far as a form.
 */
package brarivan.attendo.View.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brarivan.attendo.AppTestBase;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.View.Fragments.GuestFeedbackSubmitFragment;

/**
 * FeedbackActivity reads the reminder's "EVENT" as the Serializable with "USER_ID" (the form
 * Utility.ScheduleNotification puts below API 23; CheckInJobsTest's reminder takes the serialised
 * bytes with the user inside the event) and hands the feedback form the arguments it reads. The
 * form asks for its questions when it opens, from the server stand-in AppTestBase starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends AppTestBase {

    /**
     * Only the id and name are set, because those are the only values the argument checks compare.
     */
    private static Events event() {
        Events event = new Events();
        event.setEvent_id("12");
        event.setEvent_name("Expo");
        return event;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
    }

    private static Bundle formArguments(Intent intent) {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // Idles the main looper so that any fragment transaction committed during setup has run
        // before the container is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        assertTrue(form instanceof GuestFeedbackSubmitFragment);
        Bundle args = form.getArguments();
        assertEquals("Expo", ((Events) args.getSerializable("EVENT")).getEvent_name());
        assertEquals("12", args.getString("EVENT_ID"));
        // For this intent the form is opened with the "Attended Events" label.
        assertEquals("Attended Events", args.getString("event_type"));
        return args;
    }

    @Test
    public void eventAsSerializableWithUserIdExtra() {
        // The plain string "7" passed as USER_ID comes back as a User object with that id under
        // "USER".
        Bundle args = formArguments(intent().putExtra("EVENT", event()).putExtra("USER_ID", "7"));
        assertEquals("7", ((User) args.getSerializable("USER")).getUser_id());
    }

    @Test
    public void withoutAnEventItCloses() {
        // An intent with a user but no EVENT makes the activity finish during setup instead of
        // showing a form.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent().putExtra("USER_ID", "2")).setup().get();
        assertTrue(activity.isFinishing());
    }
}
