/*
 * Calls CreateEventFragment_1's static checks directly, with no activity. CheckEvent returns null
 * when an event and its schedule pass, or else the message for the first rule broken. filled()
 * gives an event that passes, and each case spoils one field of a fresh copy so that only that
 * rule can fire. WriteSchedule and EventDetailFragment.ReadSchedule cover how schedule rows are
 * stored as JSON and read back.
 */
package brarivan.attendo.View.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brarivan.attendo.Model.Event_Schedule;
import brarivan.attendo.Model.Events;

/** Step 1's own checks: required fields, CPD hours, schedule rows (CreateEventJobsTest refuses a wrong time order). */
@RunWith(RobolectricTestRunner.class)
public class CreateEventFragment_1Test {

    private static Events filled() {
        Events event = new Events();
        event.setEvent_name("Spring Expo");
        event.setEvent_type_id("4");
        event.setEvent_description("Stands and talks");
        event.setEvent_date("2030-05-01");
        event.setEvent_start_time("09:00 AM");
        event.setEvent_end_time("05:00 PM");
        event.setEvent_street_address("1 Road, Leeds");
        event.setEvent_cpd("2.25");
        // The expected-guests choice is held by id, and an id of 0 counts as nothing chosen, as
        // the last case of the first test shows.
        event.expected_guests.setId(1);
        return event;
    }

    /**
     * Arguments come in time-then-detail pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException at timeDetail[i + 1]. Passing no arguments gives an empty
     * schedule.
     */
    private static Event_Schedule schedule(String... timeDetail) {
        Event_Schedule schedule = new Event_Schedule();
        for (int i = 0; i < timeDetail.length; i += 2) {
            // Schedule is an inner class, so each row must be created through its owning
            // Event_Schedule instance.
            Event_Schedule.Schedule row = schedule.new Schedule();
            row.setTime(timeDetail[i]);
            row.setDetail(timeDetail[i + 1]);
            schedule.getSchedule().add(row);
        }
        return schedule;
    }

    @Test
    public void completeEventPassesAndEachMissingRequiredFieldIsRefused() {
        assertNull(CreateEventFragment_1.CheckEvent(filled(), schedule("10:00 AM", "Welcome")));

        Events event = filled();
        // A single space counts as a missing name, so blank text is refused as well as empty text.
        event.setEvent_name(" ");
        assertEquals("Please enter the event name", CreateEventFragment_1.CheckEvent(event, schedule()));
        event = filled();
        event.setEvent_type_id(null);
        assertEquals("Please choose the event type", CreateEventFragment_1.CheckEvent(event, schedule()));
        event = filled();
        event.setEvent_street_address("");
        assertEquals("Please choose the event address", CreateEventFragment_1.CheckEvent(event, schedule()));
        event = filled();
        event.expected_guests.setId(0);
        assertEquals("Please choose the expected guests", CreateEventFragment_1.CheckEvent(event, schedule()));
    }

    @Test
    public void cpdHoursMustBeQuarterHours() {
        assertTrue(CreateEventFragment_1.ValidCPD("2"));
        assertTrue(CreateEventFragment_1.ValidCPD("1.75"));
        assertFalse(CreateEventFragment_1.ValidCPD("1.3"));
        assertFalse(CreateEventFragment_1.ValidCPD("1.a"));
        assertFalse(CreateEventFragment_1.ValidCPD("two"));
        Events event = filled();
        event.setEvent_cpd("1.125");
        // Through CheckEvent a bad CPD value yields a message starting "CPD hours must be", and
        // only that prefix is compared.
        assertTrue(CreateEventFragment_1.CheckEvent(event, schedule()).startsWith("CPD hours must be"));
    }

    @Test
    public void scheduleRowsNeedTimeAndDetailAtDistinctTimesAndSurviveTheRoundTrip() {
        // A row with a time but an empty detail is refused.
        assertEquals("Please give every schedule entry a time and a detail",
                CreateEventFragment_1.CheckEvent(filled(), schedule("10:00 AM", "")));
        assertEquals("Two schedule entries have the same time",
                CreateEventFragment_1.CheckEvent(filled(), schedule("10:00 AM", "Talk", "10:00 AM", "Lunch")));

        // The rows are written afternoon first, yet read back with 10:00 AM at index 0 and Panel
        // at index 1, so the round trip leaves them in time order.
        String json = CreateEventFragment_1.WriteSchedule(schedule("02:00 PM", "Panel", "10:00 AM", "Welcome"));
        Event_Schedule read = EventDetailFragment.ReadSchedule(json);
        assertEquals(2, read.getSchedule().size());
        assertEquals("10:00 AM", read.getSchedule().get(0).getTime());
        assertEquals("Panel", read.getSchedule().get(1).getDetail());
        // A null JSON string reads as an empty schedule rather than null.
        assertTrue(EventDetailFragment.ReadSchedule(null).getSchedule().isEmpty());
    }
}
