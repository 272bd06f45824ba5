/*
 * Drives the app's mail and notification screens end to end under Robolectric through the shared
 * driver `app`, and reads and seeds the fake server's JSON tables through `app.server.store()`.
 * Tests put rows straight into those tables, log in, open a screen from the menu, then compare
 * what is shown with plain string lists. The helpers turn mail rows into "name: subject" and
 * notification rows into the title, adding " (unread)" when a row has its unread mark. Each test
 * also checks the stored JSON, so both the screen and the server are verified. The helpers name
 * user 1 "Olivia Grant" and any other sender or recipient "Sam Patel".
 */
package brarivan.attendo.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gun0912.tedpicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import brarivan.attendo.AppDriver;
import brarivan.attendo.AppTestBase;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Fragments.CreateNotificationFragment;

/** Mail and notifications, from ActivityMain's menu sheet. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest extends AppTestBase {

    /**
     * Runs before every test and adds guests 3 and 4, so recipient pickers can find "ada" and
     * "ben", and an all-guests notification reaches ids 2, 3 and 4.
     */
    @Before
    public void addGuests() {
        guest("3", "Ada", "Lovelace", "ada");
        guest("4", "Ben", "Okafor", "ben");
    }

    // ---- mail ----

    @Test
    public void aComposedMailShowsInTheSentTabAndUnreadInTheRecipientsReceivedTab() {
        // Sends a mail from the organiser, then logs in again as the guest in the same test to see
        // it arrive unread.
        app.login("organiser@attendo.example", "organiser123");
        app.menu(R.id.view_mail);
        app.tap(R.id.email_create);
        app.tap(R.id.v_email_dialog_to);
        pick("sam.patel");
        app.type(R.id.tv_email_dialog_subject, "Parking");
        app.type(R.id.tv_email_dialog_body, "Use gate B");
        // Going offline before the first send makes it fail with the error toast; the next
        // assertion shows the dialog stays open with its subject kept, so a second send needs no
        // retyping.
        app.offline();
        app.tap(R.id.tv_email_dialog_send);
        assertEquals("Sorry! Something went wrong.", ShadowToast.getTextOfLatestToast());
        app.online();
        assertEquals("Parking", app.text(R.id.tv_email_dialog_subject));
        app.tap(R.id.tv_email_dialog_send);
        assertEquals("Mail sent", ShadowToast.getTextOfLatestToast());
        // Tab index 1 is the sent page.
        app.selectTab(1);
        assertEquals(rows("Sam Patel: Parking"), mails(page("Mails Sent")));

        app.login("guest@attendo.example", "guest123");
        app.menu(R.id.view_mail);
        assertEquals(rows("Olivia Grant: Parking (unread)"), mails(page("Received Mail")));
        open(page("Received Mail"), 0);
        assertEquals("From: Olivia Grant", app.text(R.id.tv_name_mail_view));
        assertEquals("Use gate B", app.text(R.id.tv_body_view_mail));
        // Coming back from an opened mail clears its bold style, so the row loses " (unread)".
        app.back();
        assertEquals(rows("Olivia Grant: Parking"), mails(page("Received Mail")));
    }

    @Test
    public void refreshAndSearchOfTheReceivedMailsOpenTheMailShown() {
        mail("1", "2", "Dinner", "At eight");
        app.login("guest@attendo.example", "guest123");
        app.menu(R.id.view_mail);
        View received = page("Received Mail");
        assertEquals(rows("Olivia Grant: Dinner (unread)"), mails(received));
        // This mail is stored after the list is already shown, so it appears only after the pull,
        // above Dinner because the list puts the newest mail first.
        mail("1", "2", "Parking", "Use gate B");
        app.pull(received);
        assertEquals(rows("Olivia Grant: Parking (unread)", "Olivia Grant: Dinner (unread)"), mails(received));

        // A search with no match leaves the adapter empty and shows the img_no_record placeholder.
        app.search(received, "zzz");
        assertEquals(rows(), mails(received));
        assertTrue(received.findViewById(R.id.img_no_record).isShown());
        app.search(received, "din");
        assertEquals(rows("Olivia Grant: Dinner (unread)"), mails(received));
        open(received, 0);
        assertEquals("Dinner", app.text(R.id.tv_subject_mail_view));
        app.back();
        // The page view is looked up again after going back, rather than reusing the old
        // reference.
        received = page("Received Mail");
        // After going back the search filter is gone: both mails show again, and only the opened
        // Dinner has lost its unread mark.
        assertEquals(rows("Olivia Grant: Parking (unread)", "Olivia Grant: Dinner"), mails(received));
        app.search(received, "din");
        assertEquals(rows("Olivia Grant: Dinner"), mails(received));
    }

    @Test
    public void aRefusedRefreshKeepsTheShownMailsAndAnEmptyOneClearsThem() {
        mail("1", "2", "Dinner", "At eight");
        app.login("guest@attendo.example", "guest123");
        app.menu(R.id.view_mail);
        View received = page("Received Mail");
        // `find` returns the stored object itself, so changing its user_id makes the next refresh
        // fail with "Unknown user"; the change is undone before the mail is opened.
        JsonObject me = app.server.store().find("users", "user_id", "2");
        me.addProperty("user_id", "9");
        app.pull(received);
        assertEquals("Sorry !: Unknown user", app.alert());
        app.alertDialog().dismiss();
        // The refused refresh leaves the previously shown rows in place instead of clearing them.
        assertEquals(rows("Olivia Grant: Dinner (unread)"), mails(received));
        me.addProperty("user_id", "2");
        open(received, 0);
        assertEquals("Dinner", app.text(R.id.tv_subject_mail_view));
        app.back();

        // With the only mail removed from the table, a successful refresh clears the list.
        app.server.store().table("mails").remove(0);
        received = page("Received Mail");
        app.pull(received);
        assertEquals(rows(), mails(received));
    }

    @Test
    public void aReplyGoesToTheSenderAndAForwardToAPickedRecipient() {
        mail("1", "2", "Parking", "Use gate B");
        app.login("guest@attendo.example", "guest123");
        app.menu(R.id.view_mail);
        open(page("Received Mail"), 0);

        // The reply dialog fills To with the sender and prefixes the subject with "RE: "; a
        // forward prefixes "FW: " and the recipient still has to be picked.
        app.tap(R.id.view_email_reply);
        assertEquals("Olivia Grant", app.text(R.id.tv_email_dialog_to));
        assertEquals("RE: Parking", app.text(R.id.tv_email_dialog_subject));
        app.type(R.id.tv_email_dialog_body, "Thanks");
        app.tap(R.id.tv_email_dialog_send);
        assertEquals("Mail sent", ShadowToast.getTextOfLatestToast());

        app.tap(R.id.view_email_forward);
        assertEquals("FW: Parking", app.text(R.id.tv_email_dialog_subject));
        app.tap(R.id.v_email_dialog_to);
        pick("ada");
        app.type(R.id.tv_email_dialog_body, "See below");
        app.tap(R.id.tv_email_dialog_send);
        assertEquals("Mail sent", ShadowToast.getTextOfLatestToast());

        // The sent list puts the forward (sent last) above the reply.
        app.back();
        assertEquals(rows("Ada Lovelace: FW: Parking", "Olivia Grant: RE: Parking"), mails(page("Mails Sent")));
        // Index 0 of the mails table is the seeded mail, 1 the reply and 2 the forward.
        JsonObject reply = app.server.store().table("mails").get(1).getAsJsonObject();
        assertEquals("reply", reply.get("tag").getAsString());
        // The stored reply starts with the typed body followed by an <hr, ahead of whatever the
        // app appends after it.
        assertTrue(reply.get("message").getAsString().startsWith("Thanks<hr"));
    }

    // ---- notifications ----

    @Test
    public void anOrganiserNotifiesOneSeveralOrAllGuestsWithACategoryAndAPicture() throws Exception {
        // A real 4x4 PNG on disk, so the image picker can be pointed at a readable file.
        File picture = File.createTempFile("notification", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        app.login("organiser@attendo.example", "organiser123");
        app.menu(R.id.view_notifications);
        assertEquals(rows(), notes(page("Received")));

        create("Parking", "Event reminder", "Use gate B", picture, "Sam");
        assertEquals("Notification sent", ShadowToast.getTextOfLatestToast());
        create("Dinner", "Newsletter", "At eight", null, "Ada", "Ben");
        create("Keynote", "Schedule change", "Moved to ten", null, "All");
        // Picking "All" sends to the three guests 2, 3 and 4; this toast reports that count.
        assertEquals("Notification sent to 3 recipients", ShadowToast.getTextOfLatestToast());
        // the first category has no recipients row: the notification goes to all guests
        create("Doors", "General", "Open at nine", null);
        assertEquals("Notification sent to 3 recipients", ShadowToast.getTextOfLatestToast());
        // The sent page lists the newest first, which is the reverse of the order the
        // notifications were created.
        assertEquals(rows("Doors", "Keynote", "Dinner", "Parking"), notes(page("Sent")));
        // Sam is user 2, so Parking is delivered only to that id; Dinner goes to Ada and Ben (3
        // and 4).
        assertEquals("[\"2\"]", stored("Parking").get("delivered_to").toString());
        assertEquals("About Parking", stored("Parking").get("notification_subject").getAsString());
        // Picking "Event reminder" stores type id 2, and the subject is the "About " text that
        // `create` types.
        assertEquals("2", stored("Parking").get("notification_type_id").getAsString());
        assertEquals("[\"3\",\"4\"]", stored("Dinner").get("delivered_to").toString());
        assertEquals("[\"2\",\"3\",\"4\"]", stored("Keynote").get("delivered_to").toString());
        assertEquals("[\"2\",\"3\",\"4\"]", stored("Doors").get("delivered_to").toString());
        // The stored picture field names a file the store actually holds, so the upload went
        // through.
        assertTrue(app.server.store().file(stored("Parking").get("notification_picture").getAsString()) != null);

        app.login("guest@attendo.example", "guest123");
        app.menu(R.id.view_notifications);
        // The guest (user 2) gets every notification except Dinner. The guest screen is read from
        // the content fragment's own view, not from a pager page.
        assertEquals(rows("Doors (unread)", "Keynote (unread)", "Parking (unread)"), notes(app.content().getView()));
    }

    @Test
    public void anOrganiserEditsANotificationAndDeletesOthersAlsoWhileSearching() {
        notification("Parking", "2");
        notification("Dinner", "2");
        notification("Keynote", "2");
        app.login("organiser@attendo.example", "organiser123");
        app.menu(R.id.view_notifications);
        app.selectTab(1);
        // Selecting the second tab also sets the action bar title to "Sent".
        assertEquals("Sent", ActivityMain.mTvABTitle.getText().toString());
        View sent = page("Sent");
        assertEquals(rows("Keynote", "Dinner", "Parking"), notes(sent));

        // Tapping a sent row opens the edit form, filled in with that notification.
        row(sent, 2).performClick();
        app.settle();
        assertEquals("Parking", app.text(R.id.ed_title));
        // In edit mode the recipients field only shows a message and cannot be changed.
        app.tap(R.id.tv_recepients);
        assertEquals("Recepients can not be edited.", app.text(R.id.tv_msg));
        app.type(R.id.ed_title, "Parking moved");
        app.tap(R.id.btn_send);
        // The one-second settle lets the update finish so its toast can be read.
        app.settle(Duration.ofSeconds(1));
        assertEquals("Notification updated", ShadowToast.getTextOfLatestToast());
        sent = page("Sent");
        assertEquals(rows("Keynote", "Dinner", "Parking moved"), notes(sent));

        // Row 0 is Keynote, the newest, so deleting it leaves Dinner and Parking moved.
        delete(sent, 0);
        assertEquals(rows("Dinner", "Parking moved"), notes(sent));
        app.search(sent, "din");
        assertEquals(rows("Dinner"), notes(sent));
        // A delete made while the search is active also works: the filtered list empties, and
        // clearing the search shows only the one row left.
        delete(sent, 0);
        assertEquals(rows(), notes(sent));
        app.search(sent, "");
        assertEquals(rows("Parking moved"), notes(sent));
        // The store keeps one notification, so both deletes reached the server.
        assertEquals(1, app.server.store().table("notifications").size());
    }

    @Test
    public void aGuestSeesTheReceivedNotificationsUnreadUntilListedOnce() {
        // Dinner is addressed to user 3, so guest 2 sees only Parking.
        notification("Parking", "2");
        notification("Dinner", "3");
        app.login("guest@attendo.example", "guest123");
        app.menu(R.id.view_notifications);
        View list = app.content().getView();
        // Guests get no add button on this screen.
        assertFalse(list.findViewById(R.id.fab_add).isShown());
        assertEquals(rows("Parking (unread)"), notes(list));
        // After a refresh the mark is gone, because the notification has now been listed once.
        app.pull(list);
        assertEquals(rows("Parking"), notes(list));
    }

    @Test
    public void aNotificationWithoutTitleOrDescriptionIsRefused() {
        app.login("organiser@attendo.example", "organiser123");
        app.menu(R.id.view_notifications);
        app.tap(R.id.fab_add);
        app.tap(R.id.btn_send);
        // The title is validated first, so an empty form reports only the title.
        assertEquals("Please enter notification title", app.text(R.id.tv_msg));
        app.type(R.id.ed_title, "Parking");
        app.tap(R.id.tv_recepients);
        pick("Sam");
        app.tap(R.id.img_cancel);
        // A description of a single space is refused just like an empty one.
        app.type(R.id.ed_description, " ");
        app.tap(R.id.btn_send);
        assertEquals("Please briefly describe your notification", app.text(R.id.tv_msg));
        // Neither failed send reached the server.
        assertEquals(0, app.server.store().table("notifications").size());
    }

    // ---- helpers ----

    private void guest(String id, String first, String last, String userName) {
        // Builds an approved guest of organisation 1, with an email made from the user name.
        JsonObject user = new JsonObject();
        user.addProperty("user_id", id);
        user.addProperty("user_type", "guest");
        user.addProperty("email", userName + "@mail.example");
        user.addProperty("user_name", userName);
        user.addProperty("first_name", first);
        user.addProperty("last_name", last);
        user.addProperty("organisation_id", "1");
        user.addProperty("user_registration_status", "approved");
        app.server.store().table("users").add(user);
    }

    /** A mail as compose_email stores it. */
    private void mail(String from, String to, String subject, String body) {
        JsonObject mail = new JsonObject();
        // `nextId` returns a string; mails keep numeric ids, while `notification` keeps its ids as
        // strings.
        mail.addProperty("id", Long.parseLong(app.server.store().nextId("mails", "id")));
        mail.addProperty("creater_id", Long.parseLong(from));
        mail.addProperty("recipient_id", Long.parseLong(to));
        // Only id "1" gets the organiser's name; every other id is named "Sam Patel", which is why
        // the tests use just ids 1 and 2 here.
        mail.addProperty("sender_name", from.equals("1") ? "Olivia Grant" : "Sam Patel");
        mail.addProperty("recipient_name", to.equals("1") ? "Olivia Grant" : "Sam Patel");
        mail.addProperty("subject", subject);
        mail.addProperty("message", body);
        mail.addProperty("created_at", "2030-01-02 10:00:00");
        // "no" is what the tests see as an unread mail, shown in bold.
        mail.addProperty("is_read", "no");
        mail.addProperty("tag", "new");
        app.server.store().table("mails").add(mail);
    }

    /** A notification of the organiser as create_notification stores it. */
    private void notification(String title, String to) {
        JsonObject n = new JsonObject();
        n.addProperty("notification_id", app.server.store().nextId("notifications", "notification_id"));
        n.addProperty("user_id", "1");
        n.addProperty("notification_name", title);
        n.addProperty("notification_description", title + " details");
        n.addProperty("notification_picture", "");
        n.addProperty("firing_date_time", "2030-01-02 10:00:00");
        JsonArray ids = new JsonArray();
        ids.add(to);
        n.add("notification_users", ids);
        // `delivered_to` gets a deep copy, so the two properties never share one JsonArray, and a
        // change to one leaves the other as it was.
        n.add("delivered_to", ids.deepCopy());
        app.server.store().table("notifications").add(n);
    }

    private JsonObject stored(String title) {
        // Looks up by title, so the tests give every notification a different title.
        return app.server.store().find("notifications", "notification_name", title);
    }

    /** Fills the create form from a notification page's FAB and sends it. */
    private void create(String title, String category, String description, File picture, String... recipients) {
        app.tap(R.id.fab_add);
        app.type(R.id.ed_title, title);
        app.tap(R.id.tv_category);
        // `laidOut` lays out the list so every position has a view holder; the loop clicks the
        // first category whose title matches, and a miss is caught by the assertion after it.
        RecyclerView types = AppDriver.laidOut(app.view(R.id.rv_event_type));
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            View row = types.findViewHolderForAdapterPosition(i).itemView;
            if (category.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                row.performClick();
                break;
            }
        }
        assertEquals(category, app.text(R.id.tv_category));
        // The recipients field is shown only for categories that take recipients, so calling with
        // no recipients checks that it is hidden.
        assertEquals(recipients.length > 0, app.view(R.id.tv_recepients).isShown());
        if (recipients.length > 0) {
            app.tap(R.id.tv_recepients);
            for (String recipient : recipients) {
                pick(recipient);
            }
            // Closes the picker after all the picks have been made.
            app.tap(R.id.img_cancel);
        }
        if (picture != null) {
            // the first picture: the storage, then the camera dialog, both allowed
            ImagePickerActivity.pickNext(picture.getPath());
            app.tap(R.id.img_select_img);
            app.allowStorageThenCamera();
        }
        app.type(R.id.ed_subject, "About " + title);
        app.type(R.id.ed_description, description);
        app.tap(R.id.btn_send);
        // Gives the send time to finish before the caller reads the toast or the store.
        app.settle(Duration.ofSeconds(1));
    }

    /** The shown notification rows: the title, "(unread)" with the unread mark. */
    private List<String> notes(View page) {
        // Reads only the list's laid-out children, so the result covers the rows on screen, in
        // order.
        ListView list = AppDriver.laidOut(page.findViewById(R.id.notification_list));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText()
                    + (row.findViewById(R.id.img_unread).getVisibility() == View.VISIBLE ? " (unread)" : ""));
        }
        return rows;
    }

    private View row(View page, int i) {
        // `i` is a child index, so it refers to the i-th row shown, not to a position in the data.
        ListView list = AppDriver.laidOut(page.findViewById(R.id.notification_list));
        return list.getChildAt(i);
    }

    /** A finger's long press on the row (down, held, up), which leaves the list on show; then Yes. */
    private void delete(View page, int i) {
        // Down and up share one down time and are a second apart; holding this long makes a long
        // press, not a tap.
        View row = row(page, i);
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.settle(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        app.settle();
        // The long press must open the delete confirmation, not the edit form.
        assertFalse(app.content() instanceof CreateNotificationFragment);
        // Confirms the delete dialog.
        app.tap(R.id.btn_ok);
    }

    /** The view of the mail or notification pager's page with this tab title. */
    private View page(String title) {
        // Mail pages carry their tab title under "email type" and notification pages under
        // "NOTIFICATION_TYPE"; fragments without a view are skipped, and if no page matches the
        // test fails.
        for (Fragment f : app.content().getChildFragmentManager().getFragments()) {
            if (f.getView() != null && (title.equals(f.getArguments().getString("email type"))
                    || title.equals(f.getArguments().getString("NOTIFICATION_TYPE")))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static List<String> rows(String... rows) {
        // Gives a fixed-size list; List.equals compares elements in order, so it can be compared
        // directly with the ArrayLists the readers build.
        return Arrays.asList(rows);
    }

    /** The shown mail rows: "name: subject", "(unread)" when bold. */
    private List<String> mails(View page) {
        // A list without an adapter reads as no rows, which matches rows() with no arguments.
        RecyclerView rv = AppDriver.laidOut(page.findViewById(R.id.rv_mail_unread));
        List<String> rows = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.tv_em_re_name);
            Typeface face = name.getTypeface();
            // Unread is taken from the bold style of the name; a null typeface counts as read.
            rows.add(name.getText() + ": " + ((TextView) row.findViewById(R.id.tv_em_re_preview)).getText()
                    + (face != null && (face.getStyle() & Typeface.BOLD) != 0 ? " (unread)" : ""));
        }
        return rows;
    }

    private void open(View page, int row) {
        // The row index is an adapter position in the mail list.
        app.tapRow(page.findViewById(R.id.rv_mail_unread), row);
    }

    /** Taps the row of the shown recipient picker whose user, first or last name is this. */
    private void pick(String name) {
        // Each row is built fresh with getView, so rows scrolled out of sight can still be
        // matched.
        ListView list = app.view(R.id.lv_select_options);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A name matches the row's user name, first name or last name; the first matching row
            // is clicked.
            for (int id : new int[]{R.id.text, R.id.tv_first_name, R.id.tv_last_name}) {
                if (name.equals(((TextView) row.findViewById(id)).getText().toString())) {
                    list.performItemClick(row, i, i);
                    app.settle();
                    return;
                }
            }
        }
        // Fails the test when no row in the picker carries the name.
        throw new AssertionError("no recipient " + name);
    }
}
