// Part of the API server stand-in (stubs/server; the app's backend can't be had here): mail, notifications and profile updates.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static apiserver.Store.str;

/**
 * Mail, notifications and the profile form: get_recipients_list, compose_email, get_mail_listings,
 * get_mail_detail, get_notification_types, get_organisation_guests_list, create_notification,
 * get_notification_list, delete_notification, guest_update_profile, update_organiser_profile.
 * Who may write to whom: the approved members of the organisations a user belongs to (primary or
 * secondary); an organiser may also pick the group row -1 "All guests" (the guests of the
 * organiser's organisation).
 * Rows written:
 * "mails" (EmailModel, one row per recipient: id, creater_id, recipient_id (numbers), sender_name,
 * recipient_name, subject, message (HTML), created_at "yyyy-MM-dd HH:mm:ss", is_read "no"|"yes",
 * tag "new"|"reply"|"forward", reply_to (msg_id of a reply));
 * "notifications" (Notifications: notification_id, user_id (creator), notification_name,
 * notification_subject, notification_description, notification_picture, notification_type_id
 * (the category; an edit without one keeps it), firing_date_time "yyyy-MM-dd HH:mm:ss",
 * notification_users (the ids as chosen, "-1" for all guests), plus the server's own lists
 * delivered_to, read_by, deleted_by); "users" (profile updates).
 * Read only: "notification_types", "organisations".
 */
final class MailEndpoints extends Area {

    private static final String ALL_GUESTS = "-1";

    private MailEndpoints(Store store) {
        super(store);
    }

    static void register(ApiServer server, Store store) {
        MailEndpoints area = new MailEndpoints(store);
        server.add("get_recipients_list", area::recipientsList);
        server.add("compose_email", area::composeEmail);
        server.add("get_mail_listings", area::mailListings);
        server.add("get_mail_detail", area::mailDetail);
        server.add("get_notification_types", area::notificationTypes);
        server.add("get_organisation_guests_list", area::organisationGuests);
        server.add("create_notification", area::createNotification);
        server.add("get_notification_list", area::notificationList);
        server.add("delete_notification", area::deleteNotification);
        server.add("guest_update_profile", params -> area.updateProfile(params, "guest"));
        server.add("update_organiser_profile", params -> area.updateProfile(params, "organiser"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Comma-separated ids ("4,9", ",3,7"), blanks dropped, each once. */
    private static Set<String> idList(String text) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static JsonArray array(JsonObject row, String field) {
        JsonElement value = row.get(field);
        if (value == null || !value.isJsonArray()) {
            value = new JsonArray();
            row.add(field, value);
        }
        return value.getAsJsonArray();
    }

    // ---- people ----

    /** The organisations the user belongs to: the primary one, then the secondary ones. */
    private static Set<String> organisationIds(JsonObject user) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(str(user, "organisation_id"));
        JsonElement secondary = user.get("seconday_organisations");
        if (secondary != null && secondary.isJsonArray()) {
            for (JsonElement id : secondary.getAsJsonArray()) ids.add(id.getAsString());
        }
        return ids;
    }

    /** "First Last", or the user name, or the e-mail address when the user gave no name. */
    private static String fullName(JsonObject user) {
        String name = (str(user, "first_name") + " " + str(user, "last_name")).trim();
        if (name.isEmpty()) name = str(user, "user_name");
        return name.isEmpty() ? str(user, "email") : name;
    }

    /** Approved guests who belong to the organisation (as their primary or a secondary one). */
    private List<JsonObject> organisationGuests(String organisationId) {
        List<JsonObject> guests = new ArrayList<>();
        for (JsonElement element : store.table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (str(user, "user_type").equals("guest") && "approved".equals(str(user, "user_registration_status"))
                    && organisationIds(user).contains(organisationId)) {
                guests.add(user);
            }
        }
        return guests;
    }

    /** The approved users other than this one who share an organisation with it. */
    private List<JsonObject> contacts(JsonObject me) {
        Set<String> mine = organisationIds(me);
        List<JsonObject> contacts = new ArrayList<>();
        for (JsonElement element : store.table("users")) {
            JsonObject user = element.getAsJsonObject();
            if (str(user, "user_id").equals(str(me, "user_id"))
                    || !"approved".equals(str(user, "user_registration_status"))) continue;
            for (String org : organisationIds(user)) {
                if (mine.contains(org)) {
                    contacts.add(user);
                    break;
                }
            }
        }
        return contacts;
    }

    /** The users the ids name, "-1" standing for all guests of an organiser's organisation; null if one is not allowed. */
    private Set<JsonObject> addressees(JsonObject me, Set<String> ids) {
        Set<JsonObject> users = new LinkedHashSet<>();
        List<JsonObject> allowed = contacts(me);
        for (String id : ids) {
            if (id.equals(ALL_GUESTS) && str(me, "user_type").equals("organiser")) {
                users.addAll(organisationGuests(str(me, "organisation_id")));
                continue;
            }
            JsonObject user = store.find("users", "user_id", id);
            if (user == null || !allowed.contains(user)) return null;
            users.add(user);
        }
        return users;
    }

    // Recipent rows {user_id (number), first_name, last_name, user_name}: the mail picker shows
    // user_name, the notification picker first and last name.
    private JsonObject recipientsList(Map<String, String> params) {
        JsonObject me = user(params);
        if (me == null) {
            return Reply.refusal("Unknown user");
        }
        JsonArray rows = new JsonArray();
        if (str(me, "user_type").equals("organiser") && !organisationGuests(str(me, "organisation_id")).isEmpty()) {
            rows.add(recipient(Long.parseLong(ALL_GUESTS), "All", "guests", "All guests"));
        }
        for (JsonObject user : contacts(me)) {
            String userName = str(user, "user_name");
            rows.add(recipient(Long.parseLong(str(user, "user_id")), str(user, "first_name"), str(user, "last_name"),
                    userName.isEmpty() ? fullName(user) : userName));
        }
        if (rows.size() == 0) {
            return Reply.refusal("There is nobody in your organisations to write to yet");
        }
        return Reply.ok("Recipients", rows);
    }

    private static JsonObject recipient(long userId, String firstName, String lastName, String userName) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("first_name", firstName);
        row.addProperty("last_name", lastName);
        row.addProperty("user_name", userName);
        return row;
    }

    // NotificationRecepients rows {user_id, first_name, last_name, picture}.
    private JsonObject organisationGuests(Map<String, String> params) {
        String orgId = param(params, "org_id");
        if (store.find("organisations", "organisation_id", orgId) == null) {
            return Reply.refusal("Unknown organisation");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject guest : organisationGuests(orgId)) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", str(guest, "user_id"));
            row.addProperty("first_name", str(guest, "first_name"));
            row.addProperty("last_name", str(guest, "last_name"));
            row.addProperty("picture", str(guest, "picture"));
            rows.add(row);
        }
        return Reply.ok("Organisation guests", rows);
    }

