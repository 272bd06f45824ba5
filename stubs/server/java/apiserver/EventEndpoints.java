// Part of the API server stand-in (stubs/server; the app's backend can't be had here): event lists, details, guests, QR codes, check-in and organisations/exhibitors.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import static apiserver.Store.str;

/**
 * Events as lists, details and check-in: org_events_list, guest_event_listing, other_guests,
 * org_event_detail, guest_event_detail, qr_code_list, send_qr_to_organiser, send_qr_to_exhibitor,
 * mark_qr_attendance, attendance_by_code, get_events_by_merge_id, scan_exhibitor_qr,
 * mark_attendance, verify_email, get_org_non_attend_guests, organisation_detail, exhibitor_detail.
 * <p>
 * When an event is upcoming, ongoing or past is worked out against the current time in the event's
 * time zone (its event_timezone, else the request's timezone, else the server's): past = ended,
 * ongoing = on today's date and not ended, upcoming (organiser) = on a later date. Events whose
 * event_status is "awaiting" are not published: only their organiser sees them, and nobody can
 * check in to them. Check-in is open on the event's date until its end time (the organiser may
 * still mark attendance by hand after the end, on that date).
 * <p>
 * Every event and exhibitor gets a 6-character code the first time one of these endpoints reads
 * it, stored on its row: "event_code" E+5, "exhibitor_code" X+5 (the PIN the scanner screen takes).
 * Codes are shown only to the organiser who owns the row.
 * <p>
 * Rows written: "attendance" {event_id, user_id, status "interested"|"attended", date "yyyy-MM-dd",
 * time "hh:mm a", attendance_status "auto" (QR) | "code" (PIN) | "manual" (by the organiser)};
 * "exhibitor_visits" {exhibitor_id, event_id, user_id, date, time}; "users" (walk-in guests);
 * "mails" (the QR codes mailed to the organiser, as the mail area's EmailModel rows); the codes on
 * "events" and "exhibitors". Read: "organisations", "event_exhibitors", "logbook_answers",
 * "feedback_answers".
 */
final class EventEndpoints extends Area {

    private static final DateTimeFormatter TIME = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("hh:mm a").toFormatter(Locale.US);
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    /** Letters and digits that cannot be mistaken for one another when typed. */
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final SecureRandom random = new SecureRandom();

    private EventEndpoints(Store store) {
        super(store);
    }

    static void register(ApiServer server, Store store) {
        EventEndpoints area = new EventEndpoints(store);
        server.add("org_events_list", area::orgEventsList);
        server.add("guest_event_listing", area::guestEventListing);
        server.add("other_guests", area::otherGuests);
        server.add("org_event_detail", params -> area.eventDetail(params, "org_event_exhibitors"));
        server.add("guest_event_detail", params -> area.eventDetail(params, "guest_event_exhibitors"));
        server.add("qr_code_list", area::qrCodeList);
        server.add("send_qr_to_organiser", area::sendQrToOrganiser);
        server.add("send_qr_to_exhibitor", area::sendQrToExhibitor);
        server.add("mark_qr_attendance", area::markQrAttendance);
        server.add("attendance_by_code", area::attendanceByCode);
        server.add("get_events_by_merge_id", area::eventsByMergeId);
        server.add("scan_exhibitor_qr", area::scanExhibitorQr);
        server.add("mark_attendance", area::markAttendance);
        server.add("verify_email", area::verifyEmail);
        server.add("get_org_non_attend_guests", area::orgNonAttendGuests);
        server.add("organisation_detail", area::organisationDetail);
        server.add("exhibitor_detail", area::exhibitorDetail);
    }

    // ---- event lists ----

