/*
 * Runs the guest's logbook and CPD screens, and the organiser's event question tabs, end to end
 * under Robolectric against the in-memory store behind app.server. Helpers seed extra events,
 * attendance, questions and personal events as JSON rows. Screens are found by walking the whole
 * fragment tree (fragment, find) by class and, for list pages, by the "event_type" argument, which
 * is also the page's title. List contents are read from the visible tv_event_name TextViews after
 * app.settle, so only shown rows count; the tall-screen qualifier lets every row be laid out. The
 * offline wrapper fails the requests of one step, so tests can check that the next pull recovers.
 */
package brarivan.attendo.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gun0912.tedpicker.ImagePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import brarivan.attendo.AppDriver;
import brarivan.attendo.AppTestBase;
import brarivan.attendo.R;
import brarivan.attendo.View.Fragments.Cpd_MainFragment;
import brarivan.attendo.View.Fragments.CreateNonAttendoFragment;
import brarivan.attendo.View.Fragments.EventsDetailPagerFragment;
import brarivan.attendo.View.Fragments.EventsPagerFragment;
import brarivan.attendo.View.Fragments.FeedbackwbvFragment;
import brarivan.attendo.View.Fragments.LogBookMainFragment;
import brarivan.attendo.View.Fragments.LogbookDetailFragment;
import brarivan.attendo.View.Fragments.LogbookwbvFragment;
import brarivan.attendo.View.Fragments.NotAttendoEventDetailFragment;

