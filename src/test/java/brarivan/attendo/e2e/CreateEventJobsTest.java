/*
 * End-to-end Robolectric tests of the five-step create-event wizard that an organiser opens from
 * the Add-event tab. The @Before method fixes the geocoder's answer, grants location and logs in,
 * so each test starts on step 1. fillStep1 and toStep3 then carry a test to the step it checks.
 * Steps are told apart by the fragment in create_event_container. Outcomes are checked in the
 * store: the event row is found by name, and its exhibitor, logbook, feedback and payment rows by
 * event_id. addQuestion stores questions on event 1 so that the copy dialogs have something to
 * copy.
 */
package brarivan.attendo.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.dropin.DropInActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import brarivan.attendo.AppDriver;
import brarivan.attendo.AppTestBase;
import brarivan.attendo.FixedGeocoder;
import brarivan.attendo.R;
import brarivan.attendo.View.Fragments.CreateEventFragment_2;
import brarivan.attendo.View.Fragments.CreateEventFragment_3;
import brarivan.attendo.View.Fragments.CreateEventFragment_4;
import brarivan.attendo.View.Fragments.CreateEventFragment_5;
import brarivan.attendo.View.Fragments.CreateEventMainFragment;
import brarivan.attendo.View.Fragments.EventsPagerFragment;

