/*
 * Builds event rows whose end falls at a chosen moment today and checks two adapters on a bare
 * FragmentActivity. Only the upcoming list shows the add-to-calendar action, and tapping it
 * requests a permission with code 8. OngoingEventsAdapter formats the remaining time and keeps
 * updating it from main-looper callbacks until CancelTimers stops them, so the test advances
 * looper time to watch the text change.
 */
package brarivan.attendo.Controller.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import brarivan.attendo.Model.Events;
import brarivan.attendo.R;

/**
 * The calendar row action's permission request, and the ongoing rows' countdown. (The name search
 * is taken through the event lists of EventJobsTest, AnalyticsJobsTest, LogbookJobsTest and
 * OrganisationsProfileJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class EventsAdapterTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * The event runs from 12:00 AM on end's date to end's time of day, with the time written in
     * 12-hour hh:mm a form.
     */
    private static Events event(String name, Calendar end) {
        Events event = new Events();
        event.setEvent_name(name);
        event.setEvent_date(new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
        event.setEvent_start_time("12:00 AM");
        event.setEvent_end_time(new SimpleDateFormat("hh:mm a").format(end.getTime()));
        return event;
    }

    private static Events event(String name) {
        // This event ends now, so it has no time left.
        return event(name, Calendar.getInstance());
    }

    @Test
    public void onlyUpcomingRowsOfferTheCalendarWhichAsksForPermissionEight() {
        ArrayList<Events> events = new ArrayList<>(Arrays.asList(event("Spring Expo")));
        // Past rows hide the calendar action, even though they come from the same list as the
        // upcoming rows.
        View past = new EventsAdapter(activity, activity, "Past Events", events).getView(0, null, new FrameLayout(activity));
        assertEquals(View.GONE, past.findViewById(R.id.tv_add_calendar).getVisibility());

        View upcoming = new EventsAdapter(activity, activity, "Upcoming Events", events).getView(0, null, new FrameLayout(activity));
        View addToCalendar = upcoming.findViewById(R.id.tv_add_calendar);
        assertEquals(View.VISIBLE, addToCalendar.getVisibility());
        addToCalendar.performClick();
        // The click only records the request in Robolectric; no dialog is answered.
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void ongoingRowsCountDownToTheEndUntilTheTimersAreCancelled() {
        // 3909000 ms is 3909 s: 3600 s is one hour, 300 s is five minutes, and 9 s remain, giving
        // 01:05:09.
        assertEquals("Ends in 01:05:09", OngoingEventsAdapter.GetTimeLeft(3909000));

        Calendar inTwoHours = Calendar.getInstance();
        // If this crosses midnight, the calendar's date moves too, so the end is still two hours
        // ahead.
        inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
        Calendar anHourAgo = Calendar.getInstance();
        // If now is before 1 AM, the date moves back a day; the event has ended either way.
        anHourAgo.add(Calendar.HOUR_OF_DAY, -1);
        OngoingEventsAdapter adapter = new OngoingEventsAdapter(activity, activity,
                new ArrayList<>(Arrays.asList(event("Expo", inTwoHours), event("Summit", anHourAgo))));

        TextView timeLeft = adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.tv_time_left);
        TextView ended = adapter.getView(1, null, new FrameLayout(activity)).findViewById(R.id.tv_time_left);
        // Runs the first update the rows posted to the main looper.
        ShadowLooper.idleMainLooper();
        // The end is just under two hours away once seconds pass, so the pattern accepts 01 or 02
        // as the hour.
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches("Ends in 0[12]:\\d\\d:\\d\\d"));
        assertEquals("Event ended", ended.getText().toString());

        // After 30 minutes of looper time, about 1 h 29 to 1 h 30 should remain, which shows the
        // timers kept updating.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().matches("Ends in 01:(29|30):\\d\\d"));

        adapter.CancelTimers();
        String stopped = timeLeft.getText().toString();
        // Ten more minutes of looper time must leave the cancelled row's text unchanged.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(stopped, timeLeft.getText().toString());
    }
}
