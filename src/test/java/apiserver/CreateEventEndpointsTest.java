/*
 * Drives the create-event flow end to end. createEvent makes an event as the seeded organiser, and
 * the tests then post exhibitor, logbook and feedback choices, copy sources and payment. Each test
 * checks both the replies and the rows and flags written to server.store(). attend writes an
 * attendance row straight into the store, which guest feedback requires. Each test works only on
 * events it creates, so the ids and counts come from that test alone.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Steps 2 to 5 of the create-event wizard and the guest's feedback, through real HTTP on loopback, from the seed. */
public class CreateEventEndpointsTest extends ServerTestBase {

    /**
     * Two logbook questions in the app's shape. The text one has a numeric index and the checkbox
     * one has four options and its index as a string, so both index forms must be accepted.
     */
    private static final String LOGBOOK = "[{\"question\":\"What did you learn?\",\"type\":\"text\",\"index\":0},"
            + "{\"options\":[\"Talks\",\"Stands\",\"Workshops\",\"Networking\"],\"question\":\"Best part?\",\"type\":\"checkbox\",\"index\":\"1\"}]";
    /**
     * Two feedback questions, each with only an index and its text.
     */
    private static final String FEEDBACK = "[{\"index\":0,\"question\":\"Venue?\"},{\"index\":1,\"question\":\"Speakers?\"}]";

    /**
     * Runs before each test and calls dropSeededEvents, so counts such as the single copy source
     * below see only this test's events.
     */
    @Before
    public void makeOwnEvents() {
        dropSeededEvents();
    }

    /** Step 1 by the seeded organiser (user 1); returns the event id. */
    private String createEvent(String name, String expectedGuests) throws IOException {
        // Posts every step-1 field. Only the name and expected_guests vary, and expected_guests
        // drives the price, as the payment tests show: a value of 1 makes a free event.
        JsonObject reply = post("create_event", "user_id", "1", "event_name", name, "event_type_id", "1",
                "event_description", "Talks", "event_date", "2030-05-01", "event_start_time", "09:00 AM",
                "event_end_time", "05:00 PM", "event_street_address", "1 Road, Leeds", "is_public_event", "yes",
                "event_cpd", "2", "expected_guests", expectedGuests);
        assertTrue(ok(reply));
        return reply.getAsJsonObject("response").get("event_id").getAsString();
    }

    /**
     * Creates an exhibitor owned by user 1 and returns its id; the reply's status is not checked
     * here.
     */
    private String createExhibitor(String email) throws IOException {
        JsonObject reply = post("create_exhibitor", "user_id", "1", "exhibitor_name", "Ann",
                "exhibitor_company", "Lee Labs", "exhibitor_email", email);
        return reply.getAsJsonObject("response").get("exhibitor_id").getAsString();
    }

    /**
     * Reads the event row directly from the store, to check the flags the endpoints set.
     */
    private JsonObject event(String id) {
        return server.store().find("events", "event_id", id);
    }

    /**
     * Finds the first row whose field equals value as a string; a missing row fails the test with
     * the field and value in the message.
     */
    private static JsonObject item(JsonArray list, String field, String value) {
        for (int i = 0; i < list.size(); i++) {
            JsonObject row = list.get(i).getAsJsonObject();
            if (row.get(field).getAsString().equals(value)) return row;
        }
        throw new AssertionError("no " + field + " " + value);
    }

    /**
     * Marks the user as having attended the event by adding a row to the attendance table, without
     * going through HTTP.
     */
    private void attend(String eventId, String userId) {
        JsonObject row = new JsonObject();
        row.addProperty("event_id", eventId);
        row.addProperty("user_id", userId);
        row.addProperty("status", "attended");
        server.store().table("attendance").add(row);
    }

    // ---- exhibitors ----