    // The organiser's own events: awaiting (unpublished, any date), upcoming (later dates),
    // on-going (today, not ended) and past (ended; also the analytics list).
    private JsonObject orgEventsList(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return Reply.refusal("Unknown user");
        }
        String tag = param(params, "tag");
        Predicate<JsonObject> when;
        String what;
        boolean newestFirst = false;
        switch (tag) {
            case "awaiting_events":
                when = event -> !published(event);
                what = "awaiting";
                break;
            case "upcoming_events":
                when = event -> published(event) && upcoming(event, params);
                what = "upcoming";
                break;
            case "on_going_events":
                when = event -> published(event) && ongoing(event, params);
                what = "on-going";
                break;
            case "past_events":
                when = event -> published(event) && ended(event, params);
                what = "past";
                newestFirst = true;
                break;
            default:
                return Reply.refusal("Unknown event list " + tag);
        }
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : rows("events")) {
            if (str(event, "user_id").equals(str(user, "user_id")) && when.test(event)) events.add(event);
        }
        return eventList(events, user, params, newestFirst, what);
    }

    // A guest's upcoming events (not ended and not yet attended: the public events of the guest's
    // organisations and the events the guest is interested in) or attended events.
    private JsonObject guestEventListing(Map<String, String> params) {
        JsonObject user = user(params);
        if (user == null) {
            return Reply.refusal("Unknown user");
        }
        String tag = param(params, "tag");
        List<JsonObject> events = new ArrayList<>();
        if (tag.equals("guest_upcoming_events")) {
            for (JsonObject event : rows("events")) {
                if (!published(event) || ended(event, params)) continue;
                String status = attendanceStatus(event, user);
                boolean offered = "yes".equals(str(event, "is_public_event")) && isMember(user, str(event, "event_organisation_id"));
                if (!status.equals("attended") && (offered || status.equals("interested"))) events.add(event);
            }
            return eventList(events, user, params, false, "upcoming");
        }
        if (tag.equals("guest_attended_events")) {
            for (JsonObject event : rows("events")) {
                if (attendanceStatus(event, user).equals("attended")) events.add(event);
            }
            return eventList(events, user, params, true, "attended");
        }
        return Reply.refusal("Unknown event list " + tag);
    }

    private JsonObject eventList(List<JsonObject> events, JsonObject viewer, Map<String, String> params,
                                 boolean newestFirst, String what) {
        Comparator<JsonObject> byStart = Comparator.comparing(event -> start(event, params));
        events.sort(newestFirst ? byStart.reversed() : byStart);
        JsonArray list = new JsonArray();
        for (JsonObject event : events) list.add(eventReply(event, viewer));
        String message = events.isEmpty() ? "No " + what + " events"
                : events.size() + " " + what + (events.size() == 1 ? " event" : " events");
        return Reply.ok(message, list);
    }

    // ---- event detail ----

    // tag "event_detail": the whole stored event; the exhibitors tag of the endpoint: the
    // event's exhibitors.
    private JsonObject eventDetail(Map<String, String> params, String exhibitorsTag) {
        JsonObject viewer = user(params);
        JsonObject event = event(params);
        if (viewer == null || event == null) {
            return Reply.refusal("Event not found");
        }
        if (!canSee(viewer, event)) {
            return Reply.refusal("This is a private event of " + str(event, "event_organisation_name") + ". Only its members can view it");
        }
        String tag = param(params, "tag");
        if (tag.equals("event_detail")) {
            return Reply.ok(str(event, "event_name"), eventReply(event, viewer));
        }
        if (tag.equals(exhibitorsTag)) {
            JsonArray exhibitors = exhibitorsOf(event, isOwner(viewer, event));
            return Reply.ok(exhibitors.size() == 0 ? "No exhibitors take part in this event"
                    : exhibitors.size() + (exhibitors.size() == 1 ? " exhibitor" : " exhibitors"), exhibitors);
        }
        return Reply.refusal("Unknown event detail " + tag);
    }

    // The interested or attended guests of an event, with their profile privacy; e-mail
    // addresses only for the event's organiser.
    private JsonObject otherGuests(Map<String, String> params) {
        JsonObject viewer = user(params);
        JsonObject event = event(params);
        if (viewer == null || event == null) {
            return Reply.refusal("Event not found");
        }
        if (!canSee(viewer, event)) {
            return Reply.refusal("This is a private event. Only its members can view its guests");
        }
        String tag = param(params, "tag");
        String status;
        if (tag.equals("interested_guests")) {
            status = "interested";
        } else if (tag.equals("attended_guests")) {
            status = "attended";
        } else {
            return Reply.refusal("Unknown guest list " + tag);
        }
        boolean owner = isOwner(viewer, event);
        JsonArray guests = new JsonArray();
        for (JsonObject row : rows("attendance")) {
            if (!str(row, "event_id").equals(str(event, "event_id")) || !str(row, "status").equals(status)) continue;
            JsonObject user = store.find("users", "user_id", str(row, "user_id"));
            if (user != null) guests.add(attendee(user, row, owner));
        }
        return Reply.ok(guests.size() + " " + status + (guests.size() == 1 ? " guest" : " guests"), guests);
    }

    /** A user as the Attendees rows show them; the row (or null) of their attendance. */
    private static JsonObject attendee(JsonObject user, JsonObject attendance, boolean withEmail) {
        JsonObject guest = new JsonObject();
        for (String field : new String[]{"user_id", "user_name", "first_name", "last_name", "picture", "profession",
                "user_registration_status", "organisation_id", "organisation_name", "profile_visibility_status"}) {
            guest.addProperty(field, str(user, field));
        }
        if (withEmail) guest.addProperty("email", str(user, "email"));
        if (attendance != null && str(attendance, "status").equals("attended")) {
            guest.addProperty("attendance_status", str(attendance, "attendance_status"));
            guest.addProperty("attendance_date", str(attendance, "date"));
            guest.addProperty("attendance_time", str(attendance, "time"));
        }
        return guest;
    }

    private JsonObject eventsByMergeId(Map<String, String> params) {
        String mergeId = param(params, "event_merge_id");
        List<JsonObject> events = new ArrayList<>();
        if (!mergeId.isEmpty()) {
            for (JsonObject event : rows("events")) {
                if (mergeId.equals(str(event, "event_merge_id")) && published(event)) events.add(event);
            }
        }
        if (events.isEmpty()) {
            return Reply.refusal("No events are merged under this code");
        }
        return eventList(events, null, params, false, "merged");
    }

    // ---- QR codes ----

    // The event's own QR text and code, and its exhibitors' (exhibitor_qr, exhibitor_code): the
    // texts the scanner screen parses. Only the event's organiser gets them.
    private JsonObject qrCodeList(Map<String, String> params) {
        JsonObject user = user(params);
        JsonObject event = event(params);
        String refusal = organiserOnly(user, event, "see its QR codes");
        if (refusal != null) return Reply.refusal(refusal);
        JsonArray exhibitors = new JsonArray();
        for (JsonObject exhibitor : exhibitorRowsOf(event)) {
            JsonObject row = exhibitorReply(exhibitor, true);
            row.addProperty("exhibitor_qr_exists", "yes");
            row.addProperty("exhibitor_qr", exhibitorQr(exhibitor, event).toString());
            exhibitors.add(row);
        }
        JsonObject reply = Reply.ok("QR codes of " + str(event, "event_name"), exhibitors);
        reply.addProperty("event_organiser_email", str(user, "email"));
        reply.addProperty("event_code", code(event, "event_code", "E"));
        reply.addProperty("event_qr", eventQr(event).toString());
        return reply;
    }

    /** The event QR text's keys, as QRScannerFragment reads them. */
    private JsonObject eventQr(JsonObject event) {
        JsonObject qr = new JsonObject();
        qr.addProperty("qr_type", "event_qr");
        qr.addProperty("event_id", str(event, "event_id"));
        qr.addProperty("event_merge_id", str(event, "event_merge_id"));
        qr.addProperty("event_class", str(event, "event_class").isEmpty() ? "1" : str(event, "event_class"));
        qr.addProperty("user_id", str(event, "user_id"));
        qr.addProperty("event_name", str(event, "event_name"));
        qr.addProperty("event_description", str(event, "event_description"));
        qr.addProperty("is_public", str(event, "is_public_event"));
        for (String field : new String[]{"event_country", "event_city", "event_street_address", "event_lat", "event_lng",
                "event_cpd", "event_date", "event_start_time", "event_end_time"}) {
            qr.addProperty(field, str(event, field));
        }
        qr.addProperty("event_picture", str(event, "event_photo"));
        for (String field : new String[]{"event_web_url", "event_status", "has_logbook", "has_feedback", "feedback_url", "has_exhibitor"}) {
            qr.addProperty(field, str(event, field));
        }
        qr.addProperty("organisation_id", str(event, "event_organisation_id"));
        qr.addProperty("organisation_name", str(event, "event_organisation_name"));
        qr.addProperty("event_type_id", str(event, "event_type_id"));
        qr.addProperty("event_type_name", str(event, "event_type_name"));
        return qr;
    }

    /** The exhibitor QR text's keys for one event, as QRScannerFragment reads them. */
    private static JsonObject exhibitorQr(JsonObject exhibitor, JsonObject event) {
        JsonObject qr = new JsonObject();
        qr.addProperty("qr_type", "exhibitor_qr");
        qr.addProperty("exhibitor_id", str(exhibitor, "exhibitor_id"));
        qr.addProperty("event_id", str(event, "event_id"));
        for (String field : new String[]{"exhibitor_name", "exhibitor_email", "exhibitor_phone", "exhibitor_website",
                "exhibitor_company", "exhibitor_description", "exhibitor_picture", "exhibitor_status"}) {
            qr.addProperty(field, str(exhibitor, field));
        }
        for (String field : new String[]{"event_name", "event_start_time", "event_end_time", "event_organisation_id"}) {
            qr.addProperty(field, str(event, field));
        }
        return qr;
    }

    // The QR codes go to the organiser's own mail box (a mail from AttendO, creater_id 0).
    private JsonObject sendQrToOrganiser(Map<String, String> params) {
        JsonObject user = user(params);
        JsonObject event = event(params);
        String refusal = organiserOnly(user, event, "have its QR codes sent");
        if (refusal != null) return Reply.refusal(refusal);
        StringBuilder body = new StringBuilder();
        body.append("<p>The QR codes of <b>").append(html(str(event, "event_name"))).append("</b> (")
                .append(html(str(event, "event_date"))).append(").</p>");
        body.append("<p>Check-in: code <b>").append(code(event, "event_code", "E")).append("</b></p><pre>")
                .append(html(eventQr(event).toString())).append("</pre>");
        for (JsonObject exhibitor : exhibitorRowsOf(event)) {
            body.append("<p>").append(html(str(exhibitor, "exhibitor_name"))).append(" (")
                    .append(html(str(exhibitor, "exhibitor_company"))).append("): code <b>")
                    .append(code(exhibitor, "exhibitor_code", "X")).append("</b></p><pre>")
                    .append(html(exhibitorQr(exhibitor, event).toString())).append("</pre>");
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("id", Long.parseLong(store.nextId("mails", "id")));
        mail.addProperty("creater_id", 0);
        mail.addProperty("recipient_id", Long.parseLong(str(user, "user_id")));
        mail.addProperty("sender_name", "AttendO");
        mail.addProperty("recipient_name", fullName(user));
        mail.addProperty("subject", "QR codes of " + str(event, "event_name"));
        mail.addProperty("message", body.toString());
        mail.addProperty("created_at", ZonedDateTime.now(zone(null, params)).format(STAMP));
        mail.addProperty("is_read", "no");
        mail.addProperty("tag", "new");
        mail.addProperty("reply_to", "");
        store.table("mails").add(mail);
        return Reply.ok("The QR codes of " + str(event, "event_name") + " have been e-mailed to " + str(user, "email"));
    }

    // Exhibitors have no account, so this mail is not kept: the reply says where it went.
    private JsonObject sendQrToExhibitor(Map<String, String> params) {
        JsonObject event = event(params);
        JsonObject exhibitor = store.find("exhibitors", "exhibitor_id", param(params, "exhibitor_id"));
        if (event == null || exhibitor == null) {
            return Reply.refusal("Exhibitor not found");
        }
        if (!takesPart(exhibitor, event)) {
            return Reply.refusal(str(exhibitor, "exhibitor_name") + " does not take part in " + str(event, "event_name"));
        }
        code(exhibitor, "exhibitor_code", "X");
        return Reply.ok("The QR code of " + str(exhibitor, "exhibitor_name") + " for " + str(event, "event_name")
                + " has been e-mailed to " + str(exhibitor, "exhibitor_email"));
    }

    // ---- check-in ----

    // From the event QR: the reply always carries the event's exhibitors (the screen shows them
    // with the message either way).
    private JsonObject markQrAttendance(Map<String, String> params) {
        JsonObject guest = store.find("users", "user_id", param(params, "guest_id"));
        JsonObject event = event(params);
        if (guest == null || event == null) {
            JsonObject reply = Reply.refusal("This QR code belongs to no event");
            reply.add("response", new JsonArray());
            return reply;
        }
        JsonArray exhibitors = exhibitorsOf(event, false);
        JsonObject reply = checkIn(guest, event, "auto", params);
        reply.add("response", exhibitors);
        return reply;
    }

    // An event code marks the guest's attendance; an exhibitor code saves a visit to that exhibitor
    // at its event taking place today. Unknown codes: "Invalid Code" (the screen's error alert).
    private JsonObject attendanceByCode(Map<String, String> params) {
        JsonObject guest = store.find("users", "user_id", param(params, "guest_id"));
        String code = param(params, "event_code").toUpperCase(Locale.ROOT);
        if (guest == null) {
            return Reply.refusal("Unknown user");
        }
        JsonObject event = code.startsWith("E") ? store.find("events", "event_code", code) : null;
        if (event != null) {
            JsonObject reply = checkIn(guest, event, "code", params);
            JsonObject response = new JsonObject();
            response.add("exhibitors", exhibitorsOf(event, false));
            response.add("event", eventReply(event, guest));
            reply.add("response", response);
            return reply;
        }
        JsonObject exhibitor = code.startsWith("X") ? store.find("exhibitors", "exhibitor_code", code) : null;
        if (exhibitor != null) {
            JsonObject at = null;
            for (JsonObject candidate : rows("events")) {
                if (takesPart(exhibitor, candidate) && published(candidate) && ongoing(candidate, params)) {
                    at = candidate;
                    break;
                }
            }
            JsonObject reply = at == null
                    ? Reply.refusal(str(exhibitor, "exhibitor_name") + " is not exhibiting at an event taking place today")
                    : visit(guest, exhibitor, at, params);
            reply.add("response", exhibitorReply(exhibitor, false));
            return reply;
        }
        return Reply.refusal("Invalid Code");
    }

    // From an exhibitor QR: saves the visit; only the message is shown.
    private JsonObject scanExhibitorQr(Map<String, String> params) {
        JsonObject guest = user(params);
        JsonObject event = event(params);
        JsonObject exhibitor = store.find("exhibitors", "exhibitor_id", param(params, "exhibitor_id"));
        if (guest == null || event == null || exhibitor == null) {
            return Reply.refusal("This QR code belongs to no exhibitor");
        }
        if (!takesPart(exhibitor, event)) {
            return Reply.refusal(str(exhibitor, "exhibitor_name") + " does not take part in " + str(event, "event_name"));
        }
        String refusal = checkInOpen(event, true, params);
        if (refusal != null) return Reply.refusal(refusal);
        return visit(guest, exhibitor, event, params);
    }

    private JsonObject visit(JsonObject guest, JsonObject exhibitor, JsonObject event, Map<String, String> params) {
        for (JsonObject row : rows("exhibitor_visits")) {
            if (str(row, "exhibitor_id").equals(str(exhibitor, "exhibitor_id")) && str(row, "event_id").equals(str(event, "event_id"))
                    && str(row, "user_id").equals(str(guest, "user_id"))) {
                return Reply.refusal("You have already saved your visit to " + str(exhibitor, "exhibitor_name")
                        + " at " + str(event, "event_name"));
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("exhibitor_id", str(exhibitor, "exhibitor_id"));
        row.addProperty("event_id", str(event, "event_id"));
        row.addProperty("user_id", str(guest, "user_id"));
        stamp(row, event, params);
        store.table("exhibitor_visits").add(row);
        return Reply.ok("Your visit to " + str(exhibitor, "exhibitor_name") + " at " + str(event, "event_name") + " is saved");
    }

    // tag "existing": user_id (the organiser) marks guest_id as attended; tag "new": the
    // organiser registers a walk-in guest (a new guest account) and marks the attendance.
    private JsonObject markAttendance(Map<String, String> params) {
        JsonObject organiser = user(params);
        JsonObject event = event(params);
        String refusal = organiserOnly(organiser, event, "mark attendance");
        if (refusal != null) return Reply.refusal(refusal);
        String tag = param(params, "tag");
        if (tag.equals("existing")) {
            JsonObject guest = store.find("users", "user_id", param(params, "guest_id"));
            if (guest == null || !str(guest, "user_type").equals("guest")) {
                return Reply.refusal("Unknown guest");
            }
            refusal = checkInOpen(event, false, params);
            if (refusal == null) refusal = attend(guest, event, "manual", false, params);
            if (refusal != null) return Reply.refusal(refusal);
            return Reply.ok(fullName(guest) + " is marked as attended at " + str(event, "event_name"));
        }
        if (!tag.equals("new")) {
            return Reply.refusal("Unknown attendance type " + tag);
        }
        String email = param(params, "email");
        String userName = param(params, "user_name");
        if (userName.isEmpty() || param(params, "first_name").isEmpty() || email.isEmpty()) {
            return Reply.refusal("User name, first name and email of the guest are required");
        }
        refusal = emailRefusal(email);
        if (refusal != null) return Reply.refusal(refusal);
        if (store.find("users", "user_name", userName) != null) {
            return Reply.refusal("The user name " + userName + " is already taken");
        }
        if (param(params, "picture").isEmpty()) {
            return Reply.refusal("Please add a photo of the guest");
        }
        refusal = checkInOpen(event, false, params);
        if (refusal != null) return Reply.refusal(refusal);
        JsonObject org = store.find("organisations", "organisation_id", param(params, "organisation_id"));
        if (org == null) org = store.find("organisations", "organisation_id", str(event, "event_organisation_id"));

        // The guest sets a password through forgot_password; this one is never shown.
        JsonObject guest = AccountEndpoints.addUser(store, params, "guest", randomText(16), org, new JsonArray());
        attend(guest, event, "manual", false, params);
        return Reply.ok(fullName(guest) + " is registered and marked as attended at " + str(event, "event_name"),
                AccountEndpoints.userReply(store, guest));
    }

    /** The guest checks in by themselves (how: "auto" by the event QR, "code" by its code): the welcome, or the refusal. */
    private JsonObject checkIn(JsonObject guest, JsonObject event, String how, Map<String, String> params) {
        String refusal = selfCheckIn(guest, event, params);
        if (refusal == null) refusal = attend(guest, event, how, true, params);
        return refusal == null
                ? Reply.ok("Your attendance at " + str(event, "event_name") + " is marked. Welcome!")
                : Reply.refusal(refusal);
    }

    /** Whether the guest may check in by themselves: a published, private-only-to-members event on its day. */
    private String selfCheckIn(JsonObject guest, JsonObject event, Map<String, String> params) {
        if (!str(guest, "user_type").equals("guest")) {
            return "Only guests check in to events";
        }
        if (!"yes".equals(str(event, "is_public_event")) && !isMember(guest, str(event, "event_organisation_id"))
                && attendanceStatus(event, guest).isEmpty()) {
            return str(event, "event_name") + " is a private event of " + str(event, "event_organisation_name");
        }
        return checkInOpen(event, true, params);
    }

    /** Null when attendance can be taken now: the event is published, it is its date and (untilEnd) not ended. */
    private String checkInOpen(JsonObject event, boolean untilEnd, Map<String, String> params) {
        String name = str(event, "event_name");
        if (!published(event)) {
            return name + " is not published yet";
        }
        LocalDate date = date(event);
        LocalDate today = LocalDate.now(zone(event, params));
        if (date == null || date.isAfter(today)) {
            return name + " takes place on " + str(event, "event_date") + ". Check-in opens on the day of the event";
        }
        if (date.isBefore(today) || (untilEnd && ended(event, params))) {
            return name + " has ended";
        }
        return null;
    }

    /** Marks the guest attended (an interested row becomes attended); the refusal when already so. */
    private String attend(JsonObject guest, JsonObject event, String how, boolean self, Map<String, String> params) {
        JsonObject row = attendanceRow(event, guest);
        if (row != null && str(row, "status").equals("attended")) {
            return self ? "You have already marked your attendance at " + str(event, "event_name")
                    : fullName(guest) + " has already attended " + str(event, "event_name");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("event_id", str(event, "event_id"));
            row.addProperty("user_id", str(guest, "user_id"));
            store.table("attendance").add(row);
        }
        row.addProperty("status", "attended");
        stamp(row, event, params);
        row.addProperty("attendance_status", how);
        return null;
    }

    /** The row's date and time: now, in the event's zone. */
    private static void stamp(JsonObject row, JsonObject event, Map<String, String> params) {
        ZonedDateTime now = ZonedDateTime.now(zone(event, params));
        row.addProperty("date", now.format(DATE));
        row.addProperty("time", now.format(TIME));
    }

    // A free address is "true"; a registered or malformed one is refused with the reason.
    private JsonObject verifyEmail(Map<String, String> params) {
        String email = param(params, "email");
        String refusal = emailRefusal(email);
        if (refusal != null) return Reply.refusal(refusal);
        return Reply.ok("The email " + email + " is available");
    }

    /** Null when the address is well formed and nobody has registered it; else the refusal. */
    private String emailRefusal(String email) {
        if (!EMAIL.matcher(email).matches()) {
            return "Please enter a valid email address";
        }
        if (userByEmail(email) != null) {
            return "The email " + email + " is already registered";
        }
        return null;
    }

    // The guests of the organisation (primary or secondary members) who have not attended the event.
    private JsonObject orgNonAttendGuests(Map<String, String> params) {
        JsonObject organiser = user(params);
        JsonObject event = event(params);
        String refusal = organiserOnly(organiser, event, "mark attendance");
        if (refusal != null) return Reply.refusal(refusal);
        String orgId = param(params, "org_id").isEmpty() ? str(event, "event_organisation_id") : param(params, "org_id");
        JsonArray guests = new JsonArray();
        for (JsonObject user : rows("users")) {
            if (str(user, "user_type").equals("guest") && isMember(user, orgId)
                    && !attendanceStatus(event, user).equals("attended")) {
                guests.add(AccountEndpoints.userReply(store, user));
            }
        }
        return Reply.ok(guests.size() + (guests.size() == 1 ? " member has" : " members have") + " not attended yet", guests);
    }

    // ---- organisations and exhibitors ----

    // tag "organisation_detail" (or "details"): the organisation; "organisation_created_events":
    // its published events; "organisation_associated_guests": its guests. Lists are for members.
    private JsonObject organisationDetail(Map<String, String> params) {
        JsonObject viewer = user(params);
        JsonObject org = store.find("organisations", "organisation_id", param(params, "organisation_id"));
        if (viewer == null || org == null) {
            return Reply.refusal("Organisation not found");
        }
        String orgId = str(org, "organisation_id");
        String tag = param(params, "tag");
        if (tag.equals("organisation_detail") || tag.equals("details")) {
            JsonObject detail = new JsonObject();
            for (String field : new String[]{"organisation_id", "organisation_name", "organisation_address",
                    "organisation_website", "organisation_image"}) {
                detail.addProperty(field, str(org, field));
            }
            return Reply.ok(str(org, "organisation_name"), detail);
        }
        if (!tag.equals("organisation_created_events") && !tag.equals("organisation_associated_guests")) {
            return Reply.refusal("Unknown organisation detail " + tag);
        }
        if (!isMember(viewer, orgId)) {
            return Reply.refusal("Since you are not a member you can not view this organisation");
        }
        if (tag.equals("organisation_created_events")) {
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : rows("events")) {
                if (str(event, "event_organisation_id").equals(orgId) && published(event)) events.add(event);
            }
            return eventList(events, viewer, params, true, "organisation");
        }
        boolean organiser = str(viewer, "user_type").equals("organiser");
        JsonArray guests = new JsonArray();
        for (JsonObject user : rows("users")) {
            if (str(user, "user_type").equals("guest") && isMember(user, orgId)) guests.add(attendee(user, null, organiser));
        }
        return Reply.ok(guests.size() + (guests.size() == 1 ? " member" : " members"), guests);
    }

    // tag "exhibitor_detail": the exhibitor; "exhibitor_participated_events": the events it takes
    // part in that the viewer can see.
    private JsonObject exhibitorDetail(Map<String, String> params) {
        JsonObject viewer = user(params);
        JsonObject exhibitor = store.find("exhibitors", "exhibitor_id", param(params, "exhibitor_id"));
        if (viewer == null || exhibitor == null) {
            return Reply.refusal("Exhibitor not found");
        }
        boolean owner = str(exhibitor, "user_id").equals(str(viewer, "user_id"));
        String tag = param(params, "tag");
        if (tag.equals("exhibitor_detail")) {
            return Reply.ok(str(exhibitor, "exhibitor_name"), exhibitorReply(exhibitor, owner));
        }
        if (tag.equals("exhibitor_participated_events")) {
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : rows("events")) {
                if (takesPart(exhibitor, event) && canSee(viewer, event)) events.add(event);
            }
            return eventList(events, viewer, params, true, "participated");
        }
        return Reply.refusal("Unknown exhibitor detail " + tag);
    }

    // ---- rows as replies ----

    /**
     * The stored event with the viewer's has_filled_logbook / has_filled_feedback ("yes" when the
     * viewer, or for its organiser any guest, has answered); the check-in code only for its organiser.
     */
    private JsonObject eventReply(JsonObject event, JsonObject viewer) {
        code(event, "event_code", "E");
        JsonObject reply = event.deepCopy();
        boolean owner = viewer != null && isOwner(viewer, event);
        if (!owner) reply.remove("event_code");
        reply.addProperty("has_filled_logbook", viewer != null && answered("logbook_answers", event, owner ? null : viewer) ? "yes" : "no");
        reply.addProperty("has_filled_feedback", viewer != null && answered("feedback_answers", event, owner ? null : viewer) ? "yes" : "no");
        return reply;
    }

    private boolean answered(String table, JsonObject event, JsonObject user) {
        for (JsonObject row : rows(table)) {
            if (str(row, "event_id").equals(str(event, "event_id"))
                    && (user == null || str(row, "user_id").equals(str(user, "user_id")))) return true;
        }
        return false;
    }

    private JsonObject exhibitorReply(JsonObject exhibitor, boolean withCode) {
        code(exhibitor, "exhibitor_code", "X");
        JsonObject reply = exhibitor.deepCopy();
        if (!withCode) reply.remove("exhibitor_code");
        reply.addProperty("is_selected", true);
        return reply;
    }

    private List<JsonObject> exhibitorRowsOf(JsonObject event) {
        List<JsonObject> exhibitors = new ArrayList<>();
        for (JsonObject link : rows("event_exhibitors")) {
            if (!str(link, "event_id").equals(str(event, "event_id"))) continue;
            JsonObject exhibitor = store.find("exhibitors", "exhibitor_id", str(link, "exhibitor_id"));
            if (exhibitor != null && !exhibitors.contains(exhibitor)) exhibitors.add(exhibitor);
        }
        return exhibitors;
    }

    private JsonArray exhibitorsOf(JsonObject event, boolean withCodes) {
        JsonArray exhibitors = new JsonArray();
        for (JsonObject exhibitor : exhibitorRowsOf(event)) exhibitors.add(exhibitorReply(exhibitor, withCodes));
        return exhibitors;
    }

    private boolean takesPart(JsonObject exhibitor, JsonObject event) {
        for (JsonObject link : rows("event_exhibitors")) {
            if (str(link, "event_id").equals(str(event, "event_id"))
                    && str(link, "exhibitor_id").equals(str(exhibitor, "exhibitor_id"))) return true;
        }
        return false;
    }

    /** The row's code (field), made once: the prefix and five characters, unique among the codes. */
    private String code(JsonObject row, String field, String prefix) {
        String code = str(row, field);
        if (!code.isEmpty()) return code;
        do {
            code = prefix + randomText(5);
        } while (store.find("events", "event_code", code) != null || store.find("exhibitors", "exhibitor_code", code) != null);
        row.addProperty(field, code);
        return code;
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        return text.toString();
    }

    // ---- who and when ----

    private static String fullName(JsonObject user) {
        return (str(user, "first_name") + " " + str(user, "last_name")).trim();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isOwner(JsonObject user, JsonObject event) {
        return str(user, "user_id").equals(str(event, "user_id"));
    }

    /** Null when the user and the event exist and the user organises the event; else the refusal (task: what only its organiser may do). */
    private static String organiserOnly(JsonObject user, JsonObject event, String task) {
        if (user == null || event == null) {
            return "Event not found";
        }
        return isOwner(user, event) ? null : "Only the organiser of this event can " + task;
    }

    private static boolean published(JsonObject event) {
        return !"awaiting".equals(str(event, "event_status"));
    }

    /** Primary organisation or one of the secondary ones (kept as ids, or as organisations). */
    private static boolean isMember(JsonObject user, String orgId) {
        if (orgId.isEmpty()) return false;
        if (str(user, "organisation_id").equals(orgId)) return true;
        JsonElement secondary = user.get("seconday_organisations");
        if (secondary == null || !secondary.isJsonArray()) return false;
        for (JsonElement org : secondary.getAsJsonArray()) {
            String id = org.isJsonObject() ? str(org.getAsJsonObject(), "organisation_id") : org.getAsString();
            if (id.equals(orgId)) return true;
        }
        return false;
    }

    /** Its organiser always; published events: public ones, and private ones for members and their guests. */
    private boolean canSee(JsonObject viewer, JsonObject event) {
        if (isOwner(viewer, event)) return true;
        if (!published(event)) return false;
        return "yes".equals(str(event, "is_public_event")) || isMember(viewer, str(event, "event_organisation_id"))
                || !attendanceStatus(event, viewer).isEmpty();
    }

    private JsonObject attendanceRow(JsonObject event, JsonObject user) {
        for (JsonObject row : rows("attendance")) {
            if (str(row, "event_id").equals(str(event, "event_id")) && str(row, "user_id").equals(str(user, "user_id"))) return row;
        }
        return null;
    }

    /** "interested", "attended" or "" (no row). */
    private String attendanceStatus(JsonObject event, JsonObject user) {
        JsonObject row = attendanceRow(event, user);
        return row == null ? "" : str(row, "status");
    }

    /** The event's zone (event_timezone), else the request's timezone, else the server's. */
    private static ZoneId zone(JsonObject event, Map<String, String> params) {
        for (String id : new String[]{event == null ? "" : str(event, "event_timezone"), param(params, "timezone")}) {
            if (id.isEmpty()) continue;
            try {
                return ZoneId.of(id);
            } catch (DateTimeException e) {
                // not a zone id: try the next
            }
        }
        return ZoneId.systemDefault();
    }

    private static LocalDate date(JsonObject event) {
        try {
            return LocalDate.parse(str(event, "event_date"), DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The time of day, or the fallback when the field is not "hh:mm a". */
    private static LocalTime time(JsonObject event, String field, LocalTime fallback) {
        try {
            return LocalTime.parse(str(event, field), TIME);
        } catch (DateTimeParseException e) {
            return fallback;
        }
    }

    /** When the event starts; events without a readable date sort first. */
    private static ZonedDateTime start(JsonObject event, Map<String, String> params) {
        LocalDate date = date(event);
        ZoneId zone = zone(event, params);
        if (date == null) return ZonedDateTime.of(LocalDate.of(1, 1, 1), LocalTime.MIDNIGHT, zone);
        return ZonedDateTime.of(date, time(event, "event_start_time", LocalTime.MIDNIGHT), zone);
    }

    private static boolean ended(JsonObject event, Map<String, String> params) {
        LocalDate date = date(event);
        if (date == null) return false;
        ZoneId zone = zone(event, params);
        ZonedDateTime end = ZonedDateTime.of(date, time(event, "event_end_time", LocalTime.MAX), zone);
        return !ZonedDateTime.now(zone).isBefore(end);
    }

    private static boolean ongoing(JsonObject event, Map<String, String> params) {
        return LocalDate.now(zone(event, params)).equals(date(event)) && !ended(event, params);
    }

    private static boolean upcoming(JsonObject event, Map<String, String> params) {
        LocalDate date = date(event);
        return date != null && date.isAfter(LocalDate.now(zone(event, params)));
    }
}