    // ---- mail ----

    // One row per recipient, unread until that recipient opens it.
    private JsonObject composeEmail(Map<String, String> params) {
        JsonObject me = user(params);
        if (me == null) {
            return Reply.refusal("Unknown user");
        }
        String tag = param(params, "tag");
        if (!tag.equals("new") && !tag.equals("reply") && !tag.equals("forward")) {
            return Reply.refusal("Unknown mail type " + tag);
        }
        String subject = param(params, "subject");
        String body = param(params, "body");
        if (param(params, "to").isEmpty()) {
            return Reply.refusal("Recipient can not be empty");
        }
        if (subject.isEmpty()) {
            return Reply.refusal("Subject can not be empty");
        }
        if (body.isEmpty()) {
            return Reply.refusal("Body can not be empty");
        }
        String replyTo = param(params, "msg_id");
        if (tag.equals("reply")) {
            JsonObject original = store.find("mails", "id", replyTo);
            if (original == null || !(str(original, "recipient_id").equals(str(me, "user_id"))
                    || str(original, "creater_id").equals(str(me, "user_id")))) {
                return Reply.refusal("The mail you reply to was not found");
            }
        }
        Set<JsonObject> recipients = addressees(me, idList(param(params, "to")));
        if (recipients == null) {
            return Reply.refusal("You can only write to members of your organisations");
        }
        if (recipients.isEmpty()) {
            return Reply.refusal("Your organisation has no guests yet");
        }
        String createdAt = now();
        for (JsonObject recipient : recipients) {
            JsonObject mail = new JsonObject();
            mail.addProperty("id", Long.parseLong(store.nextId("mails", "id")));
            mail.addProperty("creater_id", Long.parseLong(str(me, "user_id")));
            mail.addProperty("recipient_id", Long.parseLong(str(recipient, "user_id")));
            mail.addProperty("sender_name", fullName(me));
            mail.addProperty("recipient_name", fullName(recipient));
            mail.addProperty("subject", subject);
            mail.addProperty("message", body);
            mail.addProperty("created_at", createdAt);
            mail.addProperty("is_read", "no");
            mail.addProperty("tag", tag);
            mail.addProperty("reply_to", tag.equals("reply") ? replyTo : "");
            store.table("mails").add(mail);
        }
        return Reply.ok(recipients.size() == 1 ? "Mail sent" : "Mail sent to " + recipients.size() + " recipients");
    }

