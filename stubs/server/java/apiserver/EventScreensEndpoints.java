// Part of the API server stand-in (stubs/server; the app's backend can't be had here): creating events, exhibitors and personal events.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static apiserver.Store.str;

/**
 * The event, exhibitor and personal-event forms and the lists they pick from: get_event_types,
 * get_expected_guests, create_event, update_event, create_exhibitor, create_personal_event,
 * exhibitor_visitors.
 * Rows written, in the JSON shapes the app's lists read:
 * "events" (Events: event_id, user_id, event_name, event_type_id/_name, event_description, event_date
 * "yyyy-MM-dd", event_start_time/end_time "hh:mm a", event_street_address, event_city,
 * event_country, event_lat, event_lng, is_public_event "yes"|"no", event_cpd, event_photo,
 * event_schedule (JSON text), expected_guests {id, num_of_guests, cost}, event_organisation_id/_name,
 * event_status "awaiting", has_exhibitor/has_logbook/has_feedback "no", payment_status "false", ...);
 * "exhibitors" (Exhibitors: exhibitor_id, user_id, organisation_id, exhibitor_name, _company, _email,
 * _phone, _website, _description, _picture, _status); "non_attendo_events" (Non_attendo_events:
 * non_event_id, user_id, non_event_name, _description, _date "yyyy-MM-dd", _cpd, _address,
 * non_event_pictures [{non_event_picture}]).
 * Read only: "event_types", "expected_guests", "users", and "exhibitor_visits" {exhibitor_id,
 * event_id, user_id} (a guest's visit to an exhibitor at an event).
 */
final class EventScreensEndpoints extends Area {

    private EventScreensEndpoints(Store store) {
        super(store);
    }

    static void register(ApiServer server, Store store) {
        EventScreensEndpoints area = new EventScreensEndpoints(store);
        server.add("get_event_types", area::eventTypes);
        server.add("get_expected_guests", area::expectedGuests);
        server.add("create_event", area::createEvent);
        server.add("update_event", area::updateEvent);
        server.add("create_exhibitor", area::createExhibitor);
        server.add("create_personal_event", area::createPersonalEvent);
        server.add("exhibitor_visitors", area::exhibitorVisitors);
    }

    private JsonObject eventTypes(Map<String, String> params) {
        return Reply.ok("Event types", store.table("event_types").deepCopy());
    }

    private JsonObject expectedGuests(Map<String, String> params) {
        return Reply.ok("Expected guests", store.table("expected_guests").deepCopy());
    }

    // ---- events ----

    private JsonObject createEvent(Map<String, String> params) {
        JsonObject user = organiser(params);
        if (user == null) {
            return Reply.refusal("Only organisers can create events");
        }
        String refusal = checkEvent(params);
        if (refusal != null) return Reply.refusal(refusal);

        String eventId = store.nextId("events", "event_id");
        JsonObject event = new JsonObject();
        event.addProperty("event_id", eventId);
        event.addProperty("event_merge_id", "");
        event.addProperty("event_class", "1");
        event.addProperty("user_id", str(user, "user_id"));
        event.addProperty("event_organisation_id", str(user, "organisation_id"));
        event.addProperty("event_organisation_name", str(user, "organisation_name"));
        event.addProperty("event_photo", "");
        event.addProperty("event_web_url", "");
        event.addProperty("event_status", "awaiting");
        event.addProperty("has_exhibitor", "no");
        event.addProperty("has_logbook", "no");
        event.addProperty("has_feedback", "no");
        event.addProperty("feedback_url", "");
        event.addProperty("payment_status", "false");
        fillEvent(event, params);
        store.table("events").add(event);
        return Reply.ok("Event created", event.deepCopy());
    }

    // Only the owner may change an event; its flags, status and payment stay as they are, and the
    // picture stays unless a new one is sent.
    private JsonObject updateEvent(Map<String, String> params) {
        if (event(params) == null) {
            return Reply.refusal("Unknown event");
        }
        JsonObject event = ownEvent(params);
        if (event == null) {
            return Reply.refusal("Only the organiser of this event can change it");
        }
        String refusal = checkEvent(params);
        if (refusal != null) return Reply.refusal(refusal);
        fillEvent(event, params);
        return Reply.ok("Event updated", event.deepCopy());
    }

