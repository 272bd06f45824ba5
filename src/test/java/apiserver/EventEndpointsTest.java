/*
 * Exercises the event endpoints end to end by seeding rows straight into server.store() tables,
 * calling post with form pairs, and checking both the reply and the tables afterwards. The helpers
 * build organiser-1 events shaped like published ones, link exhibitors, and find attendance rows.
 * Events that must be happening now come from zoneOfTheDay and today, so these tests pass at any
 * hour the suite runs. Helpers return the stored JsonObject itself, so a test can change an event
 * after adding it and the endpoints see the change.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Event lists, details, QR codes and check-in through real HTTP on loopback, from the seed
 * (organiser 1 of organisation 1; guest 2 of organisation 2, secondary member of 1 and 3; event 1
 * past and attended by guest 2, event 2 upcoming with guest 2 interested and exhibitor 1).
 */
public class EventEndpointsTest extends ServerTestBase {

    /**
     * Reads one field from every row of the reply's response array as a string, keeping the
     * reply's order, so each assertEquals against a list also checks sorting. It throws if
     * response is not an array or a row lacks the field.
     */
    private static List<String> ids(JsonObject reply, String field) {
        List<String> ids = new ArrayList<>();
        for (JsonElement row : reply.getAsJsonArray("response")) ids.add(row.getAsJsonObject().get(field).getAsString());
        return ids;
    }

    /** A zone where it is now between 02:00 and 21:59, so an event from 12:30 AM to 11:30 PM there is on. */
    private static String zoneOfTheDay() {
        // Etc/GMT ids use the POSIX sign, so offset -5 gives Etc/GMT+5 (UTC-5) and offset 3 gives
        // Etc/GMT-3 (UTC+3). The 27 consecutive offsets cover every hour of the day, so some zone
        // always lands in 02 to 21. That leaves at least 90 minutes to either edge of the 00:30 to
        // 23:30 event.
        for (int offset = -12; offset <= 14; offset++) {
            String id = "Etc/GMT" + (offset <= 0 ? "+" + -offset : "-" + offset);
            int hour = LocalTime.now(ZoneId.of(id)).getHour();
            if (hour >= 2 && hour <= 21) return id;
        }
        // Reachable only if no offset matched, which the full span of offsets rules out.
        throw new IllegalStateException("no zone");
    }

    /** An event of organiser 1 stored directly, as create_event and its publication leave it. */
    private JsonObject addEvent(String name, String date, String zone, String orgId, String isPublic, String status) {
        JsonObject event = new JsonObject();
        // Takes its id from the store's nextId on the events table, so it does not reuse the id of
        // a seeded event.
        event.addProperty("event_id", server.store().nextId("events", "event_id"));
        event.addProperty("user_id", "1");
        event.addProperty("event_name", name);
        event.addProperty("event_date", date);
        // The start and end times are nearly the whole day, which is what makes zoneOfTheDay's
        // window enough for the event to count as on.
        event.addProperty("event_start_time", "12:30 AM");
        event.addProperty("event_end_time", "11:30 PM");
        event.addProperty("event_timezone", zone);
        event.addProperty("event_organisation_id", orgId);
        event.addProperty("event_organisation_name", "Org " + orgId);
        // Tests pass "yes"/"no" and "active"/"awaiting" here to steer which lists and detail calls
        // include the event.
        event.addProperty("is_public_event", isPublic);
        event.addProperty("event_status", status);
        event.addProperty("has_feedback", "no");
        event.addProperty("payment_status", "false");
        // expected_guests is a nested object, not a string, as the endpoints read it (see the cost
        // checks on seeded event 2).
        JsonObject guests = new JsonObject();
        guests.addProperty("id", 1);
        guests.addProperty("num_of_guests", "Up to 50");
        guests.addProperty("cost", "free");
        event.add("expected_guests", guests);
        // The row added to the table is the same object that is returned, so a later addProperty
        // on it, such as has_feedback or event_merge_id, changes what the endpoints read.
        server.store().table("events").add(event);
        return event;
    }

