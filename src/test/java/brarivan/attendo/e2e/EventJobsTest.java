/*
 * Drives the running app end to end under Robolectric, seeding or editing rows of the in-memory
 * store behind app.server and then asserting what the event screens show. Each test logs in
 * through app, moves between tabs, and reads pager pages either by class (page) or by guest-tab
 * title (guests). The rows helper reads list rows from the adapter, skipping position 0, which
 * holds the search header. A store edit made after a screen has loaded only appears after a pull,
 * a back navigation or a relaunch through a link, so every test changes rows before taking one of
 * those steps.
 */
package brarivan.attendo.e2e;

import static brarivan.attendo.AppDriver.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import brarivan.attendo.AppTestBase;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.AttendanceFragment;
import brarivan.attendo.Utilities.Constants;
import brarivan.attendo.View.Fragments.AwaitingEventsFragment;
import brarivan.attendo.View.Fragments.EventDetailFragment;
import brarivan.attendo.View.Fragments.ExhibitorsFragment;
import brarivan.attendo.View.Fragments.FeedbackwbvFragment;
import brarivan.attendo.View.Fragments.GuestsFragment;
import brarivan.attendo.View.Fragments.LogbookwbvFragment;
import brarivan.attendo.View.Fragments.EventsDetailPagerFragment;
import brarivan.attendo.View.Fragments.EventsPagerFragment;
import brarivan.attendo.View.Fragments.OngoingEventsFragment;
import brarivan.attendo.View.Fragments.PastEventsFragment;
import brarivan.attendo.View.Fragments.ProfileFragment;
import brarivan.attendo.View.Fragments.QrListing_fragment;
import brarivan.attendo.View.Fragments.UpcomingEventsFragment;