/**
 * The guest's logbook and CPD jobs through the running app against the server
 * stand-in, from the login screen and ActivityMain's bottom bar. The screen is tall enough for
 * every list row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LogbookJobsTest extends AppTestBase {

    /**
     * Each test gets a fresh folder for its picture file, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logbookListsPendingAndFilledAndTakesTheAnswers() {
        // Event 3 is a past event attended by the guest, with 2 CPD hours, but it has no logbook
        // questions yet.
        attendedEvent("3", "Bridge Inspection Day", "2025-03-01", "2");
        // This question, and the checkbox question below, belong to event 1. That makes the
        // cardiology update the only pending logbook at first.
        textQuestion("1", "1", "What did you learn?");
        checkboxQuestion("2", "1", "Which session helped most?", "Welcome", "Case reviews", "Panel", "Posters");
        app.login("guest@attendo.example", "guest123");
        app.tap(R.id.tab_logbook);
        assertEquals(Arrays.asList("Winter Cardiology Update"), names(page("Pending Logbook Events")));

        // event 3 gets a logbook meanwhile: a pull shows it
        textQuestion("3", "3", "What will you do differently?");
        app.pull(page("Pending Logbook Events").getView());
        // The page is looked up again after the pull rather than reusing the earlier reference.
        Fragment pending = page("Pending Logbook Events");
        assertEquals(Arrays.asList("Winter Cardiology Update", "Bridge Inspection Day"), names(pending));

        sortBy(pending, R.id.fab_logbook, R.id.sort_az);
        assertEquals(Arrays.asList("Bridge Inspection Day", "Winter Cardiology Update"), names(pending));
        sortBy(pending, R.id.fab_logbook, R.id.sort_09);
        assertEquals(Arrays.asList("Winter Cardiology Update", "Bridge Inspection Day"), names(pending));
        search(pending, "bridge");
        assertEquals(Arrays.asList("Bridge Inspection Day"), names(pending));
        search(pending, "");

        // Position 1 is the first event row, below the header.
        app.tapItem(in(pending, R.id.events_list), 1);
        Fragment detail = fragment(LogbookDetailFragment.class, null);
        // Two rows: the text question first, then the checkbox question.
        List<View> rows = rows(in(detail, R.id.rv_feedback));
        assertEquals(2, rows.size());
        // Chooses option 2 of the checkbox question but leaves the text answer empty, so the
        // submit is refused and no answer reaches the store.
        rows.get(1).findViewById(R.id.view_option2).performClick();
        app.settle();
        in(detail, R.id.btn_submit).performClick();
        app.settle();
        assertTrue(app.screen(), app.screen().contains("Logbook answer can not be empty."));
        assertEquals(0, app.server.store().table("logbook_answers").size());
        // Dismisses the error dialog before the answer is typed.
        app.tap(R.id.btn_ok);

        ((TextView) rows(in(detail, R.id.rv_feedback)).get(0).findViewById(R.id.et_answer)).setText("Read the ECG first");
        in(detail, R.id.btn_submit).performClick();
        app.settle();
        // Once the answers are submitted, the cardiology update leaves the pending list and only
        // event 3 remains.
        assertEquals(Arrays.asList("Bridge Inspection Day"), names(page("Pending Logbook Events")));
        // Tab 1 of the logbook screen holds the filled logbooks.
        app.selectTab(in(fragment(LogBookMainFragment.class, null), R.id.tabs), 1);
        Fragment filled = page("Filled Logbook Events");
        assertEquals(Arrays.asList("Winter Cardiology Update"), names(filled));

        app.tapItem(in(filled, R.id.events_list), 1);
        rows = rows(in(fragment(LogbookDetailFragment.class, null), R.id.rv_feedback));
        assertEquals("Read the ECG first", ((TextView) rows.get(0).findViewById(R.id.et_answer)).getText().toString());
        // The filled view shows the stored choice: option 2's tick is visible and option 1's is
        // gone.
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.check2).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.check1).getVisibility());
    }

    @Test
    public void logbookListComesBackAfterAPullWithTheServerOutOfReachAndEmpties() {
        textQuestion("1", "1", "What did you learn?");
        app.login("guest@attendo.example", "guest123");
        app.tap(R.id.tab_logbook);
        Fragment pending = page("Pending Logbook Events");
        assertEquals(Arrays.asList("Winter Cardiology Update"), names(pending));

        // a pull that fails, then the logbook filled elsewhere: the next pull leaves no row
        offline(() -> app.pull(pending.getView()));
        app.add("logbook_answers", "{event_id:'1',user_id:'2',question_id:'1',answer:'Read the ECG first'}");
        app.pull(pending.getView());
        assertEquals(Arrays.asList(), names(pending));
    }

    @Test
    public void eventDetailShowsTheLogbookAndFeedbackQuestions() {
        textQuestion("1", "1", "What did you learn?");
        checkboxQuestion("2", "1", "Which session helped most?", "Welcome", "Case reviews", "Panel", "Posters");
        app.add("feedback_questions", "{question_id:'1',event_id:'1',question:'How useful was the day?',index:'0'}");
        // The feedback tab only lists questions once the event's has_feedback is "yes".
        app.server.store().find("events", "event_id", "1").addProperty("has_feedback", "yes");
        app.login("organiser@attendo.example", "organiser123");
        // Tab 2 of the organiser's events pager is Past.
        app.selectTab(in(fragment(EventsPagerFragment.class, null), R.id.tabs), 2);
        app.tapItem(in(page("Past Events"), R.id.events_list), 1);

        TabLayout tabs = in(fragment(EventsDetailPagerFragment.class, null), R.id.tabs);
        // In the detail pager, tab 2 is the logbook and tab 3 is the feedback.
        app.selectTab(tabs, 2);
        List<String> shown = new ArrayList<>();
        for (View row : rows(in(fragment(LogbookwbvFragment.class, null), R.id.rv_logbook))) {
            // texts skips hidden views, so the text question adds only its header, while the
            // checkbox question adds its header and its visible second option.
            texts(row, R.id.tv_header, shown);
            texts(row, R.id.option2, shown);
        }
        assertEquals(Arrays.asList("What did you learn?", "Which session helped most?", "Case reviews"), shown);

        app.selectTab(tabs, 3);
        shown.clear();
        for (View row : rows(in(fragment(FeedbackwbvFragment.class, null), R.id.rv_logbook))) {
            texts(row, R.id.tv_quest, shown);
        }
        assertEquals(Arrays.asList("How useful was the day?"), shown);
    }

    @Test
    public void cpdListsTheEventsWithTheirHoursAndMailsTheReport() {
        attendedEvent("3", "Bridge Inspection Day", "2025-03-01", "2");
        // Personal events carry their own hours: 1.5 and 0.75.
        personalEvent("1", "Site Safety Course", "2024-06-10", "1.5");
        personalEvent("2", "Concrete Webinar", "2024-01-20", "0.75");
        app.login("guest@attendo.example", "guest123");
        app.tap(R.id.tab_cpd);

        Fragment all = page("All Events");
        assertEquals(Arrays.asList("Winter Cardiology Update", "Bridge Inspection Day", "Site Safety Course", "Concrete Webinar"), names(all));
        List<String> headers = new ArrayList<>();
        texts(all.getView(), R.id.tv_header, headers);
        // The total is the attended events' hours plus the personal ones: 5 + 2.25 = 7.25. Event 3
        // gives 2 of the 5, so the cardiology update gives 3.
        assertEquals(Arrays.asList("Total Events CPD : 7.25", "Attendo Events", "Personal Events"), headers);
        search(all, "webinar");
        assertEquals(Arrays.asList("Concrete Webinar"), names(all));
        search(all, "");
        sortBy(all, R.id.fab_all_event_cpd, R.id.sort_az);
        // A–Z sorting is applied inside each section; attended events still come before personal
        // ones.
        assertEquals(Arrays.asList("Bridge Inspection Day", "Winter Cardiology Update", "Concrete Webinar", "Site Safety Course"), names(all));

        TabLayout tabs = in(fragment(Cpd_MainFragment.class, null), R.id.tabs);
        app.selectTab(tabs, 1);
        Fragment attendo = page("AttendO Events");
        // 5 = 3 for the cardiology update + 2 for event 3.
        assertEquals("Attendo Events CPD : 5", ((TextView) in(attendo, R.id.tv_header)).getText().toString());
        sortBy(attendo, R.id.fab_sort, R.id.sort_az);
        assertEquals(Arrays.asList("Bridge Inspection Day", "Winter Cardiology Update"), names(attendo));
        search(attendo, "winter");
        assertEquals(Arrays.asList("Winter Cardiology Update"), names(attendo));
        // The gen_csv menu item mails the report. The first OK confirms the mailing, and the
        // second dismisses the success message.
        sortBy(attendo, R.id.fab_sort, R.id.gen_csv);
        app.tap(R.id.btn_ok);
        // The message counts both attended events and their 5 hours, regardless of the search
        // filter shown.
        assertTrue(app.screen(), app.screen().contains("Your CPD report of 2 AttendO events (5 CPD hours) has been e-mailed to guest@attendo.example."));
        app.tap(R.id.btn_ok);

        app.selectTab(tabs, 2);
        Fragment personal = page("Personal Events");
        // 2.25 = 1.5 + 0.75, counting only the personal events.
        assertEquals("Personal Events CPD : 2.25", ((TextView) in(personal, R.id.tv_header)).getText().toString());
        assertEquals(Arrays.asList("Site Safety Course", "Concrete Webinar"), names(personal));
        sortBy(personal, R.id.fab_sort, R.id.sort_09);
        // sort_09 puts the earlier-dated webinar first, which is the reverse of the load order.
        assertEquals(Arrays.asList("Concrete Webinar", "Site Safety Course"), names(personal));
    }

    @Test
    public void cpdListsComeBackAfterAPullWithTheServerOutOfReach() {
        // opened with the server out of reach: no list, so no sort button
        app.login("guest@attendo.example", "guest123");
        // Opened with requests failing, the list never loads, so its sort button stays hidden.
        offline(() -> app.tap(R.id.tab_cpd));
        Fragment all = page("All Events");
        assertEquals(View.GONE, in(all, R.id.fab_all_event_cpd).getVisibility());
        // the guest has attended no event yet: the list comes back empty, with no search
        app.server.store().find("attendance", "event_id", "1").addProperty("status", "interested");
        app.pull(all.getView());
        assertEquals(View.GONE, in(all, R.id.ed_search).getVisibility());
        // Another failed pull comes before the personal event is added, so the next pull has to
        // recover from a failure and also show the search field again.
        offline(() -> app.pull(all.getView()));
        personalEvent("1", "Site Safety Course", "2024-06-10", "1.5");
        app.pull(all.getView());
        assertEquals(Arrays.asList("Site Safety Course"), names(all));
        assertEquals(View.VISIBLE, in(all, R.id.ed_search).getVisibility());

        TabLayout tabs = in(fragment(Cpd_MainFragment.class, null), R.id.tabs);
        app.selectTab(tabs, 1);
        Fragment attendo = page("AttendO Events");
        // Each tab reloads on its own: a failed pull, then new data, then a pull that shows it.
        offline(() -> app.pull(attendo.getView()));
        attendedEvent("3", "Bridge Inspection Day", "2025-03-01", "2");
        app.pull(attendo.getView());
        assertEquals(Arrays.asList("Bridge Inspection Day"), names(attendo));

        app.selectTab(tabs, 2);
        Fragment personal = page("Personal Events");
        offline(() -> app.pull(personal.getView()));
        personalEvent("2", "Concrete Webinar", "2024-01-20", "0.75");
        app.pull(personal.getView());
        assertEquals(Arrays.asList("Site Safety Course", "Concrete Webinar"), names(personal));
    }

    @Test
    public void personalEventIsAddedWithPicturesAndShown() throws Exception {
        File picture = folder.newFile("course.png");
        // Writes a real 40×30 PNG so the picker hands back a readable image file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Grants the storage and camera permissions the add-pictures step needs, so no permission
        // request is shown.
        AppDriver.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        app.login("guest@attendo.example", "guest123");
        app.tap(R.id.tab_cpd);
        app.selectTab(in(fragment(Cpd_MainFragment.class, null), R.id.tabs), 2);
        in(page("Personal Events"), R.id.menu_add).performClick();
        app.settle();

        Fragment form = fragment(CreateNonAttendoFragment.class, null);
        ((TextView) in(form, R.id.ed_event_name)).setText("Site Safety Course");
        in(form, R.id.tv_date).performClick();
        app.settle();
        // The month is zero-based: 5 is shown as month 06 on the detail screen.
        app.pickDate(2024, 5, 10);
        ((TextView) in(form, R.id.ed_cpd)).setText("1.5");
        ((TextView) in(form, R.id.ed_address)).setText("Mill Lane, Manchester");
        ((TextView) in(form, R.id.ed_description)).setText("Scaffold and harness checks.");
        // The picker activity returns this path the next time it opens.
        ImagePickerActivity.pickNext(picture.getPath());
        in(form, R.id.tv_add_pictures).performClick();
        app.settle();
        // One thumbnail appears for the one picked file.
        assertEquals(1, ((ViewGroup) in(form, R.id.view_pictures)).getChildCount());
        in(form, R.id.btn_submit).performClick();
        app.settle();

        // back on the tab, which keeps the list it loaded before: a pull brings the new event
        Fragment personal = page("Personal Events");
        app.pull(personal.getView());
        assertEquals(Arrays.asList("Site Safety Course"), names(personal));
        // The row shows the entered hours with a "CPD : " prefix.
        assertEquals("CPD : 1.5", ((TextView) in(personal, R.id.tv_event_cpd)).getText().toString());
        app.tapItem(in(personal, R.id.events_list), 1);

        Fragment detail = fragment(NotAttendoEventDetailFragment.class, null);
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tv_event_name, R.id.tv_date, R.id.tv_cpd, R.id.tv_address, R.id.tv_description}) {
            texts(detail.getView(), id, shown);
        }
        assertEquals(Arrays.asList("Site Safety Course", "2024-06-10", "CPD hours: 1.5", "Mill Lane, Manchester", "Scaffold and harness checks."), shown);
        // The detail pager holds exactly the one stored picture.
        assertEquals(1, ((ViewPager) in(detail, R.id.vp_images)).getAdapter().getCount());
    }

    // ---- data the jobs need beyond the seed ----

    /** Another past event of the organiser (seed event 1 with this id, name, date and CPD), attended by the guest. */
    private void attendedEvent(String id, String name, String date, String cpd) {
        // Copies seed event 1 under the new id, sets its CPD hours, and records user 2 as attended
        // on the same date.
        app.addEvent("1", id, name, date).addProperty("event_cpd", cpd);
        app.add("attendance", "{event_id:'" + id + "',user_id:'2',status:'attended',date:'" + date + "'}");
    }

    private void personalEvent(String id, String name, String date, String cpd) {
        // Personal events are stored with an empty address and description and no pictures.
        app.add("non_attendo_events", "{non_event_id:'" + id + "',user_id:'2',non_event_name:'" + name + "',non_event_date:'" + date
                + "',non_event_cpd:'" + cpd + "',non_event_address:'',non_event_description:'',non_event_pictures:[]}");
    }

    /** A logbook question as CreateEventEndpoints stores it, and the event's has_logbook. */
    private void textQuestion(String id, String eventId, String question) {
        // The index reuses the question id, so questions keep the order of their ids.
        app.add("logbook_questions", "{question_id:'" + id + "',event_id:'" + eventId + "',question:'" + question
                + "',index:'" + id + "',type:'text'}");
        app.server.store().find("events", "event_id", eventId).addProperty("has_logbook", "yes");
    }

    private void checkboxQuestion(String id, String eventId, String question, String... options) {
        textQuestion(id, eventId, question);
        // Re-reads the stored row and changes its type to checkbox. The options array is built by
        // wrapping each option in single quotes and joining them with commas.
        JsonObject row = app.server.store().find("logbook_questions", "question_id", id);
        row.addProperty("type", "checkbox");
        row.add("options", JsonParser.parseString("['" + String.join("','", options) + "']"));
    }

    // ---- the screens ----

    /** The fragment of this class on screen, searched through the child fragments; with this "event_type" when given. */
    private <T extends Fragment> T fragment(Class<T> cls, String eventType) {
        // The search starts at the activity's top-level fragments and goes through every level of
        // child fragments.
        T found = find(((FragmentActivity) app.current()).getSupportFragmentManager().getFragments(), cls, eventType);
        if (found == null) {
            throw new AssertionError("no " + cls.getSimpleName() + " " + eventType + " on screen:\n" + app.screen());
        }
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> cls, String eventType) {
        for (Fragment f : fragments) {
            // Fragments that are not added or have no view are skipped, and so are their children;
            // pager pages not yet created are never matched.
            if (!f.isAdded() || f.getView() == null) {
                continue;
            }
            // A null eventType matches any fragment of the class. When one is given, a fragment
            // with no arguments throws a NullPointerException here.
            if (cls.isInstance(f) && (eventType == null || eventType.equals(f.getArguments().getString("event_type")))) {
                return cls.cast(f);
            }
            // The search goes depth first, so a matching parent is returned before any of its
            // children are checked.
            T child = find(f.getChildFragmentManager().getFragments(), cls, eventType);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The page of a pager showing this list (its "event_type"). */
    private Fragment page(String eventType) {
        // Fragment.class matches every fragment, so only the "event_type" argument picks the page.
        return fragment(Fragment.class, eventType);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T in(Fragment f, int id) {
        // The cast is unchecked; a view of the wrong type fails with ClassCastException where the
        // result is assigned.
        return (T) f.getView().findViewById(id);
    }

    /** The event names the fragment's list shows, top to bottom. */
    private List<String> names(Fragment f) {
        // Settling first lets pending loads and filters reach the list before its rows are read.
        app.settle();
        List<String> names = new ArrayList<>();
        texts(f.getView(), R.id.tv_event_name, names);
        return names;
    }

    private static void texts(View v, int id, List<String> out) {
        // Hidden subtrees are skipped entirely, so rows of a hidden list and hidden option views
        // are not counted.
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    /** A step taken while the server can't be reached: its requests fail. */
    private void offline(Runnable step) {
        // The step runs with requests failing, and the app is put back online after it returns.
        app.offline();
        step.run();
        app.online();
    }

    /** Opens the fragment's sort menu and taps the item. */
    private void sortBy(Fragment f, int fab, int item) {
        app.speedDial(in(f, fab), item);
    }

    private void search(Fragment f, String text) {
        app.search(f.getView(), text);
    }

    /** The rows of a RecyclerView, after a layout pass. */
    private List<View> rows(RecyclerView rv) {
        // laidOut forces a layout pass. Without it, findViewHolderForAdapterPosition returns null
        // for rows that were never bound, and the loop would throw.
        app.settle();
        AppDriver.laidOut(rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }
}
