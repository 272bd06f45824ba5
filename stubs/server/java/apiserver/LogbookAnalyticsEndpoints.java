// Part of the API server stand-in (stubs/server; the app's backend can't be had here): logbooks, CPD and the organiser's analytics.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static apiserver.Store.str;

/**
 * The guest's logbook and CPD screens and the organiser's analytics: guest_log_book_list,
 * view_logbook_answers, guest_fill_logbook, guest_cpd_list, guest_generate_csv_report,
 * get_analytic_event_detail, view_feedback_answers, email_event_csv, get_organiser_analytics.
 * Written: "logbook_answers" {event_id, user_id, question_id, answer (text, or the indexes of the
 * ticked options as strings), date}.
 * Read: "users", "events", "attendance" {event_id, user_id, status "interested"|"attended", date},
 * "logbook_questions" {question_id, event_id, index, question, type "text"|"checkbox", options
 * [texts] for checkboxes}, "feedback_questions" {question_id, event_id, index, question},
 * "feedback_answers" {event_id, user_id, question_id, rating, comment}, "non_attendo_events",
 * "exhibitor_visits".
 * The e-mailed reports go to the user's own address, not to an in-app mailbox, so no "mails" row is
 * written; the reply says what was sent where.
 */
final class LogbookAnalyticsEndpoints extends Area {

    private static final String[] REPORTS = {
            "interested", "Interested Guests", "attended", "Attended Guests", "exhibitors", "Exhibitor visits",
            "filled_logbook", "Event Logbook", "filled_feedback", "Event Feedback"};

    private LogbookAnalyticsEndpoints(Store store) {
        super(store);
    }

    static void register(ApiServer server, Store store) {
        LogbookAnalyticsEndpoints area = new LogbookAnalyticsEndpoints(store);
        server.add("guest_log_book_list", area::logbookList);
        server.add("view_logbook_answers", area::viewLogbookAnswers);
        server.add("guest_fill_logbook", area::fillLogbook);
        server.add("guest_cpd_list", area::cpdList);
        server.add("guest_generate_csv_report", area::cpdReport);
        server.add("get_analytic_event_detail", area::analyticEventDetail);
        server.add("view_feedback_answers", area::viewFeedbackAnswers);
        server.add("email_event_csv", area::emailEventReport);
        server.add("get_organiser_analytics", area::organiserAnalytics);
    }

    // ---- reading the tables ----

    /** The event's questions of a question table in their index order (table order where indexes are missing). */
    private List<JsonObject> questions(String table, String eventId) {
        List<JsonObject> questions = rows(table, "event_id", eventId);
        questions.sort((a, b) -> Integer.compare(index(a), index(b)));
        return questions;
    }

    private static int index(JsonObject question) {
        try {
            return (int) Double.parseDouble(str(question, "index"));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** The events the guest attended, in the order of the events table. */
    private List<JsonObject> attendedEvents(String userId) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : store.table("events")) {
            JsonObject event = element.getAsJsonObject();
            if (attended(userId, str(event, "event_id"))) events.add(event);
        }
        return events;
    }

    /** An event as the guest's lists show it: the stored row plus whether this guest filled its logbook and feedback. */
    private JsonObject eventFor(JsonObject event, String userId) {
        JsonObject reply = event.deepCopy();
        String eventId = str(event, "event_id");
        reply.addProperty("has_filled_logbook", rows("logbook_answers", "event_id", eventId, "user_id", userId).isEmpty() ? "no" : "yes");
        reply.addProperty("has_filled_feedback", rows("feedback_answers", "event_id", eventId, "user_id", userId).isEmpty() ? "no" : "yes");
        return reply;
    }

    /** The ids of the users who have rows in the answers table for the event, first answer first. */
    private Set<String> answeredBy(String table, String eventId) {
        Set<String> users = new LinkedHashSet<>();
        for (JsonObject answer : rows(table, "event_id", eventId)) users.add(str(answer, "user_id"));
        return users;
    }

    /** A stored rating as a number (rows may hold it as "4.0" or 4); -1 when there is none. */
    private static double rating(JsonObject answer) {
        for (String field : new String[]{"rating", "feedback_answer", "answer"}) {
            try {
                if (!str(answer, field).isEmpty()) return Double.parseDouble(str(answer, field));
            } catch (NumberFormatException ignored) {
                // not a rating in this field
            }
        }
        return -1;
    }