    /**
     * Creates a public, active event of organisation 1. It is dated today in the chosen zone
     * rather than the JVM's zone, because near midnight the two dates differ and the event would
     * not be on.
     */
    private JsonObject today(String name) {
        String zone = zoneOfTheDay();
        return addEvent(name, LocalDate.now(ZoneId.of(zone)).toString(), zone, "1", "yes", "active");
    }

    /**
     * Adds an event_exhibitors row, copying event_id as a string, which is enough for the event to
     * list that exhibitor.
     */
    private void link(JsonObject event, String exhibitorId) {
        JsonObject row = new JsonObject();
        row.addProperty("event_id", event.get("event_id").getAsString());
        row.addProperty("exhibitor_id", exhibitorId);
        server.store().table("event_exhibitors").add(row);
    }

    /**
     * Scans the attendance table in order and returns the first row whose event_id and user_id
     * match as strings, or null if none does.
     */
    private JsonObject attendance(String eventId, String userId) {
        for (JsonElement row : server.store().table("attendance")) {
            JsonObject a = row.getAsJsonObject();
            if (a.get("event_id").getAsString().equals(eventId) && a.get("user_id").getAsString().equals(userId)) return a;
        }
        return null;
    }

    // ---- lists ----

    @Test
    public void organiserListsSplitEventsByStatusAndTime() throws IOException {
        // Today's event must show only as ongoing and not as upcoming. The 2031 draft must show
        // only under awaiting even though its date is in the future. Seeded event 2 stays upcoming
        // and event 1 stays past.
        String today = today("Today's clinic").get("event_id").getAsString();
        String awaiting = addEvent("Draft", "2031-01-01", "Europe/London", "1", "yes", "awaiting").get("event_id").getAsString();
        // The array ends with the "tag" key but has no value for it. join appends each tag value,
        // so the calls differ only in the tag.
        String[] list = {"user_id", "1", "timezone", "Europe/London", "tag"};

        assertEquals(Arrays.asList("2"), ids(post("org_events_list", join(list, "upcoming_events")), "event_id"));
        assertEquals(Arrays.asList("1"), ids(post("org_events_list", join(list, "past_events")), "event_id"));
        assertEquals(Arrays.asList(today), ids(post("org_events_list", join(list, "on_going_events")), "event_id"));
        assertEquals(Arrays.asList(awaiting), ids(post("org_events_list", join(list, "awaiting_events")), "event_id"));
        // A tag outside the known four is refused rather than answered with an empty list.
        assertFalse(ok(post("org_events_list", join(list, "someday"))));
    }

    /**
     * Copies fields and appends last, so {"user_id","1","tag"} with "past_events" becomes
     * {"user_id","1","tag","past_events"}.
     */
    private static String[] join(String[] fields, String last) {
        String[] all = new String[fields.length + 1];
        System.arraycopy(fields, 0, all, 0, fields.length);
        all[fields.length] = last;
        return all;
    }

    @Test
    public void guestUpcomingHasPublicEventsOfTheirOrganisationsAndInterestsAttendedHasTheirAttendance() throws IOException {
        // Only the organisation 3 event qualifies, through guest 2's secondary membership. The
        // private organisation 1 event, the organisation 4 event (not one of guest 2's) and the
        // awaiting one must all stay out.
        String secondaryOrg = addEvent("Teachers day", "2031-03-03", "Europe/London", "3", "yes", "active").get("event_id").getAsString();
        addEvent("Members only", "2031-03-04", "Europe/London", "1", "no", "active");
        addEvent("Accountants", "2031-03-05", "Europe/London", "4", "yes", "active");
        addEvent("Unpublished", "2031-03-06", "Europe/London", "3", "yes", "awaiting");

        JsonObject upcoming = post("guest_event_listing", "user_id", "2", "tag", "guest_upcoming_events");
        // The expected order is seeded event 2 (2030) first, then the 2031 event.
        assertEquals(Arrays.asList("2", secondaryOrg), ids(upcoming, "event_id"));
        assertFalse("the code is the organiser's", upcoming.getAsJsonArray("response").get(0).getAsJsonObject().has("event_code"));
        // The attended list comes from guest 2's seeded attendance at event 1.
        assertEquals(Arrays.asList("1"), ids(post("guest_event_listing", "user_id", "2", "tag", "guest_attended_events"), "event_id"));
    }