    // tag "received": the mails to the user; "sent": the mails from the user. Newest first.
    private JsonObject mailListings(Map<String, String> params) {
        JsonObject me = user(params);
        if (me == null) {
            return Reply.refusal("Unknown user");
        }
        String tag = param(params, "tag");
        String field;
        if (tag.equals("received")) {
            field = "recipient_id";
        } else if (tag.equals("sent")) {
            field = "creater_id";
        } else {
            return Reply.refusal("Unknown mail list " + tag);
        }
        JsonArray mails = new JsonArray();
        JsonArray table = store.table("mails");
        for (int i = table.size() - 1; i >= 0; i--) {
            JsonObject mail = table.get(i).getAsJsonObject();
            if (str(mail, field).equals(str(me, "user_id"))) mails.add(mail.deepCopy());
        }
        return Reply.ok(tag.equals("received") ? "Received mails" : "Sent mails", mails);
    }

    // Only the sender and the recipient may open a mail; the recipient's opening marks it read.
    private JsonObject mailDetail(Map<String, String> params) {
        JsonObject me = user(params);
        JsonObject mail = store.find("mails", "id", param(params, "message_id"));
        if (me == null || mail == null) {
            return Reply.refusal("Mail not found");
        }
        String userId = str(me, "user_id");
        boolean recipient = str(mail, "recipient_id").equals(userId);
        if (!recipient && !str(mail, "creater_id").equals(userId)) {
            return Reply.refusal("Mail not found");
        }
        if (recipient) mail.addProperty("is_read", "yes");
        return Reply.ok("Mail", mail.deepCopy());
    }

    // ---- notifications ----

    private JsonObject notificationTypes(Map<String, String> params) {
        return Reply.ok("Notification types", store.table("notification_types").deepCopy());
    }

    // notification_id present = edit of the caller's own notification (title, subject, description,
    // category and a new picture; the recipients stay, as the app does not let them change, and get
    // it again unread).
    private JsonObject createNotification(Map<String, String> params) {
        JsonObject me = organiser(params);
        if (me == null) {
            return Reply.refusal("Only organisers can send notifications");
        }
        String title = param(params, "notification_name");
        String description = param(params, "notification_description");
        if (title.isEmpty()) {
            return Reply.refusal("Please enter notification title");
        }
        String notificationId = param(params, "notification_id");
        boolean edit = params.containsKey("notification_id");
        JsonObject notification = null;
        Set<JsonObject> recipients = null;
        if (edit) {
            notification = store.find("notifications", "notification_id", notificationId);
            if (notification == null || !str(notification, "user_id").equals(str(me, "user_id"))) {
                return Reply.refusal("You can only edit notifications you have sent");
            }
        } else {
            Set<String> ids = idList(param(params, "guest_id"));
            // no recipients (the first category hides their row): all the organiser's guests
            if (ids.isEmpty()) ids.add(ALL_GUESTS);
            recipients = addressees(me, ids);
            if (recipients == null) {
                return Reply.refusal("You can only notify members of your organisation");
            }
            if (recipients.isEmpty()) {
                return Reply.refusal("Your organisation has no guests yet");
            }
            notification = new JsonObject();
            notification.addProperty("notification_id", store.nextId("notifications", "notification_id"));
            notification.addProperty("user_id", str(me, "user_id"));
            JsonArray chosen = new JsonArray();
            for (String id : ids) chosen.add(id);
            notification.add("notification_users", chosen);
            JsonArray delivered = new JsonArray();
            for (JsonObject recipient : recipients) delivered.add(str(recipient, "user_id"));
            notification.add("delivered_to", delivered);
            notification.addProperty("notification_picture", "");
        }
        if (description.isEmpty()) {
            return Reply.refusal("Please briefly describe your notification");
        }
        notification.addProperty("notification_name", title);
        notification.addProperty("notification_description", description);
        notification.addProperty("notification_subject", param(params, "notification_subject"));
        String typeId = param(params, "notification_type_id");
        if (!typeId.isEmpty()) notification.addProperty("notification_type_id", typeId);
        String picture = store.picture(params.get("notification_picture"),
                "notification_" + str(notification, "notification_id") + ".jpg");
        if (!picture.isEmpty()) notification.addProperty("notification_picture", picture);
        notification.addProperty("firing_date_time", now());
        notification.add("read_by", new JsonArray());
        if (edit) {
            return Reply.ok("Notification updated");
        }
        store.table("notifications").add(notification);
        return Reply.ok(recipients.size() == 1 ? "Notification sent"
                : "Notification sent to " + recipients.size() + " recipients");
    }

