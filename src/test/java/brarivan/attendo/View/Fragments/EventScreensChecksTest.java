/*
 * Calls static checks of the exhibitor, personal-event and event-detail fragments with plain
 * values and no views. Each form check returns null on success or the message to show. CanEdit
 * takes the user, the event and the name of the list the event was opened from.
 */
package brarivan.attendo.View.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;

/** What the exhibitor, personal-event and event-detail screens decide themselves. */
@RunWith(RobolectricTestRunner.class)
public class EventScreensChecksTest {

    @Test
    public void exhibitorNeedsNameCompanyAndValidEmail() {
        assertNull(CreateExhibitorFragment.CheckExhibitor("Ann Lee", "Lee Labs", "ann@lee.example"));
        // A blank company is caught once the name passes, and a domain without a dot fails the
        // email rule.
        assertEquals("Please enter the exhibitor's company", CreateExhibitorFragment.CheckExhibitor("Ann Lee", " ", "ann@lee.example"));
        assertEquals("Please enter a valid email address", CreateExhibitorFragment.CheckExhibitor("Ann Lee", "Lee Labs", "ann@lee"));
    }

    @Test
    public void personalEventNeedsNameDateAndQuarterHourCpdAndSendsIsoDates() {
        // "3.50" passes, so a trailing zero after a quarter-hour value is accepted.
        assertNull(CreateNonAttendoFragment.CheckEvent("First aid", "02/03/2024", "3.50"));
        assertEquals("Please choose the event date", CreateNonAttendoFragment.CheckEvent("First aid", "", "3"));
        assertTrue(CreateNonAttendoFragment.CheckEvent("First aid", "02/03/2024", "3.3").startsWith("CPD hours must be"));
        // Dates are typed day/month/year and sent as ISO year-month-day, so 02/03/2024 becomes
        // 2024-03-02.
        assertEquals("2024-03-02", CreateNonAttendoFragment.ServerDate("02/03/2024"));
        // An impossible day such as 31 February gives null instead of rolling over into March.
        assertNull(CreateNonAttendoFragment.ServerDate("31/02/2024"));
    }

    @Test
    public void onlyTheOwningOrganiserEditsAwaitingOrUpcomingEvents() {
        // Users are built from JSON with Gson, setting only the id and type that CanEdit reads.
        User owner = new Gson().fromJson("{\"user_id\":\"1\",\"user_type\":\"organiser\"}", User.class);
        User guest = new Gson().fromJson("{\"user_id\":\"1\",\"user_type\":\"guest\"}", User.class);
        Events event = new Events();
        event.setUser_id("1");
        assertTrue(EventDetailFragment.CanEdit(owner, event, "Awaiting Events"));
        assertTrue(EventDetailFragment.CanEdit(owner, event, "Upcoming Events"));
        assertFalse(EventDetailFragment.CanEdit(owner, event, "Past Events"));
        // A guest with the owner's id still may not edit, so the user type is checked as well as
        // the id.
        assertFalse(EventDetailFragment.CanEdit(guest, event, "Upcoming Events"));
        event.setUser_id("9");
        // With another user's id on the event, even the organiser is refused.
        assertFalse(EventDetailFragment.CanEdit(owner, event, "Awaiting Events"));
    }
}