    @Test
    public void pastEventsTellWhetherGuestsAnsweredFeedbackAndLogbook() throws IOException {
        // One answer row for event 1 by guest 2 is enough for the organiser's past list to report
        // has_filled_feedback as yes. No logbook row is added, so has_filled_logbook stays no.
        JsonObject answer = new JsonObject();
        answer.addProperty("event_id", "1");
        answer.addProperty("user_id", "2");
        answer.addProperty("question_id", "1");
        answer.addProperty("rating", "4");
        server.store().table("feedback_answers").add(answer);

        JsonObject past = post("org_events_list", "user_id", "1", "tag", "past_events", "timezone", "Europe/London")
                .getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("yes", past.get("has_filled_feedback").getAsString());
        assertEquals("no", past.get("has_filled_logbook").getAsString());
        // The organiser's list carries the event's six-character code, unlike the guest listing
        // above.
        assertEquals(6, past.get("event_code").getAsString().length());
    }

    // ---- detail ----

    @Test
    public void eventDetailIsTheWholeEventAndItsExhibitorsPrivateEventsOnlyForMembers() throws IOException {
        JsonObject detail = post("org_event_detail", "user_id", "1", "event_id", "2", "tag", "event_detail");
        assertTrue(ok(detail));
        JsonObject event = detail.getAsJsonObject("response");
        // The cost, payment flag and schedule come from seeded event 2, which shows that the
        // detail returns the whole stored event.
        assertEquals("$9.99", event.getAsJsonObject("expected_guests").get("cost").getAsString());
        assertEquals("true", event.get("payment_status").getAsString());
        assertTrue(event.get("event_schedule").getAsString().contains("Keynote"));

        // "mm" is the status value the guest exhibitor call is made with. Exhibitor 1 is the one
        // linked to event 2 and comes back marked is_selected.
        JsonObject exhibitors = post("guest_event_detail", "user_id", "2", "event_id", "2", "status", "mm", "tag", "guest_event_exhibitors");
        assertEquals(Arrays.asList("1"), ids(exhibitors, "exhibitor_id"));
        assertTrue(exhibitors.getAsJsonArray("response").get(0).getAsJsonObject().get("is_selected").getAsBoolean());

        String closed = addEvent("Closed", "2031-01-01", "Europe/London", "4", "no", "active").get("event_id").getAsString();
        // The private event belongs to organisation 4, which guest 2 is not a member of, so the
        // detail is refused.
        assertFalse(ok(post("guest_event_detail", "user_id", "2", "event_id", closed, "tag", "event_detail")));
    }

    @Test
    public void otherGuestsComeFromAttendanceWithPrivacyAndEmailOnlyForTheOrganiser() throws IOException {
        // Makes guest 2 private first, to show the organiser still receives the row, its
        // visibility flag and the email.
        server.store().find("users", "user_id", "2").addProperty("profile_visibility_status", "private");
        JsonObject interested = post("other_guests", "user_id", "1", "event_id", "2", "tag", "interested_guests");
        JsonObject guest = interested.getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("sam.patel", guest.get("user_name").getAsString());
        assertEquals("private", guest.get("profile_visibility_status").getAsString());
        assertEquals("guest@attendo.example", guest.get("email").getAsString());

        JsonObject attended = post("other_guests", "user_id", "2", "event_id", "1", "tag", "attended_guests");
        JsonObject self = attended.getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("auto", self.get("attendance_status").getAsString());
        // A guest asking about another event's attendees gets no email field, even for their own
        // row, whose seeded attendance_status is auto.
        assertFalse(self.has("email"));
        // Event 1 has no interested guests, so that tag yields an empty array rather than a
        // failure.
        assertEquals(0, post("other_guests", "user_id", "1", "event_id", "1", "tag", "interested_guests").getAsJsonArray("response").size());
    }

