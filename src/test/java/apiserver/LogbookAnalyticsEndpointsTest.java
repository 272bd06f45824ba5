/*
 * Drives the logbook, CPD, feedback and analytics endpoints end to end and checks their JSON
 * replies. Before each test the seeded events, exhibitors and attendance are cleared, and fixed
 * rows are written straight into the server's store through the private row helpers. Each test
 * then posts forms through the inherited post, reads the reply's response or count fields, and
 * sometimes inspects store tables directly. The store is rebuilt from the seed for every test, so
 * one test's submissions never reach another.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The logbook, CPD and analytics endpoints through real HTTP on loopback. The seed's organiser
 * (user 1, organisation 1) has a past event 1 with a logbook and feedback, a past event 2 without,
 * and an upcoming event 3 with a logbook; the seed's guest (user 2) attended 1 and 2 and is
 * interested in 3. Rows of other areas' tables are written into the store directly.
 */
public class LogbookAnalyticsEndpointsTest extends ServerTestBase {

    /**
     * The attendance dates use this month's first day, so the organiser analytics count these
     * guests in the current month's slot; the format is fixed to Locale.US so the digits never
     * depend on the machine's locale.
     */
    private final String thisMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());

    @Before
    public void writeRows() {
        // Clearing first means the event ids 1 to 3 below are the only events, and the CPD sums
        // are exactly 2.5 + 1.25.
        dropSeededEvents();
        event("1", "Bridge Safety Day", "2024-03-02", "2.5");
        event("2", "Site Walk", "2024-04-10", "1.25");
        event("3", "Future Expo", "2099-01-01", "3");
        // Guest 2 attended the two past events and is only interested in the upcoming one, which
        // the CPD and fill tests depend on.
        attendance("1", "2", "attended");
        attendance("2", "2", "attended");
        attendance("3", "2", "interested");
        // Event 1's logbook has two questions, a free-text one at index 0 and a checkbox one whose
        // options are at positions 0 to 3; event 2 gets none.
        logbookQuestion("11", "1", 0, "What did you learn?", null);
        logbookQuestion("12", "1", 1, "Which talks did you attend?", new String[]{"Steel", "Concrete", "Timber", "Glass"});
        logbookQuestion("31", "3", 0, "Notes", null);
        feedbackQuestion("21", "1", 0, "Speakers");
        feedbackQuestion("22", "1", 1, "Venue");
    }

    /**
     * Fields alternate name and value, so an odd count throws on fields[i + 1]; every value is
     * stored as a JSON string.
     */
    private JsonObject row(String table, String... fields) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) row.addProperty(fields[i], fields[i + 1]);
        // The row is added to the live table and also returned, so callers can still add
        // non-string properties such as index afterwards.
        server.store().table(table).add(row);
        return row;
    }

    private void event(String id, String name, String date, String cpd) {
        row("events", "event_id", id, "user_id", "1", "event_organisation_id", "1", "event_name", name,
                "event_date", date, "event_start_time", "09:00 AM", "event_end_time", "05:00 PM", "event_cpd", cpd,
                "has_logbook", "yes", "has_feedback", "yes");
    }

    private void attendance(String eventId, String userId, String status) {
        row("attendance", "event_id", eventId, "user_id", userId, "status", status, "date", thisMonth + "-01", "time", "10:00 AM");
    }

    /**
     * A null options array makes a text question; otherwise it is a checkbox question with the
     * options kept in order.
     */
    private void logbookQuestion(String id, String eventId, int index, String question, String[] options) {
        JsonObject row = row("logbook_questions", "question_id", id, "event_id", eventId, "question", question,
                "type", options == null ? "text" : "checkbox");
        // Index is added as a number rather than a string, unlike the fields written by row.
        row.addProperty("index", index);
        if (options != null) {
            JsonArray list = new JsonArray();
            for (String option : options) list.add(option);
            row.add("options", list);
        }
    }

    private void feedbackQuestion(String id, String eventId, int index, String question) {
        row("feedback_questions", "question_id", id, "event_id", eventId, "question", question).addProperty("index", index);
    }

    private void feedback(String eventId, String userId, String questionId, String rating, String comment) {
        row("feedback_answers", "event_id", eventId, "user_id", userId, "question_id", questionId, "rating", rating, "comment", comment);
    }

    /**
     * Builds the logbook_answer form value for event 1's two questions: text goes in quoted, while
     * ticks must already be a JSON array of option positions, for example ["0","2"].
     */
    private static String answers(String text, String ticks) {
        return "[{\"question_id\":\"11\",\"answer\":\"" + text + "\"},{\"question_id\":\"12\",\"answer\":" + ticks + "}]";
    }

    /**
     * Joins the event_id of each row with single spaces, so events 1 and 2 give "1 2" and an empty
     * array gives "".
     */
    private static String ids(JsonArray events) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < events.size(); i++) ids.append(events.get(i).getAsJsonObject().get("event_id").getAsString()).append(' ');
        return ids.toString().trim();
    }

    // ---- logbooks ----

    @Test
    public void aFilledLogbookMovesFromPendingToFilledAndShowsTheAnswers() throws IOException {
        // Before any submission, event 1 is the guest's only pending logbook: event 2 has no
        // questions and the guest did not attend event 3.
        assertEquals("1", ids(post("guest_log_book_list", "user_id", "2", "tag", "guest_pending_lb_list").getAsJsonArray("response")));
        assertEquals("", ids(post("guest_log_book_list", "user_id", "2", "tag", "guest_filled_lb_list").getAsJsonArray("response")));

        JsonObject blank = post("view_logbook_answers", "user_id", "2", "event_id", "1");
        assertTrue(ok(blank));
        // With no answers stored, the first question's answer is returned as an empty string
        // instead of being missing.
        assertEquals("", blank.getAsJsonArray("response").get(0).getAsJsonObject().get("logbook_answer").getAsString());

        assertTrue(ok(post("guest_fill_logbook", "user_id", "2", "event_id", "1", "logbook_answer", answers("Load tests", "[\"0\",\"2\"]"))));
        assertEquals("", ids(post("guest_log_book_list", "user_id", "2", "tag", "guest_pending_lb_list").getAsJsonArray("response")));
        JsonArray filled = post("guest_log_book_list", "user_id", "2", "tag", "guest_filled_lb_list").getAsJsonArray("response");
        assertEquals("1", ids(filled));
        // Filling moves event 1 from the pending list to the filled list and sets its
        // has_filled_logbook flag.
        assertEquals("yes", filled.get(0).getAsJsonObject().get("has_filled_logbook").getAsString());

        JsonArray shown = post("view_logbook_answers", "user_id", "2", "event_id", "1").getAsJsonArray("response");
        assertEquals("Load tests", shown.get(0).getAsJsonObject().get("logbook_answer").getAsString());
        // The checkbox question comes back as its option list with a selection flag per option:
        // ticks 0 and 2 select Steel and Timber, so Concrete at position 1 stays unselected.
        JsonObject checkbox = shown.get(1).getAsJsonObject();
        assertEquals("checkbox", checkbox.get("type").getAsString());
        assertEquals("12", checkbox.get("question_id").getAsString());
        JsonArray options = checkbox.getAsJsonArray("logbook_answer");
        assertEquals("Timber", options.get(2).getAsJsonObject().get("text").getAsString());
        assertTrue(options.get(2).getAsJsonObject().get("is_selected").getAsBoolean());
        assertFalse(options.get(1).getAsJsonObject().get("is_selected").getAsBoolean());

        // a new submission replaces the answers
        assertTrue(ok(post("guest_fill_logbook", "user_id", "2", "event_id", "1", "logbook_answer", answers("Welds", "[\"1\"]"))));
        // Two questions give two answer rows; the second submission replaces the first pair rather
        // than adding two more.
        assertEquals(2, server.store().table("logbook_answers").size());
        shown = post("view_logbook_answers", "user_id", "2", "event_id", "1").getAsJsonArray("response");
        assertEquals("Welds", shown.get(0).getAsJsonObject().get("logbook_answer").getAsString());
    }

    @Test
    public void logbookAnswersAreRefusedWhenBlankIncompleteOrFromAGuestWhoDidNotAttend() throws IOException {
        // Whitespace-only text counts as blank, and the reply carries the exact refusal message.
        JsonObject blank = post("guest_fill_logbook", "user_id", "2", "event_id", "1", "logbook_answer", answers("  ", "[]"));
        assertFalse(ok(blank));
        assertEquals("Logbook answer can not be empty.", blank.get("message").getAsString());
        // Tick 4 is outside the four options, which run from 0 to 3.
        assertFalse(ok(post("guest_fill_logbook", "user_id", "2", "event_id", "1", "logbook_answer", answers("Text", "[\"4\"]"))));
        // Answering only question 11 leaves question 12 unanswered, so the submission is
        // incomplete.
        assertFalse(ok(post("guest_fill_logbook", "user_id", "2", "event_id", "1",
                "logbook_answer", "[{\"question_id\":\"11\",\"answer\":\"Only one\"}]")));
        // Event 3 is upcoming and the guest is only interested in it, so its logbook cannot be
        // filled yet.
        assertFalse(ok(post("guest_fill_logbook", "user_id", "2", "event_id", "3",
                "logbook_answer", "[{\"question_id\":\"31\",\"answer\":\"Not there yet\"}]")));
        // Event 2 has no logbook questions, so viewing its answers is refused.
        assertFalse(ok(post("view_logbook_answers", "user_id", "2", "event_id", "2")));
        // None of the refused submissions left a row behind.
        assertEquals(0, server.store().table("logbook_answers").size());
    }

    // ---- CPD ----

    @Test
    public void cpdListsAddUpTheHoursOfAttendedAndPersonalEvents() throws IOException {
        // The second personal event belongs to user 1, so it must not appear in the guest's lists
        // or sums.
        row("non_attendo_events", "non_event_id", "1", "user_id", "2", "non_event_name", "First aid", "non_event_date", "2024-05-01", "non_event_cpd", "3.5");
        row("non_attendo_events", "non_event_id", "2", "user_id", "1", "non_event_name", "Not the guest's", "non_event_cpd", "9");

        JsonObject attendo = post("guest_cpd_list", "user_id", "2", "tag", "attendo_events");
        assertEquals("1 2", ids(attendo.getAsJsonArray("response")));
        // 2.5 hours for event 1 plus 1.25 for event 2 gives 3.75; upcoming event 3 adds nothing.
        assertEquals("3.75", attendo.get("attendo_cpd_count").getAsString());

        JsonObject personal = post("guest_cpd_list", "user_id", "2", "tag", "non_attendo_events");
        assertEquals(1, personal.getAsJsonArray("response").size());
        assertEquals("3.5", personal.get("non_attendo_cpd_count").getAsString());

        JsonObject all = post("guest_cpd_list", "user_id", "2", "tag", "all_events");
        assertEquals("1 2", ids(all.getAsJsonObject("response").getAsJsonArray("attendo_events")));
        assertEquals("First aid", all.getAsJsonObject("response").getAsJsonArray("non_attendo_events")
                .get(0).getAsJsonObject().get("non_event_name").getAsString());
        // The total is the attended 3.75 plus the personal 3.5, giving 7.25; for all_events the
        // response is an object holding both lists.
        assertEquals("7.25", all.get("total_cpd_count").getAsString());

        // Only the three known tags are accepted.
        assertFalse(ok(post("guest_cpd_list", "user_id", "2", "tag", "other")));
    }

    @Test
    public void cpdReportIsMailedToTheGuestsAddress() throws IOException {
        // The report is not returned in the reply; its reply message names the guest's seeded
        // email and sums up what was sent.
        JsonObject report = post("guest_generate_csv_report", "user_id", "2", "tag", "attendo_events");
        assertTrue(ok(report));
        assertTrue(report.get("message").getAsString().contains("guest@attendo.example"));
        // The message states the count and hours from the same sums as the attendo_events list.
        assertTrue(report.get("message").getAsString().contains("2 AttendO events (3.75 CPD hours)"));
        assertFalse(ok(post("guest_generate_csv_report", "user_id", "2", "tag", "")));
        // User 99 is not in the seed, so there is no address to send to.
        assertFalse(ok(post("guest_generate_csv_report", "user_id", "99", "tag", "all_events")));
    }

    // ---- analytics ----

    @Test
    public void analyticsListTheGuestsWhoFilledLogbookAndFeedbackForTheOrganiserOnly() throws IOException {
        // Until a logbook is filled, the organiser's logbook list for event 1 is empty.
        assertEquals(0, post("get_analytic_event_detail", "user_id", "1", "event_id", "1", "tag", "logbook").getAsJsonArray("response").size());
        assertTrue(ok(post("guest_fill_logbook", "user_id", "2", "event_id", "1", "logbook_answer", answers("Load tests", "[]"))));
        JsonArray logbook = post("get_analytic_event_detail", "user_id", "1", "event_id", "1", "tag", "logbook").getAsJsonArray("response");
        assertEquals(1, logbook.size());
        assertEquals("sam.patel", logbook.get(0).getAsJsonObject().get("user_name").getAsString());
        // Guest rows in analytics leave the password field out.
        assertFalse(logbook.get(0).getAsJsonObject().has("password"));

        feedback("1", "2", "21", "4.0", "Great talks");
        feedback("1", "2", "22", "3.0", "");
        JsonArray feedback = post("get_analytic_event_detail", "user_id", "1", "event_id", "1", "tag", "feedback").getAsJsonArray("response");
        // The guest's two ratings, 4.0 and 3.0, average to 3.5.
        assertEquals(3.5, feedback.get(0).getAsJsonObject().get("ratings").getAsDouble(), 0.001);

        // The guest is not event 1's organiser, so they are refused.
        assertFalse(ok(post("get_analytic_event_detail", "user_id", "2", "event_id", "1", "tag", "logbook")));
    }

    @Test
    public void feedbackAnswersShowEachRatingAndTheComment() throws IOException {
        // Without any feedback rows, viewing the answers is refused.
        assertFalse(ok(post("view_feedback_answers", "user_id", "2", "event_id", "1")));
        // Written in reverse question order; the reply still lists question 21 (index 0) before
        // question 22.
        feedback("1", "2", "22", "2.0", "");
        feedback("1", "2", "21", "5.0", "Clear and useful");
        JsonObject reply = post("view_feedback_answers", "user_id", "2", "event_id", "1");
        JsonArray answers = reply.getAsJsonArray("response");
        assertEquals("Speakers", answers.get(0).getAsJsonObject().get("question").getAsString());
        assertEquals(5, answers.get(0).getAsJsonObject().get("feedback_answer").getAsInt());
        assertEquals(2, answers.get(1).getAsJsonObject().get("feedback_answer").getAsInt());
        // The comment is returned once at the top level; in this test the only non-empty comment
        // is the one on question 21.
        assertEquals("Clear and useful", reply.get("comment").getAsString());
    }

    @Test
    public void eventReportIsMailedToItsOrganiserWithTheTabsCount() throws IOException {
        JsonObject report = post("email_event_csv", "event_id", "1", "status", "attended");
        assertTrue(ok(report));
        // Only guest 2 has an attended row for event 1, hence the count of 1, and the message
        // names the organiser's seeded address.
        assertTrue(report.get("message").getAsString().contains("Attended Guests report of Bridge Safety Day (1 guests)"));
        assertTrue(report.get("message").getAsString().contains("organiser@attendo.example"));
        // An empty status and an unknown event 99 are both refused.
        assertFalse(ok(post("email_event_csv", "event_id", "1", "status", "")));
        assertFalse(ok(post("email_event_csv", "event_id", "99", "status", "attended")));
    }

    @Test
    public void organiserAnalyticsCountTheAttendanceNewcomersAndRatings() throws IOException {
        // A second guest, written directly, lets the counts and the new-comer month include more
        // than one person.
        row("users", "user_id", "3", "user_type", "guest", "user_name", "kim");
        attendance("1", "3", "attended");
        feedback("1", "2", "21", "4.0", "");
        feedback("1", "3", "21", "5.0", "");

        JsonObject reply = post("get_organiser_analytics", "user_id", "1", "organisation_id", "1");
        assertTrue(ok(reply));
        JsonObject overall = reply.getAsJsonObject("overall");
        // There are four attendance rows: guest 2 at events 1, 2 and 3, and guest 3 at event 1;
        // three are attended and one is interested.
        assertEquals("4", overall.get("grand_total_Guests").getAsString());
        assertEquals("3", overall.get("total_arrived_Guests").getAsString());
        assertEquals("1", overall.get("total_interested_Guests").getAsString());
        // The one expected guest here is guest 2's interest in upcoming event 3.
        assertEquals("1", overall.get("total_expected_Guests").getAsString());

        JsonArray months = reply.getAsJsonArray("new_comers_in_organisation");
        assertEquals(12, months.size());
        // Calendar.MONTH counts from 0, which matches the twelve slots running from January at
        // index 0.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Guests 2 and 3 both have attendance dated this month, so this month's slot reports 2.
        assertEquals("2", months.get(month).getAsJsonObject().get("registered_guests").getAsString());

        JsonArray ratings = reply.getAsJsonArray("overall_feedback_analytics");
        assertEquals(1, ratings.size());
        // Only event 1 has feedback, and its ratings 4.0 and 5.0 average to 4.5.
        assertEquals("4.5", ratings.get(0).getAsJsonObject().get("event_overall_rating").getAsString());

        // A guest asking for organisation 2's analytics is refused.
        assertFalse(ok(post("get_organiser_analytics", "user_id", "2", "organisation_id", "2")));
    }
}