    @Test
    public void exhibitorsChosenForAnEventComeBackSelectedOnlyForThatEvent() throws IOException {
        String event = createEvent("Expo", "1");
        String ann = createExhibitor("ann@lee.example");
        String bob = createExhibitor("bob@lee.example");
        // exhibitors takes exhibitor ids, and adding one sets has_exhibitor to yes.
        assertTrue(ok(post("event_exhibitor_info", "user_id", "1", "event_id", event, "exhibitors", ann, "status", "add")));
        assertEquals("yes", event(event).get("has_exhibitor").getAsString());

        // With event_id, each exhibitor carries is_selected for that event. Without it, all of
        // user 1's exhibitors come back unselected.
        JsonArray forEvent = post("get_exhibitors", "user_id", "1", "event_id", event).getAsJsonArray("response");
        assertTrue(item(forEvent, "exhibitor_id", ann).get("is_selected").getAsBoolean());
        assertFalse(item(forEvent, "exhibitor_id", bob).get("is_selected").getAsBoolean());
        JsonArray all = post("get_exhibitors", "user_id", "1").getAsJsonArray("response");
        assertEquals(2, all.size());
        assertFalse(item(all, "exhibitor_id", ann).get("is_selected").getAsBoolean());

        // skip clears the flag and deletes the event's exhibitor links.
        assertTrue(ok(post("event_exhibitor_info", "user_id", "1", "event_id", event, "status", "skip")));
        assertEquals("no", event(event).get("has_exhibitor").getAsString());
        assertEquals(0, server.store().table("event_exhibitors").size());
    }

    @Test
    public void exhibitorChoicesAreRefusedWhenEmptyUnknownOrNotTheOrganisers() throws IOException {
        String event = createEvent("Expo", "1");
        String ann = createExhibitor("ann@lee.example");
        // An empty list, a list holding the unknown id 99 next to a valid one, and a user who is
        // not the organiser are all refused. None of them writes anything, and user 2 also gets no
        // exhibitor list.
        assertFalse(ok(post("event_exhibitor_info", "user_id", "1", "event_id", event, "exhibitors", "", "status", "add")));
        assertFalse(ok(post("event_exhibitor_info", "user_id", "1", "event_id", event, "exhibitors", ann + ",99", "status", "add")));
        assertFalse(ok(post("event_exhibitor_info", "user_id", "2", "event_id", event, "exhibitors", ann, "status", "add")));
        assertFalse(ok(post("get_exhibitors", "user_id", "2")));
        assertEquals(0, server.store().table("event_exhibitors").size());
    }

    // ---- logbook ----

    @Test
    public void logbookIsStoredAndReadBackInTheCallersShape() throws IOException {
        String event = createEvent("Expo", "1");
        // Adding questions sets has_logbook, and user 2, who is not the organiser, can still read
        // them.
        assertTrue(ok(post("event_logbook_info", "user_id", "1", "event_id", event, "logbook_question", LOGBOOK, "status", "add")));
        assertEquals("yes", event(event).get("has_logbook").getAsString());

        JsonArray questions = post("get_logbook_question", "user_id", "2", "event_id", event).getAsJsonArray("response");
        assertEquals(2, questions.size());
        JsonObject text = questions.get(0).getAsJsonObject();
        assertEquals("text", text.get("type").getAsString());
        // The numeric index 0 comes back as the string 0, and each question gains a question_id.
        assertEquals("0", text.get("index").getAsString());
        JsonObject check = questions.get(1).getAsJsonObject();
        assertEquals("checkbox", check.get("type").getAsString());
        assertEquals(4, check.getAsJsonArray("options").size());
        assertEquals("Networking", check.getAsJsonArray("options").get(3).getAsString());
        assertTrue(check.has("question_id"));

        // a new list replaces the old one; skip removes it
        assertTrue(ok(post("event_logbook_info", "user_id", "1", "event_id", event, "status", "add",
                "logbook_question", "[{\"question\":\"Why?\",\"type\":\"text\",\"index\":0}]")));
        // The replacement list leaves one question; after skip, reading the logbook is refused.
        assertEquals(1, post("get_logbook_question", "user_id", "1", "event_id", event).getAsJsonArray("response").size());
        assertTrue(ok(post("event_logbook_info", "user_id", "1", "event_id", event, "status", "skip")));
        assertEquals("no", event(event).get("has_logbook").getAsString());
        assertFalse(ok(post("get_logbook_question", "user_id", "1", "event_id", event)));
    }

    @Test
    public void logbookIsRefusedWithShortOptionsEmptyOrFromAnotherUser() throws IOException {
        String event = createEvent("Expo", "1");
        // A checkbox question whose fifth option is null is refused, as are an empty list and
        // another user's list; the table and the flag stay untouched.
        assertFalse(ok(post("event_logbook_info", "user_id", "1", "event_id", event, "status", "add",
                "logbook_question", "[{\"options\":[\"A\",\"B\",\"C\",\"D\",null],\"question\":\"Q\",\"type\":\"checkbox\",\"index\":\"0\"}]")));
        assertFalse(ok(post("event_logbook_info", "user_id", "1", "event_id", event, "status", "add", "logbook_question", "[]")));
        assertFalse(ok(post("event_logbook_info", "user_id", "2", "event_id", event, "status", "add", "logbook_question", LOGBOOK)));
        assertEquals(0, server.store().table("logbook_questions").size());
        assertEquals("no", event(event).get("has_logbook").getAsString());
    }

