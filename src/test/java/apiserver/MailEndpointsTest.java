/*
 * Tests the mail, notification and profile-update endpoints over loopback HTTP, starting from the
 * seed plus two extra guests written into the users table before each test. Small helpers build
 * forms from a fixed base of fields, with overrides appended through the inherited fields helper.
 * Listing helpers also assert that the reply succeeds, so a test can chain them. Several
 * assertions depend on the order of steps: reading a list or a mail can flip its read state, so
 * the same call made twice is expected to give different answers.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Mail, notifications and profile updates through real HTTP on loopback, from the seed (organiser 1
 * of organisation 1; guest 2 of organisation 2 with 1 and 3 as secondary ones) plus two guests
 * written here: 3 in organisation 1 and 4 in organisation 4 (shares nothing with the organiser).
 */
public class MailEndpointsTest extends ServerTestBase {

    /**
     * Guest 3 shares organisation 1 with the organiser and guest 4 shares none with the others,
     * which gives the recipient rules one member and one outsider to work with.
     */
    @Before
    public void addGuests() {
        addGuest("3", "Ada", "Lovelace", "ada", "1");
        addGuest("4", "Tom", "Reed", "tom", "4");
    }

    /**
     * Writes a complete guest row with public visibility, no secondary organisations and an
     * approved registration, so the guest is only excluded by organisation membership.
     */
    private void addGuest(String id, String first, String last, String userName, String org) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("user_type", "guest");
        user.addProperty("email", userName + "@mail.example");
        user.addProperty("user_name", userName);
        user.addProperty("first_name", first);
        user.addProperty("last_name", last);
        user.addProperty("picture", "");
        user.addProperty("organisation_id", org);
        user.addProperty("profile_visibility_status", "public");
        // The misspelled key is kept as it stands because the server reads and writes it under
        // this name.
        user.add("seconday_organisations", new JsonArray());
        user.addProperty("user_registration_status", "approved");
        server.store().table("users").add(user);
    }

    /**
     * Reads a field as a string, so numeric fields come back in their string form.
     */
    private static String s(JsonElement row, String field) {
        return row.getAsJsonObject().get(field).getAsString();
    }

    // ---- mail ----

    private JsonObject mail(String from, String tag, String to, String... more) throws IOException {
        // These are the default compose fields; extra pairs are appended after them, and because a
        // form keeps a field's last value, a later pair overrides one of these.
        String[] base = {"user_id", from, "tag", tag, "to", to, "subject", "Parking", "body", "Use the north gate"};
        return post("compose_email", fields(base, more));
    }

    /**
     * Asserting success here means a refused listing fails the test on the spot instead of giving
     * an empty array.
     */
    private JsonArray mails(String userId, String tag) throws IOException {
        JsonObject reply = post("get_mail_listings", "user_id", userId, "tag", tag);
        assertTrue(ok(reply));
        return reply.getAsJsonArray("response");
    }

    @Test
    public void recipientsAreTheMembersOfTheUsersOrganisationsAndAllGuestsForAnOrganiser() throws IOException {
        // The organiser gets a synthetic "All guests" entry with id -1 first, then guest 2 (a
        // secondary member of organisation 1) and guest 3; guest 4 is missing.
        JsonArray organiser = post("get_recipients_list", "user_id", "1").getAsJsonArray("response");
        assertEquals(3, organiser.size());
        assertEquals(-1, organiser.get(0).getAsJsonObject().get("user_id").getAsInt());
        assertEquals("All guests", s(organiser.get(0), "user_name"));
        assertEquals("sam.patel", s(organiser.get(1), "user_name"));
        assertEquals(3, organiser.get(2).getAsJsonObject().get("user_id").getAsInt());

        // The guest sees two recipients, the organiser first.
        JsonArray guest = post("get_recipients_list", "user_id", "2").getAsJsonArray("response");
        assertEquals(2, guest.size());
        assertEquals("Olivia", s(guest.get(0), "first_name"));

        // Guest 4 shares no organisation with anyone, so the request is refused; user 99 does not
        // exist.
        assertFalse(ok(post("get_recipients_list", "user_id", "4")));
        assertFalse(ok(post("get_recipients_list", "user_id", "99")));
    }

    @Test
    public void aNewMailReachesTheRecipientUnreadUntilTheRecipientOpensIt() throws IOException {
        assertTrue(ok(mail("1", "new", "2")));
        JsonArray sent = mails("1", "sent");
        assertEquals(1, sent.size());
        assertEquals("Sam Patel", s(sent.get(0), "recipient_name"));
        // Only the addressee receives the mail.
        assertEquals(0, mails("3", "received").size());

        JsonObject received = mails("2", "received").get(0).getAsJsonObject();
        assertEquals("Olivia Grant", s(received, "sender_name"));
        assertEquals("no", s(received, "is_read"));
        // The sender id is checked as a number.
        assertEquals(1, received.get("creater_id").getAsInt());
        // created_at contains a space, presumably between its date and time.
        assertTrue(s(received, "created_at").contains(" "));
        String id = s(received, "id");

        // When the sender opens the mail, the body is shown but the mail stays unread for the
        // recipient.
        JsonObject bySender = post("get_mail_detail", "user_id", "1", "recipient_id", "2", "message_id", id);
        assertEquals("Use the north gate", s(bySender.get("response"), "message"));
        assertEquals("no", s(mails("2", "received").get(0), "is_read"));

        // A user who is neither sender nor recipient is refused; only the recipient's own open
        // marks the mail read.
        assertFalse(ok(post("get_mail_detail", "user_id", "3", "recipient_id", "2", "message_id", id)));
        assertTrue(ok(post("get_mail_detail", "user_id", "2", "recipient_id", "2", "message_id", id)));
        assertEquals("yes", s(mails("2", "received").get(0), "is_read"));
    }

    @Test
    public void replyAndForwardAreNewMailsAndAllGuestsReachesEveryGuestOfTheOrganisation() throws IOException {
        mail("1", "new", "2");
        String id = s(mails("2", "received").get(0), "id");
        // A reply names the original through msg_id; guest 3 was not part of that mail, so their
        // reply is refused.
        assertTrue(ok(mail("2", "reply", "1", "msg_id", id)));
        assertFalse(ok(mail("3", "reply", "1", "msg_id", id)));
        JsonObject reply = mails("1", "received").get(0).getAsJsonObject();
        assertEquals("Sam Patel", s(reply, "sender_name"));
        // The stored reply row keeps the original mail's id in reply_to.
        assertEquals(id, server.store().find("mails", "id", s(reply, "id")).get("reply_to").getAsString());

        // A forward is sent as a new mail to guest 3.
        assertTrue(ok(mail("2", "forward", "3")));
        assertEquals(1, mails("3", "received").size());

        // Id -1 reaches guests 2 and 3, each now holding two mails, but never guest 4 of another
        // organisation.
        assertTrue(ok(mail("1", "new", "-1")));
        assertEquals(2, mails("2", "received").size());
        assertEquals(2, mails("3", "received").size());
        assertEquals(0, mails("4", "received").size());
    }

    @Test
    public void mailsToOutsidersOrWithoutBodyOrSubjectAreRefused() throws IOException {
        // Refused in turn: an outsider, a guest using -1, an empty recipient, a blank body, an
        // empty subject, and an unknown listing tag.
        assertFalse(ok(mail("1", "new", "4")));
        assertFalse(ok(mail("2", "new", "-1")));
        assertFalse(ok(mail("1", "new", "")));
        assertFalse(ok(post("compose_email", "user_id", "1", "tag", "new", "to", "2", "subject", "Hi", "body", " ")));
        assertFalse(ok(post("compose_email", "user_id", "1", "tag", "new", "to", "2", "subject", "", "body", "Hi")));
        assertFalse(ok(post("get_mail_listings", "user_id", "1", "tag", "drafts")));
        // Refused mails leave no rows.
        assertEquals(0, server.store().table("mails").size());
    }

    // ---- notifications ----

    private JsonObject notification(String... overrides) throws IOException {
        // By default organiser 1 notifies guest 2 without a picture.
        String[] base = {"user_id", "1", "notification_name", "Venue change",
                "notification_description", "We meet in hall B", "notification_picture", "", "guest_id", "2"};
        return post("create_notification", fields(base, overrides));
    }

    /**
     * Notifications come back under all_notifications, not response.
     */
    private JsonArray notifications(String userId, String tag) throws IOException {
        JsonObject reply = post("get_notification_list", "user_id", userId, "tag", tag);
        assertTrue(ok(reply));
        return reply.getAsJsonArray("all_notifications");
    }

    @Test
    public void typesComeFromTheSeedAndOrganisationGuestsAreItsMembers() throws IOException {
        // The notification types come from the seed, with General first.
        JsonArray types = post("get_notification_types", "user_id", "1").getAsJsonArray("response");
        assertEquals("General", s(types.get(0), "notification_type_name"));
        JsonArray guests = post("get_organisation_guests_list", "org_id", "1").getAsJsonArray("response");
        // Organisation 1 has two guest members, guest 2 and guest 3, listed with guest 2 first; an
        // unknown organisation is refused.
        assertEquals(2, guests.size());
        assertEquals("Patel", s(guests.get(0), "last_name"));
        assertFalse(ok(post("get_organisation_guests_list", "org_id", "77")));
    }

    @Test
    public void recipientsReceiveANotificationUnreadOnceAndTheSenderSeesItAsSent() throws IOException {
        // The picture is sent as MIME Base64 text, which the server stores as a file.
        String picture = Base64.getMimeEncoder().encodeToString(new byte[]{1, 2, 3});
        assertTrue(ok(notification("notification_picture", picture)));

        JsonObject sent = notifications("1", "sent").get(0).getAsJsonObject();
        assertEquals("yes", s(sent, "is_my_created"));
        assertEquals("2", sent.getAsJsonArray("notification_users").get(0).getAsString());
        // The sender's view lists the recipient ids but no read_by field, and the stored picture
        // can be found by the name the reply gives.
        assertFalse(sent.has("read_by"));
        assertTrue(server.store().file(s(sent, "notification_picture")) != null);
        // A sender does not receive their own notification.
        assertEquals(0, notifications("1", "received").size());

        JsonObject received = notifications("2", "received").get(0).getAsJsonObject();
        assertEquals("no", s(received, "is_my_created"));
        assertEquals("Venue change", s(received, "notification_name"));
        // The first listing reports it unread and marks it read, so the same listing at once
        // reports yes.
        assertEquals("no", s(received, "notification_read_status"));
        assertEquals("yes", s(notifications("2", "received").get(0), "notification_read_status"));
        assertEquals(0, notifications("3", "received").size());

        // Id -1 reaches the organisation's guests 2 and 3 but not guest 4.
        assertTrue(ok(notification("guest_id", "-1")));
        assertEquals(2, notifications("2", "received").size());
        assertEquals(1, notifications("3", "received").size());
        assertEquals(0, notifications("4", "received").size());
        // no recipients chosen (the first category): all guests too
        assertTrue(ok(notification("guest_id", "")));
        assertEquals(3, notifications("2", "received").size());
        assertEquals(2, notifications("3", "received").size());
    }

    @Test
    public void aNotificationWithoutTitleOrDescriptionToAStrangerOrFromAGuestIsRefused() throws IOException {
        // Refused: a blank title, an empty description, a recipient outside the organisation, and
        // a guest sender.
        assertFalse(ok(notification("notification_name", " ")));
        assertFalse(ok(notification("notification_description", "")));
        assertFalse(ok(notification("guest_id", "4")));
        assertFalse(ok(notification("user_id", "2", "guest_id", "1")));
        // Refused notifications leave no rows.
        assertEquals(0, server.store().table("notifications").size());
    }

    @Test
    public void anEditChangesTheTextKeepsTheRecipientsAndIsUnreadAgain() throws IOException {
        notification();
        String id = s(notifications("2", "received").get(0), "notification_id");
        // Only the sender can edit; guest 2's attempt is refused.
        assertFalse(ok(notification("user_id", "2", "notification_id", id)));
        // Sending an existing notification_id edits that row in place, so the table still holds
        // one notification.
        assertTrue(ok(notification("notification_id", id, "notification_name", "Hall C", "guest_id", "3")));
        assertEquals(1, server.store().table("notifications").size());

        JsonObject received = notifications("2", "received").get(0).getAsJsonObject();
        assertEquals("Hall C", s(received, "notification_name"));
        // The edit makes it unread again for guest 2, and the guest_id sent with the edit is
        // ignored, so guest 3 gets nothing.
        assertEquals("no", s(received, "notification_read_status"));
        assertEquals(0, notifications("3", "received").size());
    }

    @Test
    public void aRecipientsDeleteHidesItForThemTheSendersDeleteRemovesIt() throws IOException {
        // The guest_id field accepts a comma-separated list of recipients.
        notification("guest_id", "2,3");
        String id = s(notifications("1", "sent").get(0), "notification_id");
        // Guest 4 was never a recipient, so their delete is refused.
        assertFalse(ok(post("delete_notification", "user_id", "4", "notification_id", id)));
        // A recipient's delete only hides it from that recipient; guest 3 still sees it.
        assertTrue(ok(post("delete_notification", "user_id", "2", "notification_id", id)));
        assertEquals(0, notifications("2", "received").size());
        assertEquals(1, notifications("3", "received").size());

        // The sender's delete removes it for everyone, and a second delete fails because it is
        // gone.
        assertTrue(ok(post("delete_notification", "user_id", "1", "notification_id", id)));
        assertEquals(0, notifications("1", "sent").size());
        assertEquals(0, notifications("3", "received").size());
        assertFalse(ok(post("delete_notification", "user_id", "1", "notification_id", id)));
    }

    // ---- profile ----

    private JsonObject profile(String endpoint, String... overrides) throws IOException {
        // A full update form for guest 2; overrides are appended and win because the form keeps a
        // field's last value.
        String[] base = {"user_id", "2", "first_name", "Samuel", "user_name", "sam.patel", "last_name", "Patel",
                "email", "sam@mail.example", "organisation_id", "2", "profession", "Surveyor", "phone", "0161 000",
                "device_type", "Android", "device_token", "tok", "picture", "", "visibility_status", "private"};
        // Joins base and overrides the same way fields in the base class does.
        String[] fields = new String[base.length + overrides.length];
        System.arraycopy(base, 0, fields, 0, base.length);
        System.arraycopy(overrides, 0, fields, base.length, overrides.length);
        return post(endpoint, fields);
    }

    @Test
    public void aGuestsUpdateIsStoredAndRepliedAsLoginGivesTheUser() throws IOException {
        // Of the comma-separated pieces (an empty one, 3, the guest's own primary 2, and 9), only
        // one organisation comes back as secondary.
        JsonObject reply = profile("guest_update_profile", "seconday_organisations", ",3,2,9", "address", "1 Road");
        assertTrue(ok(reply));
        // The reply's user row has the same shape as the one login returns, without the password.
        JsonObject user = reply.getAsJsonObject("response");
        assertEquals("Samuel", s(user, "first_name"));
        assertEquals("private", s(user, "profile_visibility_status"));
        assertEquals("1 Road", s(user, "address"));
        assertFalse(user.has("password"));
        JsonArray secondary = user.getAsJsonArray("seconday_organisations");
        assertEquals(1, secondary.size());
        assertEquals("Greenway Teachers Network", s(secondary.get(0), "organisation_name"));

        // Logging in with the new email and the seeded password proves the update changed the
        // email and left the password alone.
        assertTrue(ok(post("login", "email", "sam@mail.example", "password", "guest123")));
        // The stored row changed, not only the reply.
        assertEquals("Surveyor", s(server.store().find("users", "user_id", "2"), "profession"));
    }

    @Test
    public void anOrganisersUpdateKeepsUserNameAndOrganisation() throws IOException {
        String picture = Base64.getMimeEncoder().encodeToString(new byte[]{7, 7});
        // The user_name and organisation_id sent here are ignored, while the email, picture and
        // visibility are applied.
        JsonObject reply = profile("update_organiser_profile", "user_id", "1", "email", "olivia@mail.example",
                "user_name", "someone.else", "organisation_id", "3", "picture", picture, "visibility_status", "public");
        assertTrue(ok(reply));
        JsonObject user = reply.getAsJsonObject("response");
        assertEquals("olivia.grant", s(user, "user_name"));
        assertEquals("1", s(user, "organisation_id"));
        assertNotEquals("", s(user, "picture"));
        // No address was sent, so the stored one is kept.
        assertEquals("12 Harbour Street, Leeds", s(user, "address"));
    }

    @Test
    public void emptyFirstNameMalformedOrTakenEmailAndTheWrongEndpointAreRefused() throws IOException {
        // Refused: an empty first name, an email without a dot in its domain, another user's
        // email, and a guest using the organiser endpoint.
        assertFalse(ok(profile("guest_update_profile", "first_name", "")));
        assertFalse(ok(profile("guest_update_profile", "email", "sam@mail")));
        assertFalse(ok(profile("guest_update_profile", "email", "organiser@attendo.example")));
        assertFalse(ok(profile("update_organiser_profile")));
        // None of the refused updates changed the stored first name.
        assertEquals("Sam", s(server.store().find("users", "user_id", "2"), "first_name"));
    }
}
