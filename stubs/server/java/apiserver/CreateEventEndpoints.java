// Part of the API server stand-in (stubs/server; the app's backend can't be had here): the create-event wizard, its questions and payment, and guest feedback.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static apiserver.Store.str;

/**
 * Steps 2 to 5 of the create-event wizard and the guest's feedback form: get_exhibitors,
 * event_exhibitor_info, event_logbook_info, get_logbook_question, fetch_events_logbook_feedback,
 * event_feedback_info, get_feedback_question, get_client_token, create_event_payment,
 * guest_fill_feedback.
 * Rows written: "event_exhibitors" {event_id, exhibitor_id}; "logbook_questions" {question_id,
 * event_id, question, index, type "text"|"checkbox", options [str...] (checkbox only)};
 * "feedback_questions" {question_id, event_id, question, index}; "payments" {event_id, user_id,
 * amount, nonce, date}; "feedback_answers" {event_id, user_id, question_id, question, rating and
 * feedback_answer (the same number), comment, date}; and the event's has_exhibitor, has_logbook,
 * has_feedback, payment_status and event_status.
 * Read: "users", "events", "exhibitors", "attendance" {event_id, user_id, status},
 * "logbook_answers", "feedback_templates" {feedback_id, question} (seed).
 */
final class CreateEventEndpoints extends Area {

    /** The prices of the paid features, as step 5 shows them. */
    private static final BigDecimal LOGBOOK_PRICE = new BigDecimal("19.99");
    private static final BigDecimal FEEDBACK_PRICE = new BigDecimal("4.99");

    private CreateEventEndpoints(Store store) {
        super(store);
    }

    static void register(ApiServer server, Store store) {
        CreateEventEndpoints area = new CreateEventEndpoints(store);
        server.add("get_exhibitors", area::exhibitors);
        server.add("event_exhibitor_info", area::eventExhibitors);
        server.add("event_logbook_info", area::eventLogbook);
        server.add("get_logbook_question", params -> area.questions(params, "logbook"));
        server.add("fetch_events_logbook_feedback", area::copySources);
        server.add("event_feedback_info", area::eventFeedback);
        server.add("get_feedback_question", params -> area.questions(params, "feedback"));
        server.add("get_client_token", area::clientToken);
        server.add("create_event_payment", area::payment);
        server.add("guest_fill_feedback", area::fillFeedback);
    }