    /** The mean of the answers' ratings; null when none has one. */
    private static Double meanRating(List<JsonObject> answers) {
        double sum = 0;
        int count = 0;
        for (JsonObject answer : answers) {
            double rating = rating(answer);
            if (rating < 0) continue;
            sum += rating;
            count++;
        }
        return count == 0 ? null : sum / count;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Hours as the app shows them: 6, 2.25. */
    private static String hours(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    // ---- the guest's logbooks ----

    // tag guest_pending_lb_list: attended events with logbook questions and no answers of this guest;
    // guest_filled_lb_list: those the guest answered.
    private JsonObject logbookList(Map<String, String> params) {
        String userId = param(params, "user_id");
        if (store.find("users", "user_id", userId) == null) return Reply.refusal("Unknown user");
        String tag = param(params, "tag");
        boolean filled;
        if (tag.equals("guest_pending_lb_list")) filled = false;
        else if (tag.equals("guest_filled_lb_list")) filled = true;
        else return Reply.refusal("Unknown logbook list " + tag);

        JsonArray events = new JsonArray();
        for (JsonObject event : attendedEvents(userId)) {
            String eventId = str(event, "event_id");
            if (questions("logbook_questions", eventId).isEmpty()) continue;
            if (rows("logbook_answers", "event_id", eventId, "user_id", userId).isEmpty() != filled) {
                events.add(eventFor(event, userId));
            }
        }
        return Reply.ok(events.size() + (filled ? " filled" : " pending") + (events.size() == 1 ? " logbook" : " logbooks"), events);
    }

    // The event's questions with this guest's answers: checkbox options as {text, is_selected},
    // text answers as the text ("" while the guest has not answered, so the form can be filled).
    private JsonObject viewLogbookAnswers(Map<String, String> params) {
        String userId = param(params, "user_id");
        String eventId = param(params, "event_id");
        if (store.find("users", "user_id", userId) == null) return Reply.refusal("Unknown user");
        if (store.find("events", "event_id", eventId) == null) return Reply.refusal("Unknown event");
        List<JsonObject> questions = questions("logbook_questions", eventId);
        if (questions.isEmpty()) return Reply.refusal("This event has no logbook");

        Map<String, JsonElement> answers = new HashMap<>();
        for (JsonObject answer : rows("logbook_answers", "event_id", eventId, "user_id", userId)) {
            answers.put(str(answer, "question_id"), answer.get("answer"));
        }
        JsonArray response = new JsonArray();
        for (int i = 0; i < questions.size(); i++) {
            JsonObject question = questions.get(i);
            JsonElement answer = answers.get(str(question, "question_id"));
            JsonObject item = new JsonObject();
            item.addProperty("question", str(question, "question"));
            item.addProperty("index", str(question, "index").isEmpty() ? String.valueOf(i) : str(question, "index"));
            item.addProperty("question_id", str(question, "question_id"));
            item.addProperty("type", str(question, "type"));
            if (str(question, "type").equalsIgnoreCase("checkbox")) {
                Set<String> ticked = new LinkedHashSet<>();
                if (answer != null && answer.isJsonArray()) {
                    for (JsonElement option : answer.getAsJsonArray()) ticked.add(option.getAsString());
                }
                JsonArray options = new JsonArray();
                JsonArray stored = options(question);
                for (int k = 0; k < stored.size(); k++) {
                    if (stored.get(k).isJsonNull()) continue;
                    JsonObject option = new JsonObject();
                    option.addProperty("text", stored.get(k).getAsString());
                    option.addProperty("is_selected", ticked.contains(String.valueOf(k)));
                    options.add(option);
                }
                item.add("logbook_answer", options);
            } else {
                item.addProperty("logbook_answer", answer == null || answer.isJsonNull() || !answer.isJsonPrimitive() ? "" : answer.getAsString());
            }
            response.add(item);
        }
        boolean filled = !answers.isEmpty();
        return Reply.ok(filled ? "Logbook answers" : "The logbook has not been filled yet", response);
    }

    private static JsonArray options(JsonObject question) {
        JsonElement options = question.get("options");
        return options != null && options.isJsonArray() ? options.getAsJsonArray() : new JsonArray();
    }

    // logbook_answer = [{"question_id":..,"answer":"text"|["0","2"]}]: every question of the event
    // answered, texts not blank, ticks within the options. A new submission replaces the old answers.
    private JsonObject fillLogbook(Map<String, String> params) {
        String userId = param(params, "user_id");
        String eventId = param(params, "event_id");
        if (store.find("users", "user_id", userId) == null) return Reply.refusal("Unknown user");
        if (store.find("events", "event_id", eventId) == null) return Reply.refusal("Unknown event");
        List<JsonObject> questions = questions("logbook_questions", eventId);
        if (questions.isEmpty()) return Reply.refusal("This event has no logbook");
        if (!attended(userId, eventId)) return Reply.refusal("Only guests who attended the event can fill its logbook");

        JsonArray sent;
        try {
            sent = JsonParser.parseString(param(params, "logbook_answer")).getAsJsonArray();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return Reply.refusal("The logbook answers must be a list of answers");
        }
        Map<String, JsonElement> answers = new LinkedHashMap<>();
        for (JsonElement element : sent) {
            if (!element.isJsonObject()) return Reply.refusal("The logbook answers must be a list of answers");
            JsonObject answer = element.getAsJsonObject();
            answers.put(str(answer, "question_id"), answer.get("answer"));
        }

        List<JsonObject> stored = new ArrayList<>();
        for (JsonObject question : questions) {
            JsonElement answer = answers.get(str(question, "question_id"));
            if (answer == null || answer.isJsonNull()) return Reply.refusal("Please answer every logbook question");
            JsonObject row = new JsonObject();
            row.addProperty("event_id", eventId);
            row.addProperty("user_id", userId);
            row.addProperty("question_id", str(question, "question_id"));
            if (str(question, "type").equalsIgnoreCase("checkbox")) {
                if (!answer.isJsonArray()) return Reply.refusal("Please tick the options of \"" + str(question, "question") + "\"");
                JsonArray ticks = new JsonArray();
                int count = options(question).size();
                for (JsonElement tick : answer.getAsJsonArray()) {
                    int k = tick.isJsonPrimitive() ? optionIndex(tick.getAsString()) : -1;
                    if (k < 0 || k >= count || options(question).get(k).isJsonNull()) {
                        return Reply.refusal("Unknown option of \"" + str(question, "question") + "\"");
                    }
                    ticks.add(String.valueOf(k));
                }
                row.add("answer", ticks);
            } else {
                String text = answer.isJsonPrimitive() ? answer.getAsString().trim() : "";
                if (text.isEmpty()) return Reply.refusal("Logbook answer can not be empty.");
                row.addProperty("answer", text);
            }
            row.addProperty("date", today());
            stored.add(row);
        }

        removeRows("logbook_answers", "event_id", eventId, "user_id", userId);
        for (JsonObject row : stored) store.table("logbook_answers").add(row);
        return Reply.ok("Your logbook for " + str(store.find("events", "event_id", eventId), "event_name") + " has been saved");
    }

    private static int optionIndex(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- the guest's CPD ----

    private JsonArray personalEvents(String userId) {
        JsonArray events = new JsonArray();
        for (JsonObject event : rows("non_attendo_events", "user_id", userId)) events.add(event.deepCopy());
        return events;
    }

    private static double cpd(JsonArray events, String field) {
        double total = 0;
        for (JsonElement event : events) total += number(str(event.getAsJsonObject(), field));
        return total;
    }

    private JsonArray attendoEvents(String userId) {
        JsonArray events = new JsonArray();
        for (JsonObject event : attendedEvents(userId)) events.add(eventFor(event, userId));
        return events;
    }

    // tag attendo_events: attended events and attendo_cpd_count; non_attendo_events: personal events
    // and non_attendo_cpd_count; all_events: both grouped and total_cpd_count. Counts are CPD hours.
    private JsonObject cpdList(Map<String, String> params) {
        String userId = param(params, "user_id");
        if (store.find("users", "user_id", userId) == null) return Reply.refusal("Unknown user");
        String tag = param(params, "tag");
        JsonObject reply;
        switch (tag) {
            case "attendo_events": {
                JsonArray events = attendoEvents(userId);
                reply = Reply.ok(events.size() + " AttendO events", events);
                reply.addProperty("attendo_cpd_count", hours(cpd(events, "event_cpd")));
                return reply;
            }
            case "non_attendo_events": {
                JsonArray events = personalEvents(userId);
                reply = Reply.ok(events.size() + " personal events", events);
                reply.addProperty("non_attendo_cpd_count", hours(cpd(events, "non_event_cpd")));
                return reply;
            }
            case "all_events": {
                JsonArray attendo = attendoEvents(userId);
                JsonArray personal = personalEvents(userId);
                JsonObject groups = new JsonObject();
                groups.add("attendo_events", attendo);
                groups.add("non_attendo_events", personal);
                reply = Reply.ok((attendo.size() + personal.size()) + " events", groups);
                reply.addProperty("total_cpd_count", hours(cpd(attendo, "event_cpd") + cpd(personal, "non_event_cpd")));
                return reply;
            }
            default:
                return Reply.refusal("Unknown CPD list " + tag);
        }
    }

    // The report of the tab's events (name, date, CPD hours) goes to the guest's e-mail address.
    private JsonObject cpdReport(Map<String, String> params) {
        String userId = param(params, "user_id");
        JsonObject user = store.find("users", "user_id", userId);
        if (user == null) return Reply.refusal("Unknown user");
        String tag = param(params, "tag");
        if (!tag.equals("attendo_events") && !tag.equals("non_attendo_events") && !tag.equals("all_events")) {
            return Reply.refusal("Unknown CPD report " + tag);
        }
        JsonArray attendo = tag.equals("non_attendo_events") ? new JsonArray() : attendoEvents(userId);
        JsonArray personal = tag.equals("attendo_events") ? new JsonArray() : personalEvents(userId);
        String title = tag.equals("attendo_events") ? "AttendO events" : tag.equals("non_attendo_events") ? "personal events" : "events";
        int events = attendo.size() + personal.size();
        double total = cpd(attendo, "event_cpd") + cpd(personal, "non_event_cpd");
        if (str(user, "email").isEmpty()) return Reply.refusal("Your account has no e-mail address");
        return Reply.ok("Your CPD report of " + events + " " + title + " (" + hours(total) + " CPD hours) has been e-mailed to "
                + str(user, "email") + ".");
    }

    // ---- the organiser's analytics ----

    // tag logbook: the guests who filled the event's logbook; feedback: those who gave feedback,
    // each with "ratings", the mean of their ratings.
    private JsonObject analyticEventDetail(Map<String, String> params) {
        String eventId = param(params, "event_id");
        if (event(params) == null) return Reply.refusal("Unknown event");
        if (ownEvent(params) == null) {
            return Reply.refusal("Only the organiser of this event can see its analytics");
        }
        String tag = param(params, "tag");
        String table;
        if (tag.equals("logbook")) table = "logbook_answers";
        else if (tag.equals("feedback")) table = "feedback_answers";
        else return Reply.refusal("Unknown analytics " + tag);

        JsonArray users = new JsonArray();
        for (String guestId : answeredBy(table, eventId)) {
            JsonObject guest = store.find("users", "user_id", guestId);
            if (guest == null) continue;
            JsonObject user = AccountEndpoints.userReply(store, guest);
            if (tag.equals("feedback")) {
                Double mean = meanRating(rows(table, "event_id", eventId, "user_id", guestId));
                user.addProperty("ratings", mean == null ? 0 : Math.round(mean * 10) / 10.0);
            }
            users.add(user);
        }
        return Reply.ok(users.size() + (users.size() == 1 ? " guest" : " guests") + " filled the " + tag, users);
    }

    // The event's feedback questions with this guest's rating (a number) and the comment.
    private JsonObject viewFeedbackAnswers(Map<String, String> params) {
        String userId = param(params, "user_id");
        String eventId = param(params, "event_id");
        if (store.find("events", "event_id", eventId) == null) return Reply.refusal("Unknown event");
        List<JsonObject> answers = rows("feedback_answers", "event_id", eventId, "user_id", userId);
        if (answers.isEmpty()) return Reply.refusal("This guest has given no feedback for this event");

        JsonArray response = new JsonArray();
        for (JsonObject question : questions("feedback_questions", eventId)) {
            JsonObject item = new JsonObject();
            item.addProperty("question", str(question, "question"));
            item.addProperty("question_id", str(question, "question_id"));
            double rating = 0;
            for (JsonObject answer : answers) {
                if (str(answer, "question_id").equals(str(question, "question_id"))) rating = Math.max(0, rating(answer));
            }
            item.addProperty("feedback_answer", rating);
            response.add(item);
        }
        JsonObject reply = Reply.ok("Feedback answers", response);
        for (JsonObject answer : answers) {
            if (!str(answer, "comment").trim().isEmpty()) {
                reply.addProperty("comment", str(answer, "comment").trim());
                break;
            }
        }
        return reply;
    }

    // status names the analytics tab; the report of its rows goes to the event's organiser.
    private JsonObject emailEventReport(Map<String, String> params) {
        JsonObject event = event(params);
        if (event == null) return Reply.refusal("Unknown event");
        String status = param(params, "status");
        String title = null;
        for (int i = 0; i < REPORTS.length; i += 2) if (REPORTS[i].equals(status)) title = REPORTS[i + 1];
        if (title == null) return Reply.refusal("There is no report for this tab");
        JsonObject organiser = store.find("users", "user_id", str(event, "user_id"));
        if (organiser == null || str(organiser, "email").isEmpty()) return Reply.refusal("The organiser of this event has no e-mail address");

        String eventId = str(event, "event_id");
        int count;
        String unit = "guests";
        switch (status) {
            case "interested":
            case "attended":
                count = rows("attendance", "event_id", eventId, "status", status).size();
                break;
            case "exhibitors":
                count = rows("exhibitor_visits", "event_id", eventId).size();
                unit = "visits";
                break;
            case "filled_logbook":
                count = answeredBy("logbook_answers", eventId).size();
                break;
            default:
                count = answeredBy("feedback_answers", eventId).size();
                break;
        }
        return Reply.ok("The " + title + " report of " + str(event, "event_name") + " (" + count + " " + unit
                + ") has been e-mailed to " + str(organiser, "email") + ".");
    }

    // overall: attendance rows of the organiser's events (total, interested, attended; expected =
    // interested in events not yet over); new_comers_in_organisation: per month of this year, the
    // guests whose first attendance at the organisation's events fell in it; overall_feedback_analytics:
    // the mean rating of each of the organiser's events with feedback.
    private JsonObject organiserAnalytics(Map<String, String> params) {
        JsonObject user = organiser(params);
        if (user == null) {
            return Reply.refusal("Only organisers have analytics");
        }
        String userId = str(user, "user_id");
        String orgId = param(params, "organisation_id").isEmpty() ? str(user, "organisation_id") : param(params, "organisation_id");
        Date now = new Date();

        int interested = 0;
        int attended = 0;
        int expected = 0;
        JsonArray ratings = new JsonArray();
        for (JsonObject event : rows("events", "user_id", userId)) {
            String eventId = str(event, "event_id");
            Date end = end(event);
            boolean over = end != null && end.before(now);
            for (JsonObject row : rows("attendance", "event_id", eventId)) {
                if (str(row, "status").equals("attended")) attended++;
                if (str(row, "status").equals("interested")) {
                    interested++;
                    if (!over) expected++;
                }
            }
            Double mean = meanRating(rows("feedback_answers", "event_id", eventId));
            if (mean != null) {
                JsonObject item = new JsonObject();
                item.addProperty("event_name", str(event, "event_name"));
                item.addProperty("event_overall_rating", String.format(Locale.US, "%.1f", mean));
                item.addProperty("event_date", str(event, "event_date"));
                ratings.add(item);
            }
        }
        JsonObject overall = new JsonObject();
        overall.addProperty("grand_total_Guests", String.valueOf(interested + attended));
        overall.addProperty("total_expected_Guests", String.valueOf(expected));
        overall.addProperty("total_interested_Guests", String.valueOf(interested));
        overall.addProperty("total_arrived_Guests", String.valueOf(attended));

        // first attendance date (yyyy-MM-dd) of each guest at the organisation's events
        Map<String, String> first = new HashMap<>();
        for (JsonObject event : rows("events", "event_organisation_id", orgId)) {
            for (JsonObject row : rows("attendance", "event_id", str(event, "event_id"))) {
                String date = str(row, "date").length() >= 10 ? str(row, "date").substring(0, 10) : str(event, "event_date");
                String guest = str(row, "user_id");
                if (!first.containsKey(guest) || date.compareTo(first.get(guest)) < 0) first.put(guest, date);
            }
        }
        int[] months = new int[12];
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        for (String date : first.values()) {
            if (!date.startsWith(year + "-")) continue;
            int month = (int) number(date.substring(5, 7)) - 1;
            if (month >= 0 && month < 12) months[month]++;
        }
        JsonArray newcomers = new JsonArray();
        for (int count : months) {
            JsonObject month = new JsonObject();
            month.addProperty("registered_guests", String.valueOf(count));
            newcomers.add(month);
        }

        JsonObject reply = Reply.ok("Analytics of your events");
        reply.add("overall", overall);
        reply.add("new_comers_in_organisation", newcomers);
        reply.add("overall_feedback_analytics", ratings);
        return reply;
    }

    /** When the event ends (its date and end time, in this machine's time zone), or null when they do not parse. */
    private static Date end(JsonObject event) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).parse(str(event, "event_date") + " " + str(event, "event_end_time"));
        } catch (ParseException e) {
            return null;
        }
    }
}
