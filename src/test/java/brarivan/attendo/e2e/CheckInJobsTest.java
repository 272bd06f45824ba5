/*
 * End-to-end Robolectric tests of checking in at an event. Each test stores an event that runs
 * today and reads its QR texts and six-character codes through the qr_code_list request. It then
 * logs a guest or an organiser in and drives the screens through the shared app driver. Every
 * result is checked twice: once on the screen, in an alert or in a toast, and once in the store
 * rows that row finds afterwards. Every test stores its event before it logs in, and scan settles
 * the app after each scan so that the assertions see its requests finished.
 */
package brarivan.attendo.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gun0912.tedpicker.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayDeque;

import javax.imageio.ImageIO;

import brarivan.attendo.AppDriver;
import brarivan.attendo.AppTestBase;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.FeedbackActivity;
import github.nisrulz.qreader.QREader;

/**
 * The check-in jobs through the app from the login screen against the server stand-in:
 * the guest's QR tab (event and exhibitor QR codes, the 6-character codes), the organiser's manual
 * attendance, and the feedback reminder after an event with feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInJobsTest extends AppTestBase {

    /**
     * An event of organiser 1 (organisation 1, public) with exhibitor 1, on today's date from 12:30 AM
     * to 11:30 PM in a zone where it is now between 02:00 and 21:59: check-in is open.
     */
    private JsonObject eventOfToday(String hasFeedback) {
        // Picks a fixed-offset zone whose clock now reads between 02:00 and 21:59, so the event's
        // 12:30 AM to 11:30 PM window holds the current time with at least 90 minutes to spare on
        // either side. The 27 offsets from -12 to +14 cover every hour of the day, so some zone
        // always matches and zone is never null below. The loop stops at the first match.
        String zone = null;
        for (int offset = -12; offset <= 14 && zone == null; offset++) {
            // Etc/GMT names carry the sign reversed. Offset -5 gives Etc/GMT+5, five hours behind
            // UTC, and offset 3 gives Etc/GMT-3.
            String id = "Etc/GMT" + (offset <= 0 ? "+" + -offset : "-" + offset);
            int hour = LocalTime.now(ZoneId.of(id)).getHour();
            if (hour >= 2 && hour <= 21) zone = id;
        }
        // The id comes from the events table's own sequence and is reused below for the exhibitor
        // link.
        String id = app.server.store().nextId("events", "event_id");
        // The date is today in the chosen zone, not in the machine's zone, so the date, the times
        // and event_timezone all describe the same day.
        JsonObject event = app.addEvent("2", id, "Northfield Open Day", LocalDate.now(ZoneId.of(zone)).toString());
        event.addProperty("event_start_time", "12:30 AM");
        event.addProperty("event_end_time", "11:30 PM");
        event.addProperty("event_timezone", zone);
        event.addProperty("has_feedback", hasFeedback);
        // Linking exhibitor 1 to the event is what gives qr_code_list an exhibitor row, and
        // exhibitor() reads that row as the first entry of the response.
        JsonObject link = new JsonObject();
        link.addProperty("event_id", id);
        link.addProperty("exhibitor_id", "1");
        app.server.store().table("event_exhibitors").add(link);
        return event;
    }

    /** The event's QR texts and codes as the organiser's qr_code_list gives them. */
    private JsonObject qrCodes(JsonObject event) throws IOException {
        // Asked as user 1. The reply carries event_qr and event_code at its top level and the
        // exhibitors' QR texts and codes in its response array.
        return app.post("qr_code_list", "user_id", "1", "event_id", event.get("event_id").getAsString());
    }

    /** Exhibitor 1's row of the QR codes: its QR text (exhibitor_qr) and code (exhibitor_code). */
    private static JsonObject exhibitor(JsonObject codes) {
        // With no response array or an empty one, Gson throws here instead of returning null.
        return codes.getAsJsonArray("response").get(0).getAsJsonObject();
    }

    /** Logs the guest in (the camera granted) and opens the QR tab. */
    private void guestAtTheScanner() {
        AppDriver.grant(Manifest.permission.CAMERA);
        app.login("guest@attendo.example", "guest123");
        app.tap(R.id.tab_qr);
    }

    private void scan(String text) throws InterruptedException {
        // The test requires QREader.scan to report 1 and fails with "the camera is on" otherwise,
        // which ties each scan to an open scanner screen. settle then lets the requests and screen
        // changes that the scan starts finish before the caller asserts.
        assertEquals("the camera is on", 1, QREader.scan(text));
        app.settle();
    }

    /**
     * Linear search of a store table for the first row with this event_id and user_id, both
     * compared as strings. It returns null when nothing matches, and the tests use that to prove
     * nothing was saved.
     */
    private JsonObject row(String table, String eventId, String userId) {
        for (JsonElement row : app.server.store().table(table)) {
            JsonObject r = row.getAsJsonObject();
            if (r.get("event_id").getAsString().equals(eventId) && r.get("user_id").getAsString().equals(userId)) return r;
        }
        return null;
    }

    /** The organiser opens today's event from the Ongoing tab, its guests, Attended Guests, and "+". */
    private void organiserAtManualAttendance() {
        app.login("organiser@attendo.example", "organiser123");
        app.tap(R.id.tab_ongoing_events);
        app.tapItem(shown(R.id.events_list), 1);
        app.tap(R.id.btn_guests);
        app.selectTab(shown(R.id.tabs), 1);
        shown(R.id.fab_add).performClick();
        app.settle();
    }

    /** The shown view with this id (pagers keep their neighbouring pages, with the same ids). */
    @SuppressWarnings("unchecked")
    private <T extends View> T shown(int id) {
        // Breadth-first walk from the decor view. findViewById would return the first match in
        // tree order even when that view sits on an off-screen page, so the id alone is not
        // enough.
        ArrayDeque<View> todo = new ArrayDeque<>();
        todo.add(app.current().getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v.getId() == id && v.isShown()) return (T) v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
            }
        }
        // Names the id by its resource entry, so a failure reads as the missing view's name rather
        // than a number.
        throw new AssertionError("no shown view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    @Test
    public void guestScansTheEventQrOnceThenIsToldSoAndAnyOtherTextIsAnInvalidQr() throws Exception {
        JsonObject event = eventOfToday("no");
        String id = event.get("event_id").getAsString();
        String qr = qrCodes(event).get("event_qr").getAsString();
        guestAtTheScanner();

        // The first scan of the event QR marks attendance with status auto, the status a QR scan
        // records.
        scan(qr);
        assertEquals("Northfield Open Day", app.text(R.id.tv_event_name));
        assertEquals("Your attendance at Northfield Open Day is marked. Welcome!", app.text(R.id.tv_message_scanner));
        assertTrue(app.screen().contains("[tv_name] Dana Okafor"));
        assertEquals("auto", row("attendance", id, "2").get("attendance_status").getAsString());

        app.tap(R.id.btn_attend);
        // The same QR scanned again only brings a message that the attendance is already marked.
        scan(qr);
        assertEquals("You have already marked your attendance at Northfield Open Day", app.text(R.id.tv_message_scanner));

        app.tap(R.id.btn_cancel);
        // Plain text, a JSON object with only an event_id, and one whose qr_type is ticket_qr all
        // get the same Invalid Qr code alert. Each alert is closed with OK before the next scan.
        scan("Northfield Open Day, hall B");
        assertEquals("Invalid Qr code: This is an invalid Qr code please try again by scaning a valid Qr code. Thanks", app.alert());
        app.tap(R.id.btn_ok);
        scan("{\"event_id\":\"" + id + "\"}");
        assertTrue(app.alert().startsWith("Invalid Qr code"));
        app.tap(R.id.btn_ok);
        scan("{\"qr_type\":\"ticket_qr\"}");
        assertTrue(app.alert().startsWith("Invalid Qr code"));
    }

    @Test
    public void guestScansAnExhibitorQrAndTheVisitIsSaved() throws Exception {
        JsonObject event = eventOfToday("no");
        String qr = exhibitor(qrCodes(event)).get("exhibitor_qr").getAsString();
        guestAtTheScanner();

        scan(qr);
        assertEquals("Dana Okafor", app.text(R.id.exh_name));
        assertEquals("Medline Diagnostics", app.text(R.id.tv_company));
        assertEquals("dana.okafor@medline-diagnostics.example", app.text(R.id.tv_email));
        assertEquals("Your visit to Dana Okafor at Northfield Open Day is saved", app.text(R.id.tv_message_scanner));
        // The visit is saved against the event and user 2, the guest who scanned.
        assertNotNull(row("exhibitor_visits", event.get("event_id").getAsString(), "2"));

        // an exhibitor QR without its event: the screen shows, and nothing is sent or said
        app.tap(R.id.btn_yes);
        // The regex drops the event_id member and a following comma from the QR's JSON text, so
        // {"event_id":"7","exhibitor_id":"1"} becomes {"exhibitor_id":"1"}. The visit count
        // staying at 1 below shows no second visit was stored.
        scan(qr.replaceFirst("\"event_id\":\"[^\"]*\",?", ""));
        assertEquals("", app.text(R.id.tv_message_scanner));
        assertEquals(1, app.server.store().table("exhibitor_visits").size());
    }

    @Test
    public void codesMarkTheAttendanceAndSaveTheVisitAndAnUnknownCodeIsAnError() throws Exception {
        JsonObject event = eventOfToday("no");
        String id = event.get("event_id").getAsString();
        JsonObject codes = qrCodes(event);
        guestAtTheScanner();

        app.tap(R.id.tv_unable_to_scan);
        assertEquals("Enter 6 Digit Code Below.", app.text(R.id.tv_title_msg));
        // The event code is typed in lower case and still accepted, so the lookup does not depend
        // on case. A typed code records status code rather than auto.
        app.type(R.id.mPinView, codes.get("event_code").getAsString().toLowerCase());
        assertEquals("Northfield Open Day", app.text(R.id.tv_event_name));
        assertEquals("Your attendance at Northfield Open Day is marked. Welcome!", app.text(R.id.tv_message_scanner));
        assertEquals("code", row("attendance", id, "2").get("attendance_status").getAsString());

        app.tap(R.id.btn_attend);
        app.tap(R.id.tv_unable_to_scan);
        // The exhibitor code from the same qr_code_list reply saves a visit, just as the exhibitor
        // QR does.
        app.type(R.id.mPinView, exhibitor(codes).get("exhibitor_code").getAsString());
        assertEquals("Dana Okafor", app.text(R.id.exh_name));
        assertEquals("Your visit to Dana Okafor at Northfield Open Day is saved", app.text(R.id.tv_message_scanner));
        assertNotNull(row("exhibitor_visits", id, "2"));

        app.tap(R.id.btn_yes);
        app.tap(R.id.tv_unable_to_scan);
        // A code that the store does not hold ends in an error alert instead of an event or
        // exhibitor screen.
        app.type(R.id.mPinView, "E00000");
        assertEquals("Error!: Invalid Code", app.alert());
    }

    @Test
    public void theReminderAfterAnEventWithFeedbackOpensTheFormThatTakesEveryRating() throws Exception {
        JsonObject event = eventOfToday("yes");
        String id = event.get("event_id").getAsString();
        // Two questions are stored for the event before the scan, with ids from the table's own
        // sequence. The feedback form later lists them.
        for (String question : new String[]{"How useful were the talks?", "How good was the venue?"}) {
            JsonObject row = new JsonObject();
            row.addProperty("question_id", app.server.store().nextId("feedback_questions", "question_id"));
            row.addProperty("event_id", id);
            row.addProperty("question", question);
            app.server.store().table("feedback_questions").add(row);
        }
        String qr = qrCodes(event).get("event_qr").getAsString();
        guestAtTheScanner();
        scan(qr);

        // The scan of an event with has_feedback set to yes leaves an alarm with the AlarmManager.
        // Firing the next scheduled alarm by hand plays the reminder going off, and the test
        // expects it to open FeedbackActivity.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        app.settle();
        assertTrue(app.current() instanceof FeedbackActivity);
        RecyclerView questions = app.view(R.id.rv_guest_feedback);
        // The question list fills through posted main-looper work, so the looper is idled before
        // its two rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, questions.getAdapter().getItemCount());

        ((RatingBar) questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.simpleRatingBar)).setRating(4);
        app.tap(R.id.btn_submit_feedback);
        assertEquals("Please fill feedback all questions", ShadowToast.getTextOfLatestToast());
        assertNull(row("feedback_answers", id, "2"));

        ((RatingBar) questions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.simpleRatingBar)).setRating(5);
        app.type(R.id.edt_feed_quest, "Well run");
        app.tap(R.id.btn_submit_feedback);
        assertEquals("Thank you for your feedback on Northfield Open Day", ShadowToast.getTextOfLatestToast());
        // Both answers are saved, one row per question. The first row carries rating 4 and the
        // comment that was typed once for the whole form.
        JsonObject first = row("feedback_answers", id, "2");
        assertEquals(4.0, first.get("rating").getAsDouble(), 0);
        assertEquals("Well run", first.get("comment").getAsString());
        assertEquals(2, app.server.store().table("feedback_answers").size());
    }

    @Test
    public void theReminderOfAnEventWithoutFeedbackQuestionsSendsNothing() throws Exception {
        // has_feedback is yes but no questions are stored. The fired reminder therefore only shows
        // a toast, and submitting keeps the activity open without saving an answer.
        JsonObject event = eventOfToday("yes");
        guestAtTheScanner();
        scan(qrCodes(event).get("event_qr").getAsString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        app.settle();
        assertEquals("This event has no feedback questions", ShadowToast.getTextOfLatestToast());
        app.tap(R.id.btn_submit_feedback);
        assertTrue(app.current() instanceof FeedbackActivity);
        assertNull(row("feedback_answers", event.get("event_id").getAsString(), "2"));
    }

    @Test
    public void organiserMarksAMemberWhoHasNotAttended() {
        String id = eventOfToday("no").get("event_id").getAsString();
        organiserAtManualAttendance();
        assertEquals("Existing Users", app.text(R.id.tv_actionbar_title));

        RecyclerView members = shown(R.id.rv_guest);
        // Idled so that the member list has its rows before the first one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        app.tapRow(members, 0);
        assertEquals("Sam Patel", this.<TextView>shown(R.id.tv_name).getText().toString());
        shown(R.id.btn_mark_attendance).performClick();
        app.settle();
        assertEquals("Sam Patel is marked as attended at Northfield Open Day", ShadowToast.getTextOfLatestToast());
        // Marking by the organiser records status manual for user 2.
        assertEquals("manual", row("attendance", id, "2").get("attendance_status").getAsString());
        // The no-record image shows afterwards, so the marked member has left the list.
        assertEquals(View.VISIBLE, this.<View>shown(R.id.img_no_record).getVisibility());
    }

    @Test
    public void organiserRegistersAWalkInGuestOnceTheFormHolds() throws IOException {
        String id = eventOfToday("no").get("event_id").getAsString();
        organiserAtManualAttendance();
        // A second selectTab, on the manual screen's own tabs, moves to position 1, the New User
        // form.
        app.selectTab(shown(R.id.tabs), 1);
        assertEquals("New User", app.text(R.id.tv_actionbar_title));

        // An empty form fails first on the user name. The email and then the photo are checked
        // later, in that order.
        shown(R.id.btn_attendance).performClick();
        assertEquals("User Name: Please enter User Name", app.alert());
        this.<EditText>shown(R.id.ed_user_name).setText("lee.walker");
        this.<EditText>shown(R.id.ed_first_name).setText("Lee");
        this.<EditText>shown(R.id.ed_last_name).setText("Walker");
        EditText email = shown(R.id.ed_email);
        email.setText("guest@attendo.example");
        // Moving focus from the email field to the job title sets off the email check, and settle
        // waits for its reply, so the next press reports the address that is already in use.
        email.requestFocus();
        shown(R.id.ed_job_title).requestFocus();
        app.settle();
        shown(R.id.btn_attendance).performClick();
        assertEquals("Email Error: The email guest@attendo.example is already registered", app.alert());

        email.setText("lee.walker@attendo.example");
        email.requestFocus();
        shown(R.id.ed_job_title).requestFocus();
        app.settle();
        shown(R.id.btn_attendance).performClick();
        assertEquals("Profile Photo: Please select user profile photo", app.alert());

        // An 8 by 8 PNG in a temp file is queued as the picker's next result, so the photo tap
        // returns it.
        File picture = File.createTempFile("walk-in", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImagePickerActivity.pickNext(picture.getAbsolutePath());
        // the photo is encoded in an AsyncTask: run it at once, so it is done when the main looper is
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shown(R.id.img_select_photo).performClick();
        app.settle();
        // The storage prompt and then the camera prompt are accepted, in that order.
        app.allowStorageThenCamera();
        shown(R.id.btn_attendance).performClick();
        app.settle();
        assertEquals("Lee Walker is registered and marked as attended at Northfield Open Day", ShadowToast.getTextOfLatestToast());
        // The new user's id is known only from the store, found by the new email. Its picture
        // names a stored file that must hold some bytes.
        JsonObject guest = app.server.store().find("users", "email", "lee.walker@attendo.example");
        assertEquals("manual", row("attendance", id, guest.get("user_id").getAsString()).get("attendance_status").getAsString());
        assertTrue(app.server.store().file(guest.get("picture").getAsString()).length > 0);
    }
}