    private static JsonArray parseArray(String text) {
        try {
            JsonElement parsed = JsonParser.parseString(text);
            return parsed.isJsonArray() ? parsed.getAsJsonArray() : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    // ---- exhibitors (step 2, and the Exhibitors screen without an event) ----

    // The organiser's exhibitors; with an event, is_selected tells the ones taking part in it.
    private JsonObject exhibitors(Map<String, String> params) {
        JsonObject user = organiser(params);
        if (user == null) {
            return Reply.refusal("Only organisers have exhibitors");
        }
        String eventId = param(params, "event_id");
        if (!eventId.isEmpty() && ownEvent(params) == null) {
            return Reply.refusal("Only the organiser of this event can choose its exhibitors");
        }
        Set<String> selected = new LinkedHashSet<>();
        for (JsonObject link : rows("event_exhibitors", "event_id", eventId)) selected.add(str(link, "exhibitor_id"));
        JsonArray list = new JsonArray();
        for (JsonObject exhibitor : rows("exhibitors", "user_id", str(user, "user_id"))) {
            JsonObject item = exhibitor.deepCopy();
            item.addProperty("is_selected", selected.contains(str(exhibitor, "exhibitor_id")));
            list.add(item);
        }
        return Reply.ok(list.size() + (list.size() == 1 ? " exhibitor" : " exhibitors"), list);
    }

    // status "add" with exhibitors "4,9" sets the event's exhibitors to exactly those; "skip" clears them.
    private JsonObject eventExhibitors(Map<String, String> params) {
        JsonObject event = ownEvent(params);
        if (event == null) {
            return Reply.refusal("Only the organiser of this event can choose its exhibitors");
        }
        String status = param(params, "status");
        String eventId = str(event, "event_id");
        if (status.equals("skip")) {
            removeRows("event_exhibitors", "event_id", eventId);
            event.addProperty("has_exhibitor", "no");
            return Reply.ok("No exhibitors for this event");
        }
        if (!status.equals("add")) {
            return Reply.refusal("Unknown status " + status);
        }
        Set<String> ids = new LinkedHashSet<>();
        for (String id : param(params, "exhibitors").split("\\s*,\\s*")) {
            if (id.isEmpty()) continue;
            JsonObject exhibitor = store.find("exhibitors", "exhibitor_id", id);
            if (exhibitor == null || !str(exhibitor, "user_id").equals(str(event, "user_id"))) {
                return Reply.refusal("Unknown exhibitor " + id);
            }
            ids.add(id);
        }
        if (ids.isEmpty()) {
            return Reply.refusal("No Exhibitors selected");
        }
        removeRows("event_exhibitors", "event_id", eventId);
        for (String id : ids) {
            JsonObject link = new JsonObject();
            link.addProperty("event_id", eventId);
            link.addProperty("exhibitor_id", id);
            store.table("event_exhibitors").add(link);
        }
        event.addProperty("has_exhibitor", "yes");
        return Reply.ok(ids.size() + (ids.size() == 1 ? " exhibitor" : " exhibitors") + " saved for " + str(event, "event_name"));
    }

    // ---- logbook (step 3) ----

    // status "add" replaces the event's questions with logbook_question
    // [{question, type, index, options}]; "skip" removes them. Once guests have answered, the
    // questions stay as they are.
    private JsonObject eventLogbook(Map<String, String> params) {
        return saveQuestions(params, "logbook",
                "Guests have already filled in this logbook; its questions can no longer change", "Please enter Logbook");
    }

    /** A logbook question's type from the sent item: "checkbox" with its four options, else "text"; the refusal, or null. */
    private static String addType(JsonObject item, JsonObject question, int number) {
        if (str(item, "type").equalsIgnoreCase("checkbox")) {
            JsonArray options = new JsonArray();
            JsonElement given = item.get("options");
            if (given != null && given.isJsonArray()) {
                for (JsonElement option : given.getAsJsonArray()) {
                    if (!option.isJsonPrimitive() || option.getAsString().trim().isEmpty()) {
                        return "Checkbox question " + number + " needs four options";
                    }
                    options.add(option.getAsString().trim());
                }
            }
            if (options.size() != 4) {
                return "Checkbox question " + number + " needs four options";
            }
            question.addProperty("type", "checkbox");
            question.add("options", options);
        } else {
            question.addProperty("type", "text");
        }
        return null;
    }

    // ---- copying questions (steps 3 and 4) ----

    // status "logbook" / "feedback": the organiser's other events with such questions, as
    // [{event_name, logbook [{question, question_index, type, options "o1,o2,o3,o4"}],
    // feedback [{question, feedback_id}]}]; "template": one entry with the suggested feedback questions.
    private JsonObject copySources(Map<String, String> params) {
        JsonObject user = organiser(params);
        if (user == null) {
            return Reply.refusal("Only organisers can copy questions");
        }
        String status = param(params, "status");
        if (status.equals("template")) {
            JsonArray feedback = new JsonArray();
            for (JsonObject template : rows("feedback_templates")) {
                feedback.add(feedbackSource(str(template, "question"), str(template, "feedback_id")));
            }
            if (feedback.size() == 0) {
                return Reply.refusal("No suggested questions are available");
            }
            JsonArray list = new JsonArray();
            list.add(copySource("Suggested feedback questions", new JsonArray(), feedback));
            return Reply.ok("Suggested feedback questions", list);
        }
        if (!status.equals("logbook") && !status.equals("feedback")) {
            return Reply.refusal("Unknown status " + status);
        }
        String table = status.equals("logbook") ? "logbook_questions" : "feedback_questions";
        JsonArray list = new JsonArray();
        for (JsonObject event : rows("events", "user_id", str(user, "user_id"))) {
            String eventId = str(event, "event_id");
            if (eventId.equals(param(params, "event_id")) || rows(table, "event_id", eventId).isEmpty()) continue;
            JsonArray logbook = new JsonArray();
            for (JsonObject question : rows("logbook_questions", "event_id", eventId)) {
                JsonObject item = new JsonObject();
                item.addProperty("question", str(question, "question"));
                item.addProperty("question_index", str(question, "index"));
                item.addProperty("type", str(question, "type"));
                List<String> options = new ArrayList<>();
                JsonElement stored = question.get("options");
                if (stored != null && stored.isJsonArray()) {
                    for (JsonElement option : stored.getAsJsonArray()) options.add(option.getAsString());
                }
                item.addProperty("options", String.join(",", options));
                logbook.add(item);
            }
            JsonArray feedback = new JsonArray();
            for (JsonObject question : rows("feedback_questions", "event_id", eventId)) {
                feedback.add(feedbackSource(str(question, "question"), str(question, "question_id")));
            }
            list.add(copySource(str(event, "event_name"), logbook, feedback));
        }
        if (list.size() == 0) {
            return Reply.refusal("You have no other event with " + status + " questions");
        }
        return Reply.ok(list.size() + (list.size() == 1 ? " event" : " events") + " to copy from", list);
    }

    private static JsonObject copySource(String eventName, JsonArray logbook, JsonArray feedback) {
        JsonObject entry = new JsonObject();
        entry.addProperty("event_name", eventName);
        entry.add("logbook", logbook);
        entry.add("feedback", feedback);
        return entry;
    }

    private static JsonObject feedbackSource(String question, String feedbackId) {
        JsonObject item = new JsonObject();
        item.addProperty("question", question);
        item.addProperty("feedback_id", feedbackId);
        return item;
    }

    // ---- feedback (step 4) ----

    // status "add" replaces the event's questions with feedback_question [{index, question}];
    // "skip" removes them. Once guests have answered, the questions stay as they are.
    private JsonObject eventFeedback(Map<String, String> params) {
        return saveQuestions(params, "feedback",
                "Guests have already given feedback; the questions can no longer change", "Please enter Question");
    }

    // ---- the questions of both kinds ----

    /**
     * event_logbook_info and event_feedback_info: the questions of the kind ("logbook" or
     * "feedback") sent in the form's kind_question replace the event's rows of kind_questions, and
     * has_kind says whether it has them; refused once the event has kind_answers.
     */
    private JsonObject saveQuestions(Map<String, String> params, String kind, String answeredRefusal, String emptyRefusal) {
        String table = kind + "_questions";
        JsonObject event = ownEvent(params);
        if (event == null) {
            return Reply.refusal("Only the organiser of this event can change its " + kind);
        }
        String eventId = str(event, "event_id");
        String status = param(params, "status");
        if (!status.equals("add") && !status.equals("skip")) {
            return Reply.refusal("Unknown status " + status);
        }
        if (!rows(kind + "_answers", "event_id", eventId).isEmpty()) {
            return Reply.refusal(answeredRefusal);
        }
        if (status.equals("skip")) {
            removeRows(table, "event_id", eventId);
            event.addProperty("has_" + kind, "no");
            return Reply.ok("No " + kind + " for this event");
        }
        JsonArray sent = parseArray(param(params, kind + "_question"));
        if (sent == null) {
            return Reply.refusal("The " + kind + " questions must be a list");
        }
        if (sent.size() == 0) {
            return Reply.refusal(emptyRefusal);
        }
        List<JsonObject> questions = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) {
            JsonObject item = sent.get(i).isJsonObject() ? sent.get(i).getAsJsonObject() : new JsonObject();
            String text = str(item, "question").trim();
            if (text.isEmpty()) {
                return Reply.refusal((kind.equals("logbook") ? "Logbook" : "Feedback") + " question " + (i + 1) + " has no text");
            }
            JsonObject question = new JsonObject();
            question.addProperty("event_id", eventId);
            question.addProperty("question", text);
            question.addProperty("index", item.has("index") ? str(item, "index") : String.valueOf(i));
            String refusal = kind.equals("logbook") ? addType(item, question, i + 1) : null;
            if (refusal != null) return Reply.refusal(refusal);
            questions.add(question);
        }
        removeRows(table, "event_id", eventId);
        for (JsonObject question : questions) {
            question.addProperty("question_id", store.nextId(table, "question_id"));
            store.table(table).add(question);
        }
        event.addProperty("has_" + kind, "yes");
        return Reply.ok(questions.size() + " " + kind + (questions.size() == 1 ? " question" : " questions") + " saved");
    }

    // get_logbook_question and get_feedback_question: the event's questions of the kind, as stored.
    private JsonObject questions(Map<String, String> params, String kind) {
        if (user(params) == null) {
            return Reply.refusal("Unknown user");
        }
        JsonObject event = event(params);
        if (event == null) {
            return Reply.refusal("Unknown event");
        }
        JsonArray list = new JsonArray();
        for (JsonObject question : rows(kind + "_questions", "event_id", str(event, "event_id"))) list.add(question.deepCopy());
        if (list.size() == 0) {
            return Reply.refusal("This event has no " + kind + " questions");
        }
        return Reply.ok(list.size() + " " + kind + (list.size() == 1 ? " question" : " questions"), list);
    }

    // ---- payment (step 5) ----

    // A token for the billing stand-in, which does not read it.
    private JsonObject clientToken(Map<String, String> params) {
        return Reply.ok("Client token", new JsonPrimitive("stand-in-client-token-" + UUID.randomUUID()));
    }

    /** What the event costs: the logbook and feedback prices when it has them, plus its guest range's cost. */
    private static BigDecimal price(JsonObject event) {
        BigDecimal total = BigDecimal.ZERO;
        if (str(event, "has_logbook").equals("yes")) total = total.add(LOGBOOK_PRICE);
        if (str(event, "has_feedback").equals("yes")) total = total.add(FEEDBACK_PRICE);
        JsonElement guests = event.get("expected_guests");
        if (guests != null && guests.isJsonObject()) {
            String cost = str(guests.getAsJsonObject(), "cost").replaceAll("[^0-9.]", "");
            if (!cost.isEmpty()) total = total.add(new BigDecimal(cost));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    // The server prices the event itself; a payment is recorded only with a nonce from the billing
    // stand-in, and then the event is paid and published (awaiting -> upcoming).
    private JsonObject payment(Map<String, String> params) {
        JsonObject event = ownEvent(params);
        if (event == null) {
            return Reply.refusal("Only the organiser of this event can pay for it");
        }
        if (str(event, "payment_status").equals("true")) {
            return Reply.refusal("This event is already paid");
        }
        BigDecimal amount = price(event);
        if (amount.signum() == 0) {
            return Reply.refusal("This event is free: there is nothing to pay");
        }
        String nonce = param(params, "payment_method_nonce");
        if (nonce.isEmpty()) {
            return Reply.refusal("Payment cancelled: no payment was made");
        }
        if (store.find("payments", "nonce", nonce) != null) {
            return Reply.refusal("This payment has already been used");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("event_id", str(event, "event_id"));
        payment.addProperty("user_id", param(params, "user_id"));
        payment.addProperty("amount", amount.toPlainString());
        payment.addProperty("nonce", nonce);
        payment.addProperty("date", today());
        store.table("payments").add(payment);
        event.addProperty("payment_status", "true");
        if (str(event, "event_status").equals("awaiting")) event.addProperty("event_status", "upcoming");
        return Reply.ok("Payment of $" + amount.toPlainString() + " received. " + str(event, "event_name") + " is published.");
    }

    // ---- the guest's feedback ----

    // feedback_answer [{question_id, answer "4.0"}] must rate every feedback question of the event
    // (1 to 5 stars); comment is optional. One submission per guest and event.
    private JsonObject fillFeedback(Map<String, String> params) {
        String userId = param(params, "user_id");
        if (store.find("users", "user_id", userId) == null) {
            return Reply.refusal("Unknown user");
        }
        JsonObject event = event(params);
        if (event == null) {
            return Reply.refusal("Unknown event");
        }
        String eventId = str(event, "event_id");
        if (!attended(userId, eventId)) {
            return Reply.refusal("Only guests who attended this event can give feedback");
        }
        for (JsonObject answer : rows("feedback_answers", "event_id", eventId)) {
            if (str(answer, "user_id").equals(userId)) {
                return Reply.refusal("You have already given feedback for this event");
            }
        }
        List<JsonObject> questions = rows("feedback_questions", "event_id", eventId);
        if (questions.isEmpty()) {
            return Reply.refusal("This event has no feedback questions");
        }
        JsonArray sent = parseArray(param(params, "feedback_answer"));
        if (sent == null) {
            return Reply.refusal("The feedback answers must be a list");
        }
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject question : questions) {
            Double rating = null;
            for (JsonElement element : sent) {
                if (!element.isJsonObject()) continue;
                JsonObject item = element.getAsJsonObject();
                if (!str(item, "question_id").equals(str(question, "question_id"))) continue;
                try {
                    rating = Double.parseDouble(str(item, "answer"));
                } catch (NumberFormatException e) {
                    rating = null;
                }
            }
            if (rating == null || rating <= 0 || rating > 5) {
                return Reply.refusal("Please fill feedback all questions: rate \"" + str(question, "question") + "\" from 1 to 5 stars");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("event_id", eventId);
            answer.addProperty("user_id", userId);
            answer.addProperty("question_id", str(question, "question_id"));
            answer.addProperty("question", str(question, "question"));
            answer.addProperty("rating", rating);
            answer.addProperty("feedback_answer", rating);
            answer.addProperty("comment", param(params, "comment"));
            answer.addProperty("date", today());
            answers.add(answer);
        }
        for (JsonObject answer : answers) store.table("feedback_answers").add(answer);
        return Reply.ok("Thank you for your feedback on " + str(event, "event_name"));
    }
}
