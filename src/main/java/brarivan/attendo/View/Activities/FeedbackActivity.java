/*
 * Rebuilds an event and a user from the launching intent and hosts the feedback form as the only
 * back-stack entry. The back-stack listener is registered before anything else, so popping that
 * entry finishes the activity. After recreation the fragment manager restores the form and the
 * intent is not read again.
 */
package brarivan.attendo.View.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.View.Fragments.GuestFeedbackSubmitFragment;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Opened by the event-end reminder that Utility.ScheduleNotification sets at check-in. It reads the
 * event from extra "EVENT" (Java-serialised bytes, or the Serializable itself) and the user from
 * "USER_ID" (or, when absent, the user id written into the event), and shows the event's feedback
 * form (GuestFeedbackSubmitFragment). It finishes when its screens are closed.
 */
public class FeedbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The count reaches 0 only when the form's entry is popped, because the form is added with
        // addToBackStack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        // On recreation the restored fragment keeps its arguments, so adding it again would put a
        // second form on the stack.
        if (savedInstanceState != null) return;

        Events event = ReadEvent(getIntent());
        String userId = getIntent().getStringExtra("USER_ID");
        // USER_ID from the intent takes precedence, and the event's user id is used only when that
        // extra is missing.
        if (userId == null && event != null) userId = event.getUser_id();
        // Without both an event and a user id there is nothing to show, so the activity closes at
        // once.
        if (event == null || userId == null) {
            finish();
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("EVENT", event);
        args.putSerializable("USER", FeedbackUser(userId));
        args.putString("EVENT_ID", event.getEvent_id());
        // Always sent as "Attended Events", whatever list the reminder came from.
        args.putString("event_type", "Attended Events");
        GuestFeedbackSubmitFragment fragment = new GuestFeedbackSubmitFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentContainer, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /** "EVENT" as bytes of a Java-serialised Events (API 23+) or as the Serializable; null if neither. */
    private static Events ReadEvent(Intent intent) {
        byte[] bytes = intent.getByteArrayExtra("EVENT");
        if (bytes != null) {
            // Any failure while reading the bytes, a bad cast included, returns null. The
            // Serializable extra is not tried in that case.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                return (Events) in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            // getSerializableExtra returns null when the extra is missing, so an intent with no
            // "EVENT" gives null here.
            return (Events) intent.getSerializableExtra("EVENT");
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The active user when the reminder is theirs, otherwise a user carrying just that id (the form sends only the id). */
    private User FeedbackUser(String userId) {
        User active = ((Globals) getApplicationContext()).mActiveUser;
        if (active != null && userId.equals(active.getUser_id())) {
            return active;
        }
        // Built through Gson from a single property, so every other User field keeps its default.
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        return new Gson().fromJson(user, User.class);
    }
}