    // ---- copying ----

    @Test
    public void copySourcesAreTheOrganisersOtherEventsWithSuchQuestionsAndTheTemplate() throws IOException {
        String earlier = createEvent("Winter Expo", "1");
        String current = createEvent("Spring Expo", "1");
        // Before any logbook exists there is nothing to copy, so the request is refused.
        assertFalse(ok(post("fetch_events_logbook_feedback", "user_id", "1", "event_id", current, "status", "logbook")));
        post("event_logbook_info", "user_id", "1", "event_id", earlier, "logbook_question", LOGBOOK, "status", "add");
        post("event_logbook_info", "user_id", "1", "event_id", current, "logbook_question", LOGBOOK, "status", "add");

        // Both events now have logbooks, but the current event is left out of its own sources,
        // which leaves Winter Expo alone.
        JsonArray sources = post("fetch_events_logbook_feedback", "user_id", "1", "event_id", current, "status", "logbook").getAsJsonArray("response");
        assertEquals(1, sources.size());
        JsonObject source = sources.get(0).getAsJsonObject();
        assertEquals("Winter Expo", source.get("event_name").getAsString());
        JsonObject check = source.getAsJsonArray("logbook").get(1).getAsJsonObject();
        // In copy sources, options come back joined with commas and the index comes back as
        // question_index, unlike the array that get_logbook_question returns.
        assertEquals("Talks,Stands,Workshops,Networking", check.get("options").getAsString());
        assertEquals("1", check.get("question_index").getAsString());
        // No event has feedback questions yet, so feedback sources are refused.
        assertFalse(ok(post("fetch_events_logbook_feedback", "user_id", "1", "event_id", current, "status", "feedback")));

        // template returns one entry whose feedback list has one item per row of
        // feedback_templates, each with a feedback_id.
        JsonArray template = post("fetch_events_logbook_feedback", "user_id", "1", "event_id", current, "status", "template").getAsJsonArray("response");
        JsonArray suggested = template.get(0).getAsJsonObject().getAsJsonArray("feedback");
        assertEquals(server.store().table("feedback_templates").size(), suggested.size());
        assertTrue(suggested.get(0).getAsJsonObject().has("feedback_id"));
    }

    // ---- feedback questions ----

    @Test
    public void feedbackQuestionsAreStoredReadBackAndSkipped() throws IOException {
        String event = createEvent("Expo", "1");
        assertTrue(ok(post("event_feedback_info", "user_id", "1", "event_id", event, "feedback_question", FEEDBACK, "status", "add")));
        assertEquals("yes", event(event).get("has_feedback").getAsString());
        // Questions keep their order, so the second is Speakers?, and each has a question_id.
        JsonArray questions = post("get_feedback_question", "user_id", "2", "event_id", event).getAsJsonArray("response");
        assertEquals("Speakers?", questions.get(1).getAsJsonObject().get("question").getAsString());
        assertTrue(questions.get(1).getAsJsonObject().has("question_id"));

        // A question made only of a space is refused, and the count of 2 shows the earlier list
        // was kept.
        assertFalse(ok(post("event_feedback_info", "user_id", "1", "event_id", event, "feedback_question", "[{\"question\":\" \"}]", "status", "add")));
        assertEquals(2, server.store().table("feedback_questions").size());
        // skip clears has_feedback, after which reading the questions is refused.
        assertTrue(ok(post("event_feedback_info", "user_id", "1", "event_id", event, "status", "skip")));
        assertEquals("no", event(event).get("has_feedback").getAsString());
        assertFalse(ok(post("get_feedback_question", "user_id", "2", "event_id", event)));
    }

    // ---- payment ----