    /** The refusal for an event form, or null when it is complete and consistent. */
    private String checkEvent(Map<String, String> params) {
        String[][] required = {
                {"event_name", "event name"}, {"event_type_id", "event type"},
                {"event_description", "event description"}, {"event_date", "event date"},
                {"event_start_time", "start time"}, {"event_end_time", "end time"},
                {"event_street_address", "event address"}, {"event_cpd", "CPD hours"},
                {"expected_guests", "expected guests"}};
        for (String[] field : required) {
            if (param(params, field[0]).isEmpty()) return "Please enter the " + field[1];
        }
        if (store.find("event_types", "event_type_id", param(params, "event_type_id")) == null) {
            return "Unknown event type";
        }
        if (expectedGuest(param(params, "expected_guests")) == null) {
            return "Unknown expected guests range";
        }
        if (!parses("yyyy-MM-dd", param(params, "event_date"))) {
            return "The event date must be given as yyyy-MM-dd";
        }
        long start = minutes(param(params, "event_start_time"));
        long end = minutes(param(params, "event_end_time"));
        if (start < 0 || end < 0) {
            return "Times must be given as hh:mm AM/PM";
        }
        if (end <= start) {
            return "The end time must be after the start time";
        }
        if (!quarterHours(param(params, "event_cpd"))) {
            return "CPD hours must be a number in quarter hours";
        }
        String isPublic = param(params, "is_public_event");
        if (!isPublic.equals("yes") && !isPublic.equals("no")) {
            return "is_public_event must be yes or no";
        }
        if (schedule(param(params, "event_schedule")) == null) {
            return "The schedule must be a list of times and details";
        }
        return null;
    }

    private void fillEvent(JsonObject event, Map<String, String> params) {
        JsonObject type = store.find("event_types", "event_type_id", param(params, "event_type_id"));
        event.addProperty("event_name", param(params, "event_name"));
        event.addProperty("event_type_id", str(type, "event_type_id"));
        event.addProperty("event_type_name", str(type, "event_type_name"));
        event.addProperty("event_description", param(params, "event_description"));
        event.addProperty("event_date", param(params, "event_date"));
        event.addProperty("event_start_time", param(params, "event_start_time"));
        event.addProperty("event_end_time", param(params, "event_end_time"));
        event.addProperty("event_street_address", param(params, "event_street_address"));
        event.addProperty("event_city", param(params, "event_city"));
        event.addProperty("event_country", param(params, "event_country"));
        event.addProperty("event_lat", param(params, "event_lat"));
        event.addProperty("event_lng", param(params, "event_lng"));
        event.addProperty("is_public_event", param(params, "is_public_event"));
        event.addProperty("event_cpd", param(params, "event_cpd"));
        event.addProperty("event_timezone", param(params, "timezone"));
        // Kept as JSON text, the form the app's Events model holds.
        event.addProperty("event_schedule", schedule(param(params, "event_schedule")).toString());
        event.add("expected_guests", expectedGuest(param(params, "expected_guests")).deepCopy());
        String photo = store.picture(params.get("event_photo"), "event_" + str(event, "event_id") + ".jpg");
        if (!photo.isEmpty()) event.addProperty("event_photo", photo);
    }

    private JsonObject expectedGuest(String id) {
        return store.find("expected_guests", "id", id);
    }

