/*
 * Builds the analytics pager adapter for an event with id 12 inside a bare FragmentActivity, then
 * checks its five tabs in order and the arguments two of its pages receive.
 */
package brarivan.attendo.Controller.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Constants;
import brarivan.attendo.View.Fragments.Analytics_LogbookFragment;
import brarivan.attendo.View.Fragments.GuestsFragment;

/**
 * The analytics tabs' titles (the host's report choice reads them) and the arguments their pages
 * read.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventDetailPagerAdapterTest {

    @Test
    public void titlesAndPageArguments() {
        // A plain FragmentActivity is enough to supply the fragment manager and context the
        // adapter needs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Events event = new Events();
        event.setEvent_id("12");
        AnalyticsEventDetailPagerAdapter adapter = new AnalyticsEventDetailPagerAdapter(activity.getSupportFragmentManager(), activity, event);

        // Order matters: index i of this array must be the title of page i.
        String[] titles = {"Interested Guests", "Attended Guests", "Exhibitor visits", "Event Logbook", "Event Feedback"};
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], adapter.getPageTitle(i).toString());
            // Each tab view must inflate a layout that contains img_tab.
            assertNotNull(adapter.getTabView(i).findViewById(R.id.img_tab));
        }

        assertTrue(adapter.getItem(1) instanceof GuestsFragment);
        // The Attended Guests page reads which guests to list from the USER_TYPE argument, set to
        // its own title.
        assertEquals("Attended Guests", adapter.getItem(1).getArguments().getString(Constants.USER_TYPE));
        Bundle logbook = adapter.getItem(3).getArguments();
        assertTrue(adapter.getItem(3) instanceof Analytics_LogbookFragment);
        // The logbook page gets the event's id, the Events object itself, and the event_type
        // "Analytic Events".
        assertEquals("12", logbook.getString("EVENT_ID"));
        assertEquals(event, logbook.getSerializable("EVENT"));
        assertEquals("Analytic Events", logbook.getString("event_type"));
    }
}