    @Test
    public void paymentIsPricedFromTheEventAndRecordedOnlyWithANonce() throws IOException {
        String event = createEvent("Expo", "2"); // guests cost $9.99
        // Logbook and feedback are added before paying; with expected_guests 2, the recorded
        // amount must be 34.97.
        post("event_logbook_info", "user_id", "1", "event_id", event, "logbook_question", LOGBOOK, "status", "add");
        post("event_feedback_info", "user_id", "1", "event_id", event, "feedback_question", FEEDBACK, "status", "add");
        // get_client_token needs no fields and returns a non-empty token string.
        assertFalse(post("get_client_token").get("response").getAsString().isEmpty());

        // An empty nonce is refused: nothing is recorded and the event stays awaiting.
        assertFalse(ok(post("create_event_payment", "user_id", "1", "event_id", event, "payment_method_nonce", "")));
        assertEquals(0, server.store().table("payments").size());
        assertEquals("awaiting", event(event).get("event_status").getAsString());

        // A nonce records one payment, sets payment_status to true and moves the event to
        // upcoming.
        assertTrue(ok(post("create_event_payment", "user_id", "1", "event_id", event, "payment_method_nonce", "nonce-1")));
        JsonObject payment = server.store().table("payments").get(0).getAsJsonObject();
        assertEquals("34.97", payment.get("amount").getAsString());
        assertEquals("true", event(event).get("payment_status").getAsString());
        assertEquals("upcoming", event(event).get("event_status").getAsString());
        // A paid event cannot be paid again, so the payments table still holds one row.
        assertFalse(ok(post("create_event_payment", "user_id", "1", "event_id", event, "payment_method_nonce", "nonce-2")));
        assertEquals(1, server.store().table("payments").size());
    }

    @Test
    public void freeEventAndUsedNonceAreRefused() throws IOException {
        String free = createEvent("Meetup", "1");
        // expected_guests 1 makes the event free, so payment is refused and payment_status stays
        // false.
        assertFalse(ok(post("create_event_payment", "user_id", "1", "event_id", free, "payment_method_nonce", "nonce-1")));
        assertEquals("false", event(free).get("payment_status").getAsString());

        String paid = createEvent("Expo", "3");
        String other = createEvent("Fair", "3");
        assertTrue(ok(post("create_event_payment", "user_id", "1", "event_id", paid, "payment_method_nonce", "nonce-1")));
        // nonce-1 was spent on the first event, so it cannot pay for another; user 2 cannot pay
        // for user 1's event either.
        assertFalse(ok(post("create_event_payment", "user_id", "1", "event_id", other, "payment_method_nonce", "nonce-1")));
        assertFalse(ok(post("create_event_payment", "user_id", "2", "event_id", other, "payment_method_nonce", "nonce-2")));
        assertEquals(1, server.store().table("payments").size());
    }

    // ---- guest feedback ----

    @Test
    public void attendedGuestRatesEveryQuestionOnce() throws IOException {
        String event = createEvent("Expo", "1");
        post("event_feedback_info", "user_id", "1", "event_id", event, "feedback_question", FEEDBACK, "status", "add");
        JsonArray questions = post("get_feedback_question", "user_id", "2", "event_id", event).getAsJsonArray("response");
        String q1 = questions.get(0).getAsJsonObject().get("question_id").getAsString();
        String q2 = questions.get(1).getAsJsonObject().get("question_id").getAsString();
        // rated gives every question a rating, while unrated gives the second question 0.0, which
        // counts as not rated.
        String rated = "[{\"question_id\":\"" + q1 + "\",\"answer\":\"4.0\"},{\"question_id\":\"" + q2 + "\",\"answer\":\"2.5\"}]";
        String unrated = "[{\"question_id\":\"" + q1 + "\",\"answer\":\"4.0\"},{\"question_id\":\"" + q2 + "\",\"answer\":\"0.0\"}]";

        // Before attend the guest is refused. After it, the unrated set is refused and nothing is
        // stored.
        assertFalse(ok(post("guest_fill_feedback", "user_id", "2", "event_id", event, "feedback_answer", rated, "comment", "")));
        attend(event, "2");
        assertFalse(ok(post("guest_fill_feedback", "user_id", "2", "event_id", event, "feedback_answer", unrated, "comment", "")));
        assertEquals(0, server.store().table("feedback_answers").size());

        // A full rating stores one answer per question, each holding its rating as a number and
        // the shared comment.
        assertTrue(ok(post("guest_fill_feedback", "user_id", "2", "event_id", event, "feedback_answer", rated, "comment", "Great")));
        JsonObject answer = server.store().find("feedback_answers", "question_id", q2);
        assertEquals(2.5, answer.get("rating").getAsDouble(), 0);
        assertEquals("Great", answer.get("comment").getAsString());
        // A second submission is refused with a message containing already, and no rows are added.
        JsonObject again = post("guest_fill_feedback", "user_id", "2", "event_id", event, "feedback_answer", rated, "comment", "");
        assertFalse(ok(again));
        assertTrue(again.get("message").getAsString().contains("already"));
        assertEquals(2, server.store().table("feedback_answers").size());
        // answered questions no longer change
        assertFalse(ok(post("event_feedback_info", "user_id", "1", "event_id", event, "status", "skip")));
    }
}