    // ---- QR codes ----

    @Test
    public void qrListGivesTheScannerTextsAndStableCodesToTheOrganiserOnly() throws IOException {
        JsonObject list = post("qr_code_list", "user_id", "1", "event_id", "2");
        assertTrue(ok(list));
        assertEquals("organiser@attendo.example", list.get("event_organiser_email").getAsString());
        // event_qr is a JSON text inside a string (the scanner text), so it is parsed a second
        // time to read its fields.
        JsonObject eventQr = JsonParser.parseString(list.get("event_qr").getAsString()).getAsJsonObject();
        assertEquals("event_qr", eventQr.get("qr_type").getAsString());
        assertEquals("2", eventQr.get("event_id").getAsString());
        assertEquals("1", eventQr.get("organisation_id").getAsString());
        assertEquals("04:00 PM", eventQr.get("event_end_time").getAsString());
        String code = list.get("event_code").getAsString();
        // Event codes are E plus five upper-case letters or digits; exhibitor codes below use the
        // prefix X.
        assertTrue(code.matches("E[A-Z0-9]{5}"));

        JsonObject row = list.getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals("yes", row.get("exhibitor_qr_exists").getAsString());
        JsonObject exhibitorQr = JsonParser.parseString(row.get("exhibitor_qr").getAsString()).getAsJsonObject();
        assertEquals("exhibitor_qr", exhibitorQr.get("qr_type").getAsString());
        assertEquals("2", exhibitorQr.get("event_id").getAsString());
        assertEquals("Medline Diagnostics", exhibitorQr.get("exhibitor_company").getAsString());
        assertTrue(row.get("exhibitor_code").getAsString().matches("X[A-Z0-9]{5}"));

        // A second call returns the same code, and the code is also written to the stored event
        // row, so it is generated once and then reused.
        assertEquals(code, post("qr_code_list", "user_id", "1", "event_id", "2").get("event_code").getAsString());
        assertEquals(code, server.store().find("events", "event_id", "2").get("event_code").getAsString());
        // A guest asking for the QR list of an event they did not organise is refused.
        assertFalse(ok(post("qr_code_list", "user_id", "2", "event_id", "2")));
    }

    @Test
    public void qrCodesMailedToTheOrganiserLandInTheirMailsAndExhibitorsGetAMessage() throws IOException {
        JsonObject sent = post("send_qr_to_organiser", "event_id", "2", "user_id", "1");
        assertTrue(ok(sent));
        // The organiser's copy goes into the mails table, addressed to user 1. Its message
        // contains the event code stored on event 2.
        JsonObject mail = server.store().table("mails").get(0).getAsJsonObject();
        assertEquals(1, mail.get("recipient_id").getAsInt());
        assertEquals("QR codes of Northfield Health Expo", mail.get("subject").getAsString());
        assertTrue(mail.get("message").getAsString().contains(server.store().find("events", "event_id", "2").get("event_code").getAsString()));
        // Only the event's organiser can have the codes mailed.
        assertFalse(ok(post("send_qr_to_organiser", "event_id", "2", "user_id", "2")));

        // For an exhibitor, the reply's message names the exhibitor's email address.
        JsonObject exhibitor = post("send_qr_to_exhibitor", "event_id", "2", "exhibitor_id", "1");
        assertTrue(exhibitor.get("message").getAsString().contains("dana.okafor@medline-diagnostics.example"));
        // Event 1, which is past and has no exhibitor link in the seed, is refused for exhibitor
        // 1.
        assertFalse(ok(post("send_qr_to_exhibitor", "event_id", "1", "exhibitor_id", "1")));
    }