/**
 * The events jobs through the running app against the server stand-in: the event lists
 * of the organiser and the guest, the event detail pager with its guests, the QR list and its
 * e-mails, and a shared event link opening the event.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest extends AppTestBase {

    // ---- helpers ----

    /** Puts a copy of seeded event 1 (organiser 1's, public, organisation 1) with this id, name and date into the store. */
    private JsonObject addEvent(String id, String name, String date) {
        // Copies seeded event 1 through app.addEvent and returns the stored row, so callers can
        // add properties such as event_status or the times, and the next load sees them.
        return app.addEvent("1", id, name, date);
    }

    /**
     * Arguments alternate name and value: index i is the field and i + 1 its value, so an odd
     * count throws ArrayIndexOutOfBoundsException on the last name. Every value is stored as a
     * JSON string.
     */
    private void addRow(String table, String... fieldsAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        // Appends to the end of the table with no check for a duplicate id.
        app.server.store().table(table).add(row);
    }

    /** The page of a pager screen (events, event detail, guests) of this class. */
    private static <T extends Fragment> T page(Fragment host, Class<T> cls) {
        // Looks only at the host's direct children, and the first instance in fragment-manager
        // order wins.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // Thrown as an AssertionError, so a missing page fails the test with the class name
        // instead of a later NullPointerException.
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /**
     * Uses the fragment app.content() currently shows as the host.
     */
    private <T extends Fragment> T page(Class<T> cls) {
        return page(app.content(), cls);
    }

    /** The event names of a list's rows, in order (row 0 is the search header). */
    private static List<String> rows(Fragment page) {
        // Reads the adapter rather than the laid-out child views, so rows scrolled off screen
        // still count.
        ListView list = page.getView().findViewById(R.id.events_list);
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the header. A list holding only the header gives an empty list,
        // which is how the tests assert that nothing is left.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            names.add(((Events) list.getAdapter().getItem(i)).getEvent_name());
        }
        return names;
    }

    private void search(Fragment page, String text) {
        app.search(page.getView(), text);
    }

    /** Taps the sort button, then the menu item. */
    private void sort(Fragment page, int item) {
        // The sort button is looked up inside the page's own view, so each tab sorts its own list;
        // item is a menu id such as R.id.sort_az.
        app.speedDial(page.getView().findViewById(R.id.fab_sort), item);
    }

    private void pull(Fragment page) {
        app.pull(page.getView());
    }

    private void tapRow(Fragment page, int listId, int position) {
        // The position counts the header row, so 1 is the first event and 0 taps the header
        // itself.
        app.tapItem(page.getView().findViewById(listId), position);
    }

    /** The organiser opens the seeded upcoming event (Northfield Health Expo) from the Upcoming tab. */
    private void organiserOpensTheExpo() {
        app.login("organiser@attendo.example", "organiser123");
        // For the organiser, tab 1 is Upcoming. Row 1 is its first event, which in the seed is the
        // expo.
        app.selectTab(1);
        tapRow(page(UpcomingEventsFragment.class), R.id.events_list, 1);
    }

    private static boolean shown(Fragment page, int id) {
        // Only VISIBLE counts as shown, so both INVISIBLE and GONE return false.
        return page.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- jobs ----

    @Test
    public void organiserListsAwaitingUpcomingAndPastEvents() {
        // Event 3 gets a far-future date and lands in Upcoming; event 4 gets a past date and lands
        // in Past.
        addEvent("3", "Autumn Anatomy Workshop", "2031-09-01");
        addEvent("4", "Anaesthesia Review", "2023-05-10");
        app.login("organiser@attendo.example", "organiser123");

        AwaitingEventsFragment awaiting = page(AwaitingEventsFragment.class);
        // The awaiting list starts empty, so it shows the no-record image.
        assertTrue(shown(awaiting, R.id.img_no_record));
        // The awaiting event is added after login, so only the pull on the next line can bring it
        // onto the already loaded page.
        addEvent("5", "Draft Summer School", "2031-07-01").addProperty("event_status", "awaiting");
        pull(awaiting);
        assertEquals(Arrays.asList("Draft Summer School"), rows(awaiting));

        app.selectTab(1);
        UpcomingEventsFragment upcoming = page(UpcomingEventsFragment.class);
        // In the default order, the seeded expo comes before the added workshop.
        assertEquals(Arrays.asList("Northfield Health Expo", "Autumn Anatomy Workshop"), rows(upcoming));
        sort(upcoming, R.id.sort_az);
        assertEquals(Arrays.asList("Autumn Anatomy Workshop", "Northfield Health Expo"), rows(upcoming));
        // sort_09 brings back the order the list loaded with, undoing the A–Z sort.
        sort(upcoming, R.id.sort_09);
        assertEquals(Arrays.asList("Northfield Health Expo", "Autumn Anatomy Workshop"), rows(upcoming));
        // The lower-case query matches a capitalised name, so the search ignores case.
        search(upcoming, "expo");
        assertEquals(Arrays.asList("Northfield Health Expo"), rows(upcoming));

        // Past events: the row tapped after a search opens that row's event
        app.selectTab(2);
        PastEventsFragment past = page(PastEventsFragment.class);
        assertEquals(Arrays.asList("Winter Cardiology Update", "Anaesthesia Review"), rows(past));
        search(past, "anaes");
        assertEquals(Arrays.asList("Anaesthesia Review"), rows(past));
        // After filtering, position 1 is the one matching row, so the tap goes through the
        // filtered adapter and opens the event that was searched for.
        tapRow(past, R.id.events_list, 1);
        assertTrue(app.content() instanceof EventsDetailPagerFragment);
        assertTrue(visibleTexts(app.content().getView()).contains("Anaesthesia Review"));
    }

    @Test
    public void organiserSeesOngoingEventsWithRunningTimers() {
        // a zone where it is now about noon, so an event from an hour ago to an hour ahead is today
        ZoneOffset zone = ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour());
        TimeZone saved = TimeZone.getDefault();
        // The app reads the default TimeZone when it formats and compares times, so it must match
        // the zone the events are written in. The finally block restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            app.login("organiser@attendo.example", "organiser123");
            app.tap(R.id.tab_ongoing_events);
            OngoingEventsFragment ongoing = (OngoingEventsFragment) app.content();
            assertTrue(shown(ongoing, R.id.img_no_record));

            ZonedDateTime now = ZonedDateTime.now(zone);
            // Start and end times are written as 12-hour clock text with an AM/PM marker;
            // Locale.US fixes the marker text.
            DateTimeFormatter time = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
            // Each entry is id, name and the start offset in minutes. Both events end one hour
            // from now, so both are running.
            for (String[] e : new String[][]{{"6", "Zoology Seminar", "-50"}, {"7", "Bioethics Forum", "-20"}}) {
                JsonObject event = addEvent(e[0], e[1], now.toLocalDate().toString());
                event.addProperty("event_timezone", zone.getId());
                event.addProperty("event_start_time", now.plusMinutes(Long.parseLong(e[2])).format(time));
                event.addProperty("event_end_time", now.plusHours(1).format(time));
            }
            pull(ongoing);
            assertEquals(Arrays.asList("Zoology Seminar", "Bioethics Forum"), rows(ongoing));
            sort(ongoing, R.id.sort_az);
            assertEquals(Arrays.asList("Bioethics Forum", "Zoology Seminar"), rows(ongoing));
            search(ongoing, "zoo");
            assertEquals(Arrays.asList("Zoology Seminar"), rows(ongoing));

            ListView list = ongoing.getView().findViewById(R.id.events_list);
            // Child 1 is the first row under the header; after the search it is the only row, the
            // seminar.
            TextView left = list.getChildAt(1).findViewById(R.id.tv_time_left);
            String before = left.getText().toString();
            // The end is now plus one hour, so the remaining time reads just under an hour, "Ends
            // in 00:…". "01:" is also accepted in case the count rounds up.
            assertTrue(before, before.startsWith("Ends in 00:") || before.startsWith("Ends in 01:"));
            // Advancing app time by three seconds must change the text, which shows the countdown
            // is ticking rather than drawn once.
            app.settle(Duration.ofSeconds(3));
            assertNotEquals(before, left.getText().toString());

            tapRow(ongoing, R.id.events_list, 1);
            assertTrue(visibleTexts(app.content().getView()).contains("Zoology Seminar"));

            // both move to another day: back on the list, which reloads, no row of them is left
            for (String id : new String[]{"6", "7"}) app.server.store().find("events", "event_id", id).addProperty("event_date", "2031-01-01");
            app.back();
            // Returning to the list reloads it, and neither event is left.
            assertTrue(rows(ongoing).isEmpty());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void aPastListRefreshedEmptyKeepsNoRowOfItsLastLoad() {
        app.login("organiser@attendo.example", "organiser123");
        app.selectTab(2);
        PastEventsFragment past = page(PastEventsFragment.class);
        assertEquals(Arrays.asList("Winter Cardiology Update"), rows(past));
        // Moving the seeded event to a future date takes it out of Past, so the refresh returns no
        // events.
        app.server.store().find("events", "event_id", "1").addProperty("event_date", "2031-01-01");
        pull(past);
        assertTrue(rows(past).isEmpty());
        // After an empty refresh, both the old rows and the placeholder state are checked, so
        // stale adapter contents would fail here.
        assertTrue(shown(past, R.id.img_no_record));
    }

    @Test
    public void guestListsUpcomingAndAttendedEvents() {
        // Removes the seed's first attendance row so the guest's Attended tab starts empty; the
        // addRow call for event 1 later puts an attendance back.
        app.server.store().table("attendance").remove(0);
        addEvent("3", "Autumn Anatomy Workshop", "2031-09-01");
        app.login("guest@attendo.example", "guest123");

        // For the guest, Upcoming is the first page shown after login, with no tab change.
        UpcomingEventsFragment upcoming = page(UpcomingEventsFragment.class);
        assertEquals(Arrays.asList("Northfield Health Expo", "Autumn Anatomy Workshop"), rows(upcoming));
        sort(upcoming, R.id.sort_az);
        assertEquals(Arrays.asList("Autumn Anatomy Workshop", "Northfield Health Expo"), rows(upcoming));
        search(upcoming, "autumn");
        assertEquals(Arrays.asList("Autumn Anatomy Workshop"), rows(upcoming));

        app.selectTab(1);
        // For the guest, tab 1 holds the attended past events.
        PastEventsFragment attended = page(PastEventsFragment.class);
        assertTrue(shown(attended, R.id.img_no_record));
        // Attendance rows are written field by field; the status value "attended" is what places
        // an event on this tab.
        addRow("attendance", "event_id", "1", "user_id", "2", "status", "attended", "date", "2024-02-15",
                "time", "09:41 AM", "attendance_status", "auto");
        addEvent("4", "Anaesthesia Review", "2023-05-10");
        addRow("attendance", "event_id", "4", "user_id", "2", "status", "attended", "date", "2023-05-10",
                "time", "10:02 AM", "attendance_status", "code");
        pull(attended);
        assertEquals(Arrays.asList("Winter Cardiology Update", "Anaesthesia Review"), rows(attended));
        // sort_09 puts the review first, which is the reverse of the load order, so this sort is
        // not the same as the default.
        sort(attended, R.id.sort_09);
        assertEquals(Arrays.asList("Anaesthesia Review", "Winter Cardiology Update"), rows(attended));
        // After the sort, position 2 is the cardiology update.
        tapRow(attended, R.id.events_list, 2);
        EventsDetailPagerFragment detail = (EventsDetailPagerFragment) app.content();
        assertTrue(visibleTexts(detail.getView()).contains("Winter Cardiology Update"));
        // The guest's detail pager has only two tabs, where the organiser's has at least four.
        assertEquals(2, ((TabLayout) detail.getView().findViewById(R.id.tabs)).getTabCount());
        // The QR button is hidden for the guest.
        assertEquals(View.GONE, app.view(R.id.img_qr).getVisibility());
    }

    @Test
    public void eventDetailShowsItsTabsAndGuestsWithTheirProfiles() {
        JsonObject expo = app.server.store().find("events", "event_id", "2");
        // Setting has_logbook and has_feedback to "yes" is what makes the logbook and feedback
        // tabs load the question rows added below.
        expo.addProperty("has_logbook", "yes");
        expo.addProperty("has_feedback", "yes");
        addRow("logbook_questions", "question_id", "1", "event_id", "2", "question", "Which stand helped your practice?",
                "index", "1", "type", "text");
        addRow("feedback_questions", "question_id", "1", "event_id", "2", "question", "How was the venue?", "index", "1");
        organiserOpensTheExpo();

        Fragment detail = app.content();
        // The detail pager's tabs are, in order, details, exhibitors, logbook and feedback, so
        // tabs 1 to 3 are checked one after another.
        assertTrue(visibleTexts(page(detail, EventDetailFragment.class).getView()).contains("Royal Armouries Hall, Armouries Drive"));
        app.selectTab(1);
        assertTrue(visibleTexts(page(detail, ExhibitorsFragment.class).getView()).contains("Dana Okafor"));
        app.selectTab(2);
        assertTrue(visibleTexts(page(detail, LogbookwbvFragment.class).getView()).contains("Which stand helped your practice?"));
        app.selectTab(3);
        assertTrue(visibleTexts(page(detail, FeedbackwbvFragment.class).getView()).contains("How was the venue?"));
        // Returns to tab 0, where the guests button is.
        app.selectTab(0);

        app.tap(R.id.btn_guests);
        assertTrue(visibleTexts(guests("Interested Guests").getView()).contains("sam.patel"));
        // The guest list has no header row, so position 0 is the first guest.
        tapRow(guests("Interested Guests"), R.id.lv_guest, 0);
        assertTrue(app.content() instanceof ProfileFragment);
        assertTrue(visibleTexts(app.content().getView()).contains("Sam Patel"));
        // Back returns to the guest tabs, and tab 1 holds the attended guests, of whom there are
        // none.
        app.back();
        app.selectTab(1);
        assertTrue(shown(guests("Attended Guests"), R.id.img_no_record));

        // Making user 2's profile private only affects the next load, so the pull below has to
        // come before the tap.
        app.server.store().find("users", "user_id", "2").addProperty("profile_visibility_status", "private");
        app.selectTab(0);
        pull(guests("Interested Guests"));
        tapRow(guests("Interested Guests"), R.id.lv_guest, 0);
        // A private profile gives an alert instead of opening the profile, and the guest tabs stay
        // on screen.
        assertEquals("Private Profile: This user has a private profile. You cannot view private profiles", app.alert());
        assertTrue(app.content() instanceof AttendanceFragment);
    }

    @Test
    public void organiserMailsTheQrCodesOfAnUpcomingEvent() {
        organiserOpensTheExpo();
        // The QR button appears only on an upcoming event's detail; it opens the QR listing.
        app.tap(R.id.img_qr);
        QrListing_fragment qrs = (QrListing_fragment) app.content();
        // The title text ends in a newline and visibleTexts needs an exact match, so the newline
        // is part of the expected string.
        assertTrue(visibleTexts(qrs.getView()).contains("Northfield Health Expo\n"));
        ListView list = qrs.getView().findViewById(R.id.qr_list);
        // Child 1 is the first exhibitor row, below the header.
        View row = list.getChildAt(1);
        assertEquals("Dana Okafor", ((TextView) row.findViewById(R.id.tv_exhibitor_name)).getText().toString());

        // The top button mails every code to the logged-in organiser, and the store's mails table
        // records the message.
        app.tap(R.id.img_send_email);
        assertEquals("The QR codes of Northfield Health Expo have been e-mailed to organiser@attendo.example",
                ShadowToast.getTextOfLatestToast());
        JsonArray mails = app.server.store().table("mails");
        // The newest mail is the last element of the table.
        assertEquals("QR codes of Northfield Health Expo", mails.get(mails.size() - 1).getAsJsonObject().get("subject").getAsString());

        // Each row's own mail button sends that exhibitor's code to the exhibitor's address;
        // settle lets the request finish before the toast is read.
        row.findViewById(R.id.img_email).performClick();
        app.settle();
        assertEquals("The QR code of Dana Okafor for Northfield Health Expo has been e-mailed to "
                + "dana.okafor@medline-diagnostics.example", ShadowToast.getTextOfLatestToast());

        // the exhibitor leaves; a pull while the network is down, then one that gets the empty list
        app.server.store().table("event_exhibitors").remove(app.server.store().find("event_exhibitors", "event_id", "2"));
        // The offline pull must leave the list usable. The following online pull receives the
        // empty list, leaving only the header, so the count is 1.
        app.offline();
        app.pull(qrs.getView());
        app.online();
        app.pull(qrs.getView());
        assertEquals(1, list.getCount());
    }

    @Test
    public void aSharedEventLinkOpensTheEventInTheApp() {
        organiserOpensTheExpo();
        Uri link = share();
        assertEquals("links.example", link.getHost());
        // The link's "link" query parameter carries the web address of the event's public detail
        // page.
        assertEquals("http://web.example//public_event/detail/_QDI=", link.getQueryParameter("link"));
        // shared, then back before the link is made: the chooser still opens
        app.view(R.id.img_share).performClick();
        app.current().onBackPressed();
        ((FragmentActivity) app.current()).getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app.current()).getNextStartedActivity().getAction());

        // The same link is opened once as the organiser and once as the guest, and both must see
        // the public event.
        for (String[] login : new String[][]{{"organiser@attendo.example", "organiser123"}, {"guest@attendo.example", "guest123"}}) {
            app.login(login[0], login[1]);
            // The link reaches ActivityMain as an ACTION_VIEW intent, the way the system delivers
            // a tapped link.
            app.launch(ActivityMain.class, new Intent(Intent.ACTION_VIEW, link));
            assertTrue(app.content() instanceof EventsDetailPagerFragment);
            assertTrue(visibleTexts(app.content().getView()).contains("Northfield Health Expo"));
            app.back();
            // After back, a pause and resume must not open the event again from the same intent.
            app.pauseAndResume();
            assertFalse(app.content() instanceof EventsDetailPagerFragment);
        }
    }

    // ---- what the jobs rest on ----

    /** Shares the event whose detail is open; gives the link the chooser was handed. */
    private Uri share() {
        // Idling the main looper lets the posted link building finish and the chooser start.
        app.view(R.id.img_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser wraps the share intent in EXTRA_INTENT, and its EXTRA_TEXT is the link. If
        // no activity was started, getNextStartedActivity returns null and this throws.
        Intent share = shadowOf(app.current()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        return Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void headerRowsOpenNothingPastEventsHaveNoQrListAndPrivateEventLinksAreRefused() {
        app.login("organiser@attendo.example", "organiser123");
        app.selectTab(1);
        // Tapping header row 0 on both tabs must open nothing, so the events pager stays on
        // screen.
        tapRow(page(UpcomingEventsFragment.class), R.id.events_list, 0);
        app.selectTab(2);
        tapRow(page(PastEventsFragment.class), R.id.events_list, 0);
        assertTrue(app.content() instanceof EventsPagerFragment);

        // Opens the past event's detail, where the QR button is hidden.
        tapRow(page(PastEventsFragment.class), R.id.events_list, 1);
        assertEquals(View.GONE, app.view(R.id.img_qr).getVisibility());
        // The link is taken while the event is still public.
        Uri link = share();

        JsonObject winter = app.server.store().find("events", "event_id", "1");
        // The event becomes private and belongs to another organisation, and the guest's
        // attendance is removed, so the guest has no connection left to it.
        winter.addProperty("is_public_event", "no");
        winter.addProperty("event_organisation_id", "4");
        winter.addProperty("event_organisation_name", "Coastal Accountants Guild");
        app.server.store().table("attendance").remove(0);
        app.login("guest@attendo.example", "guest123");
        app.launch(ActivityMain.class, new Intent(Intent.ACTION_VIEW, link));
        assertEquals("Message!: This is a private event of Coastal Accountants Guild. Only its members can view it", app.alert());
        // A refused link shows the alert and leaves the events pager on screen.
        assertTrue(app.content() instanceof EventsPagerFragment);
    }

    /** The guests page of the shown guest tabs with this title. */
    private GuestsFragment guests(String title) {
        for (Fragment f : app.content().getChildFragmentManager().getFragments()) {
            // The USER_TYPE argument holds the tab title. A child fragment with no arguments would
            // throw a NullPointerException here.
            if (title.equals(f.getArguments().getString(Constants.USER_TYPE))) {
                return (GuestsFragment) f;
            }
        }
        throw new AssertionError("no page " + title);
    }
}
