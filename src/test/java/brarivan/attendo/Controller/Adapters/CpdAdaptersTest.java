/*
 * Exercises the two CPD list adapters on a bare FragmentActivity: CpdEventsAdapter for a single
 * kind of row, and CPD_AllEvents_Adapter, which groups lists under headers. Both narrow their rows
 * with FilterList and restore them with an empty query. The fixtures are one AttendO event with
 * CPD 3 and two personal events with CPD 2 and 1.
 */
package brarivan.attendo.Controller.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.Non_attendo_events;
import brarivan.attendo.R;

/**
 * CPD rows of both kinds, their name search, and the "All Events" grouping.
 */
@RunWith(RobolectricTestRunner.class)
public class CpdAdaptersTest {

    private FragmentActivity activity;
    private Events leedsExpo;
    private Non_attendo_events workshop, course;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        leedsExpo = new Events();
        leedsExpo.setEvent_name("Leeds Expo");
        leedsExpo.setEvent_cpd("3");
        // Personal events are built from JSON with Gson, so their fields are filled under the
        // non_event_* names the JSON gives.
        workshop = new Gson().fromJson("{\"non_event_name\":\"Expo workshop\",\"non_event_date\":\"2024-03-01\",\"non_event_cpd\":\"2\"}", Non_attendo_events.class);
        course = new Gson().fromJson("{\"non_event_name\":\"First aid course\",\"non_event_date\":\"2024-02-01\",\"non_event_cpd\":\"1\"}", Non_attendo_events.class);
    }

    @Test
    public void rowsShowTheirCpdAndTheSearchKeepsMatchingNames() {
        ArrayList<Non_attendo_events> personal = new ArrayList<>(Arrays.asList(workshop, course));
        CpdEventsAdapter adapter = new CpdEventsAdapter(activity, activity, "Personal Events", personal);

        // Row 1 is the first-aid course, so the row shows its CPD of 1 after the "CPD : " prefix.
        TextView cpd = adapter.getView(1, null, new FrameLayout(activity)).findViewById(R.id.tv_event_cpd);
        assertEquals("CPD : 1", cpd.getText().toString());

        // "AID" matches "First aid course" regardless of case and drops the workshop, leaving one
        // row.
        adapter.FilterList("AID");
        assertEquals(1, adapter.getCount());
        assertSame(course, adapter.getItem(0));
        adapter.FilterList("");
        // An empty query restores the very list object passed in, not a copy.
        assertSame(personal, adapter.mEvents);

        // For the "AttendO Events" type, the row reads the CPD from the Events object instead.
        TextView attendoCpd = new CpdEventsAdapter(activity, activity, "AttendO Events", new ArrayList<>(Arrays.asList(leedsExpo)))
                .getView(0, null, new FrameLayout(activity)).findViewById(R.id.tv_event_cpd);
        assertEquals("CPD : 3", attendoCpd.getText().toString());
    }

    @Test
    public void allEventsGroupAttendoAndPersonalEventsAndFilterBoth() {
        ArrayList<String> headers = new ArrayList<>(Arrays.asList("Attendo Events", "Personal Events"));
        HashMap<String, ArrayList<?>> children = new HashMap<>();
        children.put("Attendo Events", new ArrayList<>(Arrays.asList(leedsExpo)));
        children.put("Personal Events", new ArrayList<>(Arrays.asList(workshop, course)));
        // The children map is kept by reference, which is why the change at the end of the test is
        // seen by the adapter.
        CPD_AllEvents_Adapter adapter = new CPD_AllEvents_Adapter(activity, headers, children, activity);

        assertEquals(2, adapter.getGroupCount());
        assertEquals("Personal Events", adapter.getGroup(1));
        assertEquals(1, adapter.getChildrenCount(0));
        // Group 1 is Personal Events; its child 1 is the course.
        assertSame(course, adapter.getChild(1, 1));

        // "expo" matches "Leeds Expo" and "Expo workshop" regardless of case, in both groups at
        // once; the course is filtered out.
        adapter.FilterList("expo");
        assertSame(leedsExpo, adapter.getChild(0, 0));
        assertEquals(1, adapter.getChildrenCount(1));
        assertSame(workshop, adapter.getChild(1, 0));

        // A query with no matches leaves both groups empty without error.
        adapter.FilterList("nothing like it");
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));

        adapter.FilterList("");
        assertEquals(2, adapter.getChildrenCount(1));

        // A null list for a group counts as zero children.
        children.put("Attendo Events", null);
        assertEquals(0, adapter.getChildrenCount(0));
    }
}