    // ---- check-in ----

    @Test
    public void qrAttendanceIsMarkedOnceOnTheEventsDayWithItsExhibitors() throws IOException {
        JsonObject event = today("Walk-in day");
        String id = event.get("event_id").getAsString();
        link(event, "1");

        // The first scan marks guest 2 attended with status auto and replies with the exhibitors
        // linked to the event.
        JsonObject first = post("mark_qr_attendance", "guest_id", "2", "event_id", id, "device_type", "Android", "timezone", "Europe/London");
        assertTrue(ok(first));
        assertEquals("Dana Okafor", first.getAsJsonArray("response").get(0).getAsJsonObject().get("exhibitor_name").getAsString());
        assertEquals("attended", attendance(id, "2").get("status").getAsString());
        assertEquals("auto", attendance(id, "2").get("attendance_status").getAsString());

        // A repeat scan fails with an "already" message but still returns the exhibitor list, so
        // the app can show the stands again.
        JsonObject again = post("mark_qr_attendance", "guest_id", "2", "event_id", id);
        assertFalse(ok(again));
        assertTrue(again.get("message").getAsString().contains("already"));
        assertEquals(1, again.getAsJsonArray("response").size());

        // Event 2 is not today, so the scan is refused with its date. Guest 2's existing
        // interested row is left unchanged rather than overwritten.
        JsonObject early = post("mark_qr_attendance", "guest_id", "2", "event_id", "2");
        assertFalse(ok(early));
        assertTrue(early.get("message").getAsString().contains("takes place on 2030-06-12"));
        assertEquals("interested", attendance("2", "2").get("status").getAsString());
    }

    @Test
    public void eventCodeMarksAttendanceUnknownCodeIsInvalidSecondTimeSaysSo() throws IOException {
        JsonObject event = today("Code day");
        // Set on the stored row so the check-in reply's event can be seen to echo the current
        // has_feedback.
        event.addProperty("has_feedback", "yes");
        String id = event.get("event_id").getAsString();
        // qr_code_list is called first because it is what generates and stores the event code.
        String code = post("qr_code_list", "user_id", "1", "event_id", id).get("event_code").getAsString();

        // The code is sent in lower case, so matching ignores case.
        JsonObject first = post("attendance_by_code", "guest_id", "2", "event_code", code.toLowerCase(), "device_type", "Android");
        assertTrue(ok(first));
        JsonObject response = first.getAsJsonObject("response");
        assertEquals(id, response.getAsJsonObject("event").get("event_id").getAsString());
        assertEquals("yes", response.getAsJsonObject("event").get("has_feedback").getAsString());
        assertTrue(response.get("exhibitors").isJsonArray());
        assertEquals("code", attendance(id, "2").get("attendance_status").getAsString());

        JsonObject again = post("attendance_by_code", "guest_id", "2", "event_code", code);
        assertFalse(ok(again));
        // A second check-in fails with a message other than the invalid-code one, and it still
        // returns the event.
        assertNotEquals("Invalid Code", again.get("message").getAsString());
        assertFalse(again.get("message").getAsString().contains("error"));
        assertTrue(again.getAsJsonObject("response").has("event"));

        // A well-formed code that no event has gets exactly "Invalid Code".
        assertEquals("Invalid Code", post("attendance_by_code", "guest_id", "2", "event_code", "E00000").get("message").getAsString());
    }