    /** The schedule rows [{time "hh:mm a", detail}] of the text ("" = none), or null when it is not that. */
    private static JsonArray schedule(String text) {
        if (text.isEmpty()) return new JsonArray();
        try {
            JsonArray rows = JsonParser.parseString(text).getAsJsonArray();
            JsonArray clean = new JsonArray();
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                if (minutes(str(row, "time")) < 0 || str(row, "detail").trim().isEmpty()) return null;
                JsonObject item = new JsonObject();
                item.addProperty("time", str(row, "time"));
                item.addProperty("detail", str(row, "detail").trim());
                clean.add(item);
            }
            return clean;
        } catch (JsonSyntaxException | IllegalStateException e) {
            return null;
        }
    }

    /** Minutes after midnight of an "hh:mm a" time, or -1. */
    private static long minutes(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.US);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(time).getTime() / 60000;
        } catch (ParseException e) {
            return -1;
        }
    }

    private static boolean parses(String pattern, String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** A non-negative number of hours whose fraction is a quarter: 2, 1.25, 0.5, 3.75. */
    private static boolean quarterHours(String text) {
        try {
            double hours = Double.parseDouble(text);
            return hours >= 0 && hours * 4 == Math.floor(hours * 4);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- exhibitors ----

    private JsonObject createExhibitor(Map<String, String> params) {
        JsonObject user = organiser(params);
        if (user == null) {
            return Reply.refusal("Only organisers can add exhibitors");
        }
        String name = param(params, "exhibitor_name");
        String company = param(params, "exhibitor_company");
        String email = param(params, "exhibitor_email");
        if (name.isEmpty() || company.isEmpty() || email.isEmpty()) {
            return Reply.refusal("Name, company and email of the exhibitor are required");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.refusal("Please enter a valid email address");
        }
        for (JsonElement row : store.table("exhibitors")) {
            JsonObject other = row.getAsJsonObject();
            if (str(other, "user_id").equals(str(user, "user_id")) && str(other, "exhibitor_email").equalsIgnoreCase(email)) {
                return Reply.refusal("You already have an exhibitor with the email " + email);
            }
        }
        String exhibitorId = store.nextId("exhibitors", "exhibitor_id");
        JsonObject exhibitor = new JsonObject();
        exhibitor.addProperty("exhibitor_id", exhibitorId);
        exhibitor.addProperty("user_id", str(user, "user_id"));
        exhibitor.addProperty("organisation_id", str(user, "organisation_id"));
        exhibitor.addProperty("exhibitor_name", name);
        exhibitor.addProperty("exhibitor_company", company);
        exhibitor.addProperty("exhibitor_email", email);
        exhibitor.addProperty("exhibitor_phone", param(params, "exhibitor_phone"));
        exhibitor.addProperty("exhibitor_website", param(params, "exhibitor_website"));
        exhibitor.addProperty("exhibitor_description", param(params, "exhibitor_description"));
        exhibitor.addProperty("exhibitor_picture", store.picture(params.get("exhibitor_picture"), "exhibitor_" + exhibitorId + ".jpg"));
        exhibitor.addProperty("exhibitor_status", "active");
        store.table("exhibitors").add(exhibitor);
        return Reply.ok("Exhibitor " + name + " added", exhibitor.deepCopy());
    }

    // The guests who visited one exhibitor at one event, as users without their passwords.
    private JsonObject exhibitorVisitors(Map<String, String> params) {
        String exhibitorId = param(params, "exhibitor_id");
        String eventId = param(params, "event_id");
        JsonArray visitors = new JsonArray();
        for (JsonElement row : store.table("exhibitor_visits")) {
            JsonObject visit = row.getAsJsonObject();
            if (!str(visit, "exhibitor_id").equals(exhibitorId) || !str(visit, "event_id").equals(eventId)) continue;
            JsonObject user = store.find("users", "user_id", str(visit, "user_id"));
            if (user != null) visitors.add(AccountEndpoints.userReply(store, user));
        }
        return Reply.ok(visitors.size() + (visitors.size() == 1 ? " visitor" : " visitors"), visitors);
    }

    // ---- personal events ----

    private JsonObject createPersonalEvent(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return Reply.refusal("Unknown user");
        }
        String name = param(params, "non_event_name");
        String date = param(params, "non_event_date");
        String cpd = param(params, "non_event_cpd");
        if (name.isEmpty() || date.isEmpty() || cpd.isEmpty()) {
            return Reply.refusal("Name, date and CPD hours of the event are required");
        }
        if (!parses("yyyy-MM-dd", date)) {
            return Reply.refusal("The event date must be given as yyyy-MM-dd");
        }
        if (!quarterHours(cpd)) {
            return Reply.refusal("CPD hours must be a number in quarter hours");
        }
        String eventId = store.nextId("non_attendo_events", "non_event_id");
        JsonArray pictures = new JsonArray();
        String sent = param(params, "non_event_pictures");
        if (!sent.isEmpty()) {
            try {
                JsonArray images = JsonParser.parseString(sent).getAsJsonArray();
                for (JsonElement image : images) {
                    String stored = store.picture(image.getAsString(), "non_event_" + eventId + "_" + (pictures.size() + 1) + ".jpg");
                    if (stored.isEmpty()) continue;
                    JsonObject picture = new JsonObject();
                    picture.addProperty("non_event_picture", stored);
                    pictures.add(picture);
                }
            } catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException e) {
                return Reply.refusal("The pictures must be a list of images");
            }
        }
        JsonObject event = new JsonObject();
        event.addProperty("non_event_id", eventId);
        event.addProperty("user_id", str(user, "user_id"));
        event.addProperty("non_event_name", name);
        event.addProperty("non_event_description", param(params, "non_event_description"));
        event.addProperty("non_event_date", date);
        event.addProperty("non_event_cpd", cpd);
        event.addProperty("non_event_address", param(params, "non_event_address"));
        event.add("non_event_pictures", pictures);
        store.table("non_attendo_events").add(event);
        return Reply.ok("Personal event added", event.deepCopy());
    }
}