/** The create-event wizard, from the organiser's Add-event tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedGeocoder.class)
public class CreateEventJobsTest extends AppTestBase {

    /**
     * Runs before every test, so each one starts as the organiser on step 1 of the wizard.
     */
    @Before
    public void openTheWizard() {
        // every point on the map is in Leeds
        FixedGeocoder.at("1 Park Row", null, "Leeds", "United Kingdom");
        AppDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.login("organiser@attendo.example", "organiser123");
        app.tap(R.id.tab_add_event);
    }

    // ---- helpers ----

    /** The wizard's step shown. */
    private Fragment step() {
        // Looked up in the child fragment manager of the shown content fragment, because the
        // wizard swaps its steps inside that fragment's container. It returns null when no step is
        // there.
        return app.content().getChildFragmentManager().findFragmentById(R.id.create_event_container);
    }

    /** The alert's message; the alert is closed. */
    private String alert() {
        // Reads tv_msg of the open alert dialog and dismisses the dialog before returning, so each
        // call consumes exactly one alert.
        Dialog dialog = app.alertDialog();
        String message = ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private void pickTime(int id, int hour, int minute) {
        app.tap(id);
        ((RadialPickerLayout) app.view(R.id.time_picker)).setTime(new Timepoint(hour, minute));
        app.tap(R.id.ok);
    }

    private void pickDate(int year, int month, int day) {
        app.tap(R.id.tv_date);
        app.pickDate(year, month, day);
    }

    /** The address screen: a tap on the map, then Done. */
    private void pickAddress() {
        app.tap(R.id.tv_address);
        // The address comes from FixedGeocoder, which openTheWizard sets, so the tapped point only
        // has to land on the map.
        app.tapMap(new LatLng(53.7997, -1.5492));
        app.tap(R.id.tv_done);
    }

    /** Step 1's form filled, the end at the given hour; not sent yet. */
    private void fillStep1(String name, int guestRange, int endHour) {
        app.type(R.id.ed_event_name, name);
        app.tap(R.id.tv_event_type);
        // Row 1 of the event-type list is always picked, so every event gets the same type.
        app.tapRow(app.view(R.id.rv_event_type), 1);
        app.type(R.id.ed_description, "Talks and stands");
        pickDate(2031, 4, 20);
        // The start is always 09:00 and the end is endHour:30. endHour 8 gives 08:30, which is
        // before the start, and endHour 17 gives 17:30.
        pickTime(R.id.tv_start_time, 9, 0);
        pickTime(R.id.tv_end_time, endHour, 30);
        pickAddress();
        app.type(R.id.ed_cpd, "2.5");
        ((Spinner) app.view(R.id.sp_expected_guests)).setSelection(guestRange);
    }

    /** Step 1 sent, step 2 skipped: step 3 shows. */
    private void toStep3(String name, int guestRange) {
        fillStep1(name, guestRange, 17);
        app.tap(R.id.btn_next);
        // Skip on step 2 moves on without exhibitors, so has_exhibitor stays no.
        app.tap(R.id.btn_skip);
    }

    /** A question typed into the question dialog. */
    private void question(String text) {
        app.type(R.id.edt_log_question, text);
        app.tap(R.id.btn_submit_question);
    }

    /** Picks the first event of the copy dialog. */
    private void copyFromFirstEvent() {
        app.tapItem(app.view(R.id.lv_select_options), 0);
    }

    private JsonObject event(String name) {
        // Null when no event has that name, which step 1's refusal test relies on.
        return app.server.store().find("events", "event_name", name);
    }

    private List<JsonObject> rows(String table, JsonObject event) {
        // Rows keep the table's order, so tests can read the first and the second saved question
        // by position.
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : app.server.store().table(table)) {
            if (row.getAsJsonObject().get("event_id").getAsString().equals(event.get("event_id").getAsString())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    private void addQuestion(String table, String question, String type, String... options) {
        JsonObject row = new JsonObject();
        row.addProperty("question_id", app.server.store().nextId(table, "question_id"));
        // Attached to event 1, not to the event under test, so the question reaches the new event
        // only by being copied.
        row.addProperty("event_id", "1");
        row.addProperty("question", question);
        row.addProperty("index", "0");
        row.addProperty("type", type);
        JsonArray list = new JsonArray();
        for (String option : options) list.add(option);
        // Options are added only when given, so a text question has no options member at all.
        if (options.length > 0) row.add("options", list);
        app.server.store().table(table).add(row);
    }

    // ---- jobs ----

    @Test
    public void step1RefusesEmptyFieldsAndAWrongTimeOrderThenSavesTheEventAndOpensStep2() {
        // With an empty form the name is reported first, and alert() closes the dialog so filling
        // can go on.
        app.tap(R.id.btn_next);
        assertEquals("Please enter the event name", alert());
        fillStep1("Spring Expo", 0, 8);
        app.tap(R.id.btn_next);
        // The 08:30 end against the 09:00 start is refused before anything is stored, so no event
        // exists yet.
        assertEquals("The end time must be after the start time", alert());
        assertNull(event("Spring Expo"));

        // Only the end time is corrected, and the rest of the form keeps its values.
        pickTime(R.id.tv_end_time, 17, 30);
        app.tap(R.id.btn_next);
        JsonObject event = event("Spring Expo");
        assertEquals("05:30 PM", event.get("event_end_time").getAsString());
        assertEquals("Leeds", event.get("event_city").getAsString());
        // A new event is stored as awaiting, and step 2 then lists the exhibitors that already
        // exist.
        assertEquals("awaiting", event.get("event_status").getAsString());
        assertTrue(step() instanceof CreateEventFragment_2);
        assertTrue(app.screen().contains("Dana Okafor"));
    }

    @Test
    public void step2PlusCreatesAnExhibitorThatJoinsTheGridAndTheChosenOnesAreSaved() {
        fillStep1("Trade Fair", 0, 17);
        app.tap(R.id.btn_next);
        app.tap(R.id.btn_exhibitor_next);
        assertEquals("No Exhibitors selected", alert());

        // An exhibitor created from step 2 keeps the wizard on step 2 and joins the grid beside
        // the existing one, making two.
        app.tap(R.id.fab_add);
        app.type(R.id.ed_name, "Lee Brand");
        app.type(R.id.ed_company, "Brand Optics");
        app.type(R.id.ed_email, "lee@brand-optics.example");
        app.tap(R.id.btn_submit);
        assertTrue(step() instanceof CreateEventFragment_2);
        RecyclerView grid = app.view(R.id.rv_exhibitors);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(app.screen().contains("Lee Brand"));

        // Clicking both rows selects them. Next then stores one event_exhibitors row for each and
        // sets has_exhibitor to yes.
        AppDriver.row(grid, 0).performClick();
        AppDriver.row(grid, 1).performClick();
        app.tap(R.id.btn_exhibitor_next);
        JsonObject event = event("Trade Fair");
        assertEquals("yes", event.get("has_exhibitor").getAsString());
        assertEquals(2, rows("event_exhibitors", event).size());
        assertTrue(step() instanceof CreateEventFragment_3);
    }

    @Test
    public void step3TakesTextCheckboxAndCopiedQuestionsLessADeletedOneAndNextLeavesThemAsSaved() {
        addQuestion("logbook_questions", "Which session helped most?", "checkbox", "Talks", "Stands", "Workshops", "Networking");
        toStep3("Lab Day", 0);
        assertEquals("no", event("Lab Day").get("has_exhibitor").getAsString());
        // The logbook is opened and its prompt accepted with OK before any question can be added.
        app.tap(R.id.img_create_logbook);
        app.tap(R.id.btn_ok);
        // Three questions are built: a text one, a checkbox one with four options, and one copied
        // from event 1's stored question.
        app.speedDial(app.view(R.id.fab_sort), R.id.add_text);
        question("What did you learn?");
        app.speedDial(app.view(R.id.fab_sort), R.id.add_check);
        app.type(R.id.edt_ques_text, "How did you hear of it?");
        app.type(R.id.edt_question_opt1, "Mail");
        app.type(R.id.edt_question_opt2, "Web");
        app.type(R.id.edt_question_opt3, "Friend");
        app.type(R.id.edt_question_opt4, "Other");
        app.tap(R.id.btn_submit_logbkCheck);
        app.speedDial(app.view(R.id.fab_sort), R.id.copy_from_event);
        copyFromFirstEvent();
        RecyclerView list = app.view(R.id.rv_logbook);
        assertEquals(3, list.getAdapter().getItemCount());

        // Deleting row 0, the text question, needs an OK, and two questions remain.
        AppDriver.row(list, 0).findViewById(R.id.img_delete_logbook).performClick();
        app.tap(R.id.btn_ok);
        assertEquals(2, list.getAdapter().getItemCount());
        app.tap(R.id.btn_submit_logbook);

        JsonObject event = event("Lab Day");
        assertEquals("yes", event.get("has_logbook").getAsString());
        List<JsonObject> saved = rows("logbook_questions", event);
        assertEquals(2, saved.size());
        // The saved order follows the list: the typed checkbox question comes first, then the
        // copied one, whose fourth option comes from the question stored by addQuestion.
        assertEquals("How did you hear of it?", saved.get(0).get("question").getAsString());
        assertEquals(4, saved.get(0).getAsJsonArray("options").size());
        assertEquals("Networking", saved.get(1).getAsJsonArray("options").get(3).getAsString());
        assertTrue(step() instanceof CreateEventFragment_4);

        // back from step 4: step 3 reloads the saved questions, and Next goes on unchanged
        CreateEventMainFragment.imgBack.performClick();
        app.settle();
        assertEquals(2, ((RecyclerView) app.view(R.id.rv_logbook)).getAdapter().getItemCount());
        app.tap(R.id.btn_next);
        assertTrue(step() instanceof CreateEventFragment_4);
        assertEquals(2, rows("logbook_questions", event).size());
    }

    @Test
    public void step4TakesTypedCopiedAndSuggestedQuestionsAfterStep3sSkip() {
        addQuestion("feedback_questions", "Was the venue easy to reach?", "text");
        toStep3("Quiz Night", 0);
        app.tap(R.id.img_create_logbook);
        app.tap(R.id.btn_ok);
        // Skip after the logbook was opened leaves has_logbook at no.
        app.tap(R.id.btn_skip);
        assertEquals("no", event("Quiz Night").get("has_logbook").getAsString());
        assertTrue(step() instanceof CreateEventFragment_4);

        app.tap(R.id.img_create_feedback);
        // Opening the feedback section shows its price, which is accepted with OK.
        assertTrue(app.screen().contains("This feature costs $4.99"));
        app.tap(R.id.btn_ok);
        app.tap(R.id.fab_add);
        app.tap(R.id.btn_add_fb_question);
        question("Would you come again?");
        app.tap(R.id.fab_add);
        app.tap(R.id.btn_copy_from);
        copyFromFirstEvent();
        app.tap(R.id.fab_add);
        app.tap(R.id.btn_add_suggested_question);
        int suggested = app.server.store().table("feedback_templates").size();
        // One typed question, one copied question and one question per feedback template, so the
        // count is 2 plus the template table's size.
        assertEquals(2 + suggested, ((RecyclerView) app.view(R.id.rv_feedback)).getAdapter().getItemCount());
        app.tap(R.id.btn_submit_feedback);

        JsonObject event = event("Quiz Night");
        assertEquals("yes", event.get("has_feedback").getAsString());
        List<JsonObject> saved = rows("feedback_questions", event);
        assertEquals(2 + suggested, saved.size());
        // Index 1 is the copied question, because the typed one was added first.
        assertEquals("Was the venue easy to reach?", saved.get(1).get("question").getAsString());
        assertTrue(step() instanceof CreateEventFragment_5);
    }

    @Test
    public void aFreeEventGoesStraightToCongratsAndCloseListsItAmongTheAwaitingEvents() {
        toStep3("Book Club", 0);
        // img_skip leaves step 3, tx_skip_fb skips feedback and OK confirms. With nothing to pay
        // for, the congratulations show at once and payment_status stays false.
        app.tap(R.id.img_skip);
        app.tap(R.id.tx_skip_fb);
        app.tap(R.id.btn_ok);
        assertTrue(app.screen().contains("Your event has been Created !"));

        // Closing returns to the events pager, which lists the new event.
        app.tap(R.id.img_close);
        assertTrue(app.content() instanceof EventsPagerFragment);
        assertTrue(app.screen().contains("Book Club"));
        assertEquals("false", event("Book Club").get("payment_status").getAsString());
    }

    @Test
    public void aPaidEventShowsItsRowsAndTotalAndIsPaidOnlyByAPayment() {
        // Guest range position 1 (51 - 200), plus a one-question logbook and no feedback.
        toStep3("Gala Dinner", 1);
        app.tap(R.id.img_create_logbook);
        app.tap(R.id.btn_ok);
        app.speedDial(app.view(R.id.fab_sort), R.id.add_text);
        question("Who did you meet?");
        app.tap(R.id.btn_submit_logbook);
        app.tap(R.id.img_skip);
        assertTrue(step() instanceof CreateEventFragment_5);
        // The total is 29.98 with the logbook. Removing the logbook below drops it to 9.99, so the
        // logbook line came to 19.99.
        assertEquals("$29.98", ((TextView) app.view(R.id.tv_total_price)).getText().toString());
        assertEquals("51 - 200", ((TextView) app.view(R.id.tv_attende_rang)).getText().toString());
        assertEquals(View.VISIBLE, app.view(R.id.view_logbook).getVisibility());

        app.tap(R.id.img_cancel_logbook);
        app.tap(R.id.btn_ok);
        assertEquals(View.GONE, app.view(R.id.view_logbook).getVisibility());
        assertEquals("$9.99", ((TextView) app.view(R.id.tv_total_price)).getText().toString());

        // Done without a queued payment result ends in a cancelled payment: nothing is stored, the
        // event stays unpaid, and the wizard stays on step 5.
        app.tap(R.id.btn_done);
        assertEquals("Payment cancelled.", ShadowToast.getTextOfLatestToast());
        JsonObject event = event("Gala Dinner");
        assertEquals("false", event.get("payment_status").getAsString());
        assertEquals(0, app.server.store().table("payments").size());
        assertTrue(step() instanceof CreateEventFragment_5);

        // A nonce queued as the payment screen's next result makes the second Done succeed. The
        // stored amount is the 9.99 total left after the logbook was removed.
        DropInActivity.payNextWith("test-nonce-1");
        app.tap(R.id.btn_done);
        assertEquals("true", event.get("payment_status").getAsString());
        assertEquals("9.99", rows("payments", event).get(0).get("amount").getAsString());
        assertTrue(app.screen().contains("Your event has been Created !"));
    }
}