    @Test
    public void exhibitorCodeAndExhibitorQrSaveOneVisitAtTheEventOfTheDay() throws IOException {
        JsonObject event = today("Stands day");
        String id = event.get("event_id").getAsString();
        link(event, "1");
        JsonObject list = post("qr_code_list", "user_id", "1", "event_id", id);
        // The exhibitor code is read from the first row of the organiser's QR list, the row of the
        // only linked exhibitor.
        String code = list.getAsJsonArray("response").get(0).getAsJsonObject().get("exhibitor_code").getAsString();

        JsonObject byCode = post("attendance_by_code", "guest_id", "2", "event_code", code);
        assertTrue(ok(byCode));
        assertEquals("Medline Diagnostics", byCode.getAsJsonObject("response").get("exhibitor_company").getAsString());
        // An exhibitor code records a visit in exhibitor_visits, with the event of the day and the
        // guest.
        JsonObject visit = server.store().table("exhibitor_visits").get(0).getAsJsonObject();
        assertEquals(id, visit.get("event_id").getAsString());
        assertEquals("2", visit.get("user_id").getAsString());

        // Scanning the same exhibitor's QR after using its code counts as the same visit, so it is
        // refused and the table keeps one row.
        JsonObject scanned = post("scan_exhibitor_qr", "user_id", "2", "event_id", id, "exhibitor_id", "1");
        assertFalse(ok(scanned));
        assertTrue(scanned.get("message").getAsString().contains("already"));
        assertEquals(1, server.store().table("exhibitor_visits").size());
        // Event 1 is not today, so an exhibitor scan there is refused.
        assertFalse(ok(post("scan_exhibitor_qr", "user_id", "2", "event_id", "1", "exhibitor_id", "1")));
    }

    // ---- marking by the organiser ----

    @Test
    public void organiserMarksAMemberWhoThenLeavesTheNonAttendedList() throws IOException {
        String id = today("Members day").get("event_id").getAsString();
        // Guest 2, a secondary member of organisation 1, is the only member not yet marked. The
        // member rows must not include a password.
        JsonObject members = post("get_org_non_attend_guests", "user_id", "1", "event_id", id, "org_id", "1");
        assertEquals(Arrays.asList("2"), ids(members, "user_id"));
        assertFalse(members.getAsJsonArray("response").get(0).getAsJsonObject().has("password"));

        // The "existing" tag marks an already registered user, and such rows get attendance_status
        // manual.
        JsonObject marked = post("mark_attendance", "tag", "existing", "event_id", id, "user_id", "1", "guest_id", "2");
        assertTrue(ok(marked));
        assertEquals("manual", attendance(id, "2").get("attendance_status").getAsString());
        assertEquals(0, post("get_org_non_attend_guests", "user_id", "1", "event_id", id, "org_id", "1").getAsJsonArray("response").size());
        assertFalse(ok(post("mark_attendance", "tag", "existing", "event_id", id, "user_id", "1", "guest_id", "2")));
        // Marking is refused both for a guest already marked and for an event that is not today.
        assertFalse(ok(post("mark_attendance", "tag", "existing", "event_id", "2", "user_id", "1", "guest_id", "2")));
    }

    @Test
    public void walkInGuestIsRegisteredAndMarkedAndATakenEmailIsRefused() throws IOException {
        String id = today("Open day").get("event_id").getAsString();
        assertTrue(ok(post("verify_email", "email", "lee.walker@mail.example")));
        // The upper-case form of a seeded email counts as taken, so emails are compared without
        // regard to case.
        assertFalse(ok(post("verify_email", "email", "GUEST@attendo.example")));

        // MIME Base64 of four bytes. The check on the stored file length shows the picture is
        // decoded before it is saved.
        String photo = Base64.getMimeEncoder().encodeToString(new byte[]{9, 8, 7, 6});
        // The "new" tag registers the walk-in as a guest of the given organisation and marks them
        // attended in one call.
        JsonObject created = post("mark_attendance", "tag", "new", "event_id", id, "user_id", "1",
                "first_name", "Lee", "last_name", "Walker", "user_name", "lee.walker", "email", "lee.walker@mail.example",
                "address", "", "phone", "0113", "profession", "Nurse", "organisation_id", "1",
                "device_type", "Android", "device_token", "", "timezone", "Europe/London", "picture", photo);
        assertTrue(ok(created));
        JsonObject user = server.store().find("users", "email", "lee.walker@mail.example");
        assertEquals("guest", user.get("user_type").getAsString());
        assertEquals("1", user.get("organisation_id").getAsString());
        assertEquals(4, server.store().file(user.get("picture").getAsString()).length);
        assertEquals("attended", attendance(id, user.get("user_id").getAsString()).get("status").getAsString());
        assertFalse(created.getAsJsonObject("response").has("password"));

        // The count is taken before the refused call to prove a taken email creates no user.
        int users = server.store().table("users").size();
        assertFalse(ok(post("mark_attendance", "tag", "new", "event_id", id, "user_id", "1", "first_name", "Sam",
                "user_name", "sam2", "email", "guest@attendo.example", "picture", photo)));
        assertEquals(users, server.store().table("users").size());
    }

