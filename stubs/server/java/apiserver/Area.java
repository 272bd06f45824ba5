// Part of the API server stand-in (stubs/server; the app's backend can't be had here): the shared base of the endpoint areas.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import static apiserver.Store.str;

/**
 * What the *Endpoints areas share: the store they work on, reading a form field, finding and
 * removing rows, the user and the event a form names, attendance, the app's e-mail pattern and
 * today's date.
 */
abstract class Area {

    /** The pattern the app's Utility.EmailValidator checks. */
    static final Pattern EMAIL = Pattern.compile(
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");

    final Store store;

    Area(Store store) {
        this.store = store;
    }

    /** The form field, trimmed; "" when it is not sent. */
    static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /** Today on this machine, "yyyy-MM-dd". */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The rows of the table with these field values (pairs of field and value; none = every row). */
    List<JsonObject> rows(String table, String... match) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.table(table)) {
            JsonObject row = element.getAsJsonObject();
            if (matches(row, match)) found.add(row);
        }
        return found;
    }

    /** Removes the rows of the table with these field values (pairs of field and value). */
    void removeRows(String table, String... match) {
        JsonArray rows = store.table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (matches(rows.get(i).getAsJsonObject(), match)) rows.remove(i);
        }
    }

    private static boolean matches(JsonObject row, String... match) {
        boolean all = true;
        for (int i = 0; i < match.length && all; i += 2) all = str(row, match[i]).equals(match[i + 1]);
        return all;
    }

    /** Whether the user has an "attended" row of the event. */
    boolean attended(String userId, String eventId) {
        return !rows("attendance", "event_id", eventId, "user_id", userId, "status", "attended").isEmpty();
    }

    /** The user of the form's user_id, or null. */
    JsonObject user(Map<String, String> params) {
        return store.find("users", "user_id", param(params, "user_id"));
    }

    /** The user of the form's user_id when that user is an organiser, else null. */
    JsonObject organiser(Map<String, String> params) {
        JsonObject user = user(params);
        return user != null && str(user, "user_type").equals("organiser") ? user : null;
    }

    /** The user with this e-mail address (any case), or null. */
    JsonObject userByEmail(String email) {
        for (JsonObject user : rows("users")) {
            if (str(user, "email").equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    /** The event of the form's event_id, or null. */
    JsonObject event(Map<String, String> params) {
        return store.find("events", "event_id", param(params, "event_id"));
    }

    /** The event of the form when the user of the form organises it, else null. */
    JsonObject ownEvent(Map<String, String> params) {
        JsonObject event = event(params);
        return event != null && str(event, "user_id").equals(param(params, "user_id")) ? event : null;
    }
}