    // tag "received": the notifications delivered to the user and not deleted by the user, with
    // notification_read_status "no" the first time they are listed, "yes" (read) afterwards; "sent":
    // the user's own. The list key is "all_notifications". Newest first.
    private JsonObject notificationList(Map<String, String> params) {
        JsonObject me = user(params);
        if (me == null) {
            return Reply.refusal("Unknown user");
        }
        String tag = param(params, "tag");
        if (!tag.equals("received") && !tag.equals("sent")) {
            return Reply.refusal("Unknown notification list " + tag);
        }
        String userId = str(me, "user_id");
        JsonArray list = new JsonArray();
        JsonArray table = store.table("notifications");
        for (int i = table.size() - 1; i >= 0; i--) {
            JsonObject notification = table.get(i).getAsJsonObject();
            boolean mine = str(notification, "user_id").equals(userId);
            String readStatus = "yes";
            if (tag.equals("sent")) {
                if (!mine) continue;
            } else {
                if (!contains(array(notification, "delivered_to"), userId)
                        || contains(array(notification, "deleted_by"), userId)) continue;
                JsonArray readBy = array(notification, "read_by");
                if (!contains(readBy, userId)) {
                    readStatus = "no";
                    readBy.add(userId);
                }
            }
            JsonObject row = notification.deepCopy();
            row.remove("delivered_to");
            row.remove("read_by");
            row.remove("deleted_by");
            row.addProperty("is_my_created", mine ? "yes" : "no");
            row.addProperty("notification_read_status", readStatus);
            list.add(row);
        }
        JsonObject reply = Reply.ok(tag.equals("received") ? "Received notifications" : "Sent notifications");
        reply.add("all_notifications", list);
        return reply;
    }

    // The sender's delete removes the notification for everyone; a recipient's only from the
    // recipient's own list.
    private JsonObject deleteNotification(Map<String, String> params) {
        JsonObject me = user(params);
        JsonObject notification = store.find("notifications", "notification_id", param(params, "notification_id"));
        if (me == null || notification == null) {
            return Reply.refusal("Notification not found");
        }
        String userId = str(me, "user_id");
        if (str(notification, "user_id").equals(userId)) {
            for (Iterator<JsonElement> rows = store.table("notifications").iterator(); rows.hasNext(); ) {
                if (rows.next() == notification) rows.remove();
            }
            return Reply.ok("Notification deleted");
        }
        JsonArray deletedBy = array(notification, "deleted_by");
        if (!contains(array(notification, "delivered_to"), userId) || contains(deletedBy, userId)) {
            return Reply.refusal("Notification not found");
        }
        deletedBy.add(userId);
        return Reply.ok("Notification deleted");
    }

    // ---- profile ----

    // The fields EditProfileFragment sends. The user name and the primary organisation cannot be
    // changed; an empty picture or a missing address keeps the stored one; a guest's secondary
    // organisations are replaced when sent. The reply is the user as login gives it.
    private JsonObject updateProfile(Map<String, String> params, String userType) {
        JsonObject user = user(params);
        if (user == null || !str(user, "user_type").equals(userType)) {
            return Reply.refusal("Unknown " + userType);
        }
        String firstName = param(params, "first_name");
        String email = param(params, "email");
        if (firstName.isEmpty()) {
            return Reply.refusal("Please enter your First name");
        }
        if (!EMAIL.matcher(email).matches()) {
            return Reply.refusal("Please enter a valid Email address");
        }
        for (JsonElement element : store.table("users")) {
            JsonObject other = element.getAsJsonObject();
            if (other != user && str(other, "email").equalsIgnoreCase(email)) {
                return Reply.refusal("The email " + email + " is already registered");
            }
        }
        String visibility = param(params, "visibility_status");
        if (!visibility.isEmpty() && !visibility.equals("private") && !visibility.equals("public")) {
            return Reply.refusal("Unknown visibility " + visibility);
        }
        user.addProperty("first_name", firstName);
        user.addProperty("last_name", param(params, "last_name"));
        user.addProperty("email", email);
        user.addProperty("profession", param(params, "profession"));
        user.addProperty("phone", param(params, "phone"));
        if (params.containsKey("address")) user.addProperty("address", param(params, "address"));
        String picture = store.picture(params.get("picture"), "user_" + str(user, "user_id") + ".jpg");
        if (!picture.isEmpty()) user.addProperty("picture", picture);
        if (!visibility.isEmpty()) user.addProperty("profile_visibility_status", visibility);
        if (userType.equals("guest") && params.containsKey("seconday_organisations")) {
            JsonArray secondary = new JsonArray();
            for (String id : idList(param(params, "seconday_organisations"))) {
                if (!id.equals(str(user, "organisation_id")) && store.find("organisations", "organisation_id", id) != null) {
                    secondary.add(id);
                }
            }
            user.add("seconday_organisations", secondary);
        }
        if (params.containsKey("device_type")) user.addProperty("device_type", param(params, "device_type"));
        if (params.containsKey("device_token")) user.addProperty("device_token", param(params, "device_token"));
        return Reply.ok("Profile updated", AccountEndpoints.userReply(store, user));
    }
}