    // ---- organisations and exhibitors ----

    @Test
    public void organisationPageGivesDetailsAndToMembersItsEventsAndGuests() throws IOException {
        JsonObject detail = post("organisation_detail", "user_id", "2", "organisation_id", "1", "tag", "organisation_detail")
                .getAsJsonObject("response");
        assertEquals("Northfield Medical Society", detail.get("organisation_name").getAsString());
        assertEquals("https://northfield-medical.example", detail.get("organisation_website").getAsString());

        addEvent("Draft", "2031-01-01", "Europe/London", "1", "yes", "awaiting");
        // Lists the organisation's active events, event 2 before event 1; the draft added just
        // before must not appear.
        JsonObject events = post("organisation_detail", "user_id", "2", "organisation_id", "1", "tag", "organisation_created_events");
        assertEquals(Arrays.asList("2", "1"), ids(events, "event_id"));
        JsonObject guests = post("organisation_detail", "user_id", "1", "organisation_id", "1", "tag", "organisation_associated_guests");
        assertEquals(Arrays.asList("2"), ids(guests, "user_id"));
        // Guest 2 is not a member of organisation 4, so its events are refused.
        assertFalse(ok(post("organisation_detail", "user_id", "2", "organisation_id", "4", "tag", "organisation_created_events")));
    }

    @Test
    public void exhibitorDetailAndTheEventsItTakesPartIn() throws IOException {
        JsonObject detail = post("exhibitor_detail", "user_id", "1", "exhibitor_id", "1", "tag", "exhibitor_detail");
        JsonObject exhibitor = detail.getAsJsonObject("response");
        assertEquals("Dana Okafor", exhibitor.get("exhibitor_name").getAsString());
        assertEquals("+44 113 496 0100", exhibitor.get("exhibitor_phone").getAsString());
        assertEquals("Portable ECG and blood-pressure monitors.", exhibitor.get("exhibitor_description").getAsString());

        // Participated events come from the event_exhibitors links, which in the seed tie
        // exhibitor 1 only to event 2.
        JsonObject events = post("exhibitor_detail", "user_id", "1", "exhibitor_id", "1", "tag", "exhibitor_participated_events");
        assertEquals(Arrays.asList("2"), ids(events, "event_id"));
        // An exhibitor id with no row is refused.
        assertFalse(ok(post("exhibitor_detail", "user_id", "1", "exhibitor_id", "99", "tag", "exhibitor_detail")));
    }

    @Test
    public void mergedEventsAreFoundByTheirMergeId() throws IOException {
        // addProperty on the returned stored rows gives both events the same merge id.
        addEvent("Part one", "2031-01-01", "Europe/London", "1", "yes", "active").addProperty("event_merge_id", "M7");
        addEvent("Part two", "2031-01-02", "Europe/London", "1", "yes", "active").addProperty("event_merge_id", "M7");
        JsonArray merged = post("get_events_by_merge_id", "event_merge_id", "M7").getAsJsonArray("response");
        assertEquals(2, merged.size());
        // Merged listings leave out event_code, so get returns null.
        assertNull(merged.get(0).getAsJsonObject().get("event_code"));
        // An empty merge id is refused rather than matching events with no merge id.
        assertFalse(ok(post("get_events_by_merge_id", "event_merge_id", "")));
    }
}
