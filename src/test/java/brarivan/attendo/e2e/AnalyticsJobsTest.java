package brarivan.attendo.e2e;

import static brarivan.attendo.AppDriver.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brarivan.attendo.AppDriver;
import brarivan.attendo.AppTestBase;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;

/**
 * The organiser's analytics jobs, from ActivityMain's Analytic tab against the server
 * stand-in. What the screens show comes from what guests did on the server: the seeded guest
 * attended the past event "Winter Cardiology Update" (and is interested in an upcoming one).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest extends AppTestBase {

    /**
     * Month labels in the order the line chart lists them, spelled as the app spells them. Index 0
     * is January, matching getMonthValue() - 1 below.
     */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sept", "Oct", "Nov", "Dec"};

    // ---- what guests did ----

    /** A past event of the organiser like the seeded one, under another name and date. */
    private String pastEvent(String name, String date) {
        // The event takes the store's next free event_id and belongs to user "1", the organiser's
        // id, as the refusal test's removal shows.
        return app.addEvent("1", app.server.store().nextId("events", "event_id"), name, date).get("event_id").getAsString();
    }

    /**
     * On "Winter Cardiology Update" (event 1) the seeded guest fills the logbook and the feedback
     * (through the endpoints) and has visited the exhibitor (stored: the scanner closes with the
     * event); a second guest marked interest today.
     */
    private void guestsTookPart() throws IOException {
        app.add("logbook_questions", "{\"question_id\":\"1\",\"event_id\":\"1\",\"index\":\"0\",\"type\":\"text\","
                + "\"question\":\"What will you change in your practice?\"}");
        app.add("logbook_questions", "{\"question_id\":\"2\",\"event_id\":\"1\",\"index\":\"1\",\"type\":\"checkbox\","
                + "\"question\":\"Which sessions helped?\",\"options\":[\"Welcome\",\"Case reviews\",\"Panel\",\"Q&A\"]}");
        app.add("feedback_questions", "{\"question_id\":\"1\",\"event_id\":\"1\",\"index\":\"0\",\"question\":\"How was the event overall?\"}");
        app.add("feedback_questions", "{\"question_id\":\"2\",\"event_id\":\"1\",\"index\":\"1\",\"question\":\"How well was it organised?\"}");
        // Checkbox answers are zero-based option positions as strings, so "1" and "3" pick Case
        // reviews and Q&A, the second and fourth ticks checked later.
        assertEquals("true", app.post("guest_fill_logbook", "user_id", "2", "event_id", "1", "logbook_answer",
                "[{\"question_id\":\"1\",\"answer\":\"Earlier ECGs\"},{\"question_id\":\"2\",\"answer\":[\"1\",\"3\"]}]").get("status").getAsString());
        // The feedback post carries the comment and an answer array pairing each question id with
        // a rating as a decimal string.
        assertEquals("true", app.post("guest_fill_feedback", "user_id", "2", "event_id", "1", "comment", "Great case reviews",
                "feedback_answer", "[{\"question_id\":\"1\",\"answer\":\"4.5\"},{\"question_id\":\"2\",\"answer\":\"3.0\"}]").get("status").getAsString());
        // The link between exhibitor and event is stored before the visit that refers to both.
        app.add("event_exhibitors", "{\"event_id\":\"1\",\"exhibitor_id\":\"1\"}");
        app.add("exhibitor_visits", "{\"exhibitor_id\":\"1\",\"event_id\":\"1\",\"user_id\":\"2\",\"date\":\"2024-02-15\",\"time\":\"11:02 AM\"}");
        app.add("users", "{\"user_id\":\"3\",\"user_type\":\"guest\",\"email\":\"lee.wong@attendo.example\",\"user_name\":\"lee.wong\","
                + "\"first_name\":\"Lee\",\"last_name\":\"Wong\",\"profession\":\"Nurse\",\"organisation_id\":\"1\",\"profile_visibility_status\":\"public\"}");
        // The interest is dated today, so this new guest counts as the current month's newcomer in
        // the line chart.
        app.add("attendance", "{\"event_id\":\"1\",\"user_id\":\"3\",\"status\":\"interested\",\"date\":\"" + LocalDate.now() + "\",\"time\":\"10:00 AM\"}");
    }

    // ---- the screens ----

    private void openAnalytics() {
        app.login("organiser@attendo.example", "organiser123");
        app.tap(R.id.tab_analytic);
    }

    private List<String> listedEvents() {
        ListView list = app.view(R.id.events_list);
        List<String> names = new ArrayList<>();
        // Positions before getHeaderViewsCount() are header rows rather than events, so they are
        // skipped.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) names.add(((Events) list.getItemAtPosition(i)).getEvent_name());
        return names;
    }

    private void sortBy(int item) {
        app.speedDial(app.view(R.id.fab_sort), item);
    }

    private void openEvent(String name) {
        ListView list = app.view(R.id.events_list);
        // Header rows shift positions, so the event's index among the names is offset by the
        // header count.
        app.tapItem(list, list.getHeaderViewsCount() + listedEvents().indexOf(name));
    }

    /** The view of the event detail's page on show. */
    private View shownPage() {
        for (Fragment page : app.content().getChildFragmentManager().getFragments()) {
            // The page on show is the child fragment that has a view and whose user-visible hint
            // is set.
            if (page.getView() != null && page.getUserVisibleHint()) return page.getView();
        }
        throw new AssertionError("no page on show");
    }

    private void tapRow(int listId) {
        app.tapRow(shownPage().findViewById(listId), 0);
    }

    /** The HTML the app last loaded into the WebView, or null. */
    private String page(int webViewId) {
        WebView web = app.view(webViewId);
        // Robolectric keeps the last loadDataWithBaseURL call, and no call at all gives null,
        // which the refusal test relies on.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    // ---- the jobs ----

    @Test
    public void statisticsListThePastEventsWithSearchSortAndRefresh() {
        pastEvent("Autumn Audit Workshop", "2024-10-03");
        openAnalytics();
        assertEquals("Statistics", app.text(R.id.tv_actionbar_title));
        assertEquals(Arrays.asList("Autumn Audit Workshop", "Winter Cardiology Update"), listedEvents());

        // The search is case-insensitive: "winter" finds "Winter Cardiology Update".
        app.type(R.id.ed_search, "winter");
        assertEquals(Arrays.asList("Winter Cardiology Update"), listedEvents());
        app.type(R.id.ed_search, "");
        // Clearing the search brings both events back before sorting.
        sortBy(R.id.sort_09);
        assertEquals(Arrays.asList("Winter Cardiology Update", "Autumn Audit Workshop"), listedEvents());
        sortBy(R.id.sort_az);
        assertEquals(Arrays.asList("Autumn Audit Workshop", "Winter Cardiology Update"), listedEvents());

        pastEvent("Spring Nursing Forum", "2024-04-10");
        // An event added on the server appears only after pull-to-refresh, and the list comes back
        // in name order.
        app.pull(app.view(R.id.pull_to_refresh));
        assertEquals(Arrays.asList("Autumn Audit Workshop", "Spring Nursing Forum", "Winter Cardiology Update"), listedEvents());
    }

    @Test
    public void anEventsTabsShowItsGuestsExhibitorVisitsLogbooksAndFeedback() throws IOException {
        guestsTookPart();
        openAnalytics();
        openEvent("Winter Cardiology Update");
        // The event's first tab lists interested guests.
        assertEquals("Interested Guests", app.text(R.id.tv_title));
        assertEquals("lee.wong\nlee.wong@attendo.example\nNurse\n", visibleTexts(shownPage().findViewById(R.id.lv_guest)));
        // Lee's row view is kept so it can be handed to the attended list's adapter as a recycled
        // view.
        View leesRow = ((ListView) shownPage().findViewById(R.id.lv_guest)).getChildAt(0);
        app.selectTab(1);
        assertEquals("Attended Guests", app.text(R.id.tv_title));
        ListView attended = shownPage().findViewById(R.id.lv_guest);
        // sam.patel's row shows no email line.
        assertEquals("sam.patel\nCivil Engineer\n", visibleTexts(attended));
        // a row view handed on, as a scrolling list does, shows the other organisation's guest without an email
        assertEquals("sam.patel\nCivil Engineer\n", visibleTexts(attended.getAdapter().getView(0, leesRow, attended)));

        app.selectTab(2);
        // The exhibitors page lists each exhibitor's name and then company.
        assertTrue(visibleTexts(shownPage()).contains("Dana Okafor\nMedline Diagnostics\n"));
        tapRow(R.id.rv_exhibitors);
        assertEquals("Dana Okafor", app.text(R.id.tv_exhibitor_name));
        // The count is the single stored visit, and the visitor row includes the guest's email.
        assertEquals("Visitors : 1", app.text(R.id.tv_visitor_count));
        assertEquals("sam.patel\nguest@attendo.example\nCivil Engineer\n", visibleTexts(app.view(R.id.lv_visitors)));
        // Back returns from the exhibitor detail to the event's tabs.
        app.back();

        app.selectTab(3);
        // tv_count shows one guest who filled the logbook.
        assertEquals("1", ((TextView) shownPage().findViewById(R.id.tv_count)).getText().toString());
        tapRow(R.id.rv_guest);
        assertEquals("+44 161 496 0002", app.text(R.id.tv_phone));
        // The recycler view is laid out first, because findViewHolderForAdapterPosition finds only
        // holders that are bound.
        RecyclerView answers = AppDriver.laidOut(app.<RecyclerView>view(R.id.rv_logbook));
        View text = answers.findViewHolderForAdapterPosition(0).itemView;
        View ticks = answers.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Earlier ECGs", ((TextView) text.findViewById(R.id.et_answer)).getText().toString());
        // The stored answer ["1","3"] shows ticks on check2 and check4.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(ticks.findViewById(R.id.check1).getVisibility() == View.VISIBLE,
                ticks.findViewById(R.id.check2).getVisibility() == View.VISIBLE, ticks.findViewById(R.id.check3).getVisibility() == View.VISIBLE,
                ticks.findViewById(R.id.check4).getVisibility() == View.VISIBLE));
        app.back();

        app.selectTab(4);
        assertEquals("1", ((TextView) shownPage().findViewById(R.id.tv_count)).getText().toString());
        tapRow(R.id.rv_guest);
        // The feedback detail shows the guest's comment and one rating bar per question.
        assertEquals("Great case reviews", app.text(R.id.edt_feed_quest));
        RecyclerView ratings = AppDriver.laidOut(app.<RecyclerView>view(R.id.rv_logbook));
        assertEquals(2, ratings.getAdapter().getItemCount());
        // Each rating bar shows exactly the posted value, 4.5 and 3.0, with a delta of 0.
        assertEquals(4.5f, ((RatingBar) ratings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.simpleRatingBar)).getRating(), 0);
        assertEquals(3.0f, ((RatingBar) ratings.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.simpleRatingBar)).getRating(), 0);
    }

    @Test
    public void aTabsReportIsEmailedWithTheServersMessage() {
        openAnalytics();
        openEvent("Winter Cardiology Update");
        app.selectTab(1);
        app.tap(R.id.img_email_analytics);
        // The confirm dialog names the report by the tab's title.
        assertEquals("Do you want to email a report of Attended Guests to yourself?", app.text(R.id.tv_msg));
        app.tap(R.id.btn_ok);
        // The alert repeats the server's message, which here counts one attended guest.
        assertEquals("Info!: The Attended Guests report of Winter Cardiology Update (1 guests) has been e-mailed to "
                + "organiser@attendo.example.", app.alert());
    }

    @Test
    public void graphsDrawTheServersTotalsMonthlyNewcomersAndEventRatings() throws IOException {
        guestsTookPart();
        // the seeded guest also attended an autumn event and rated it 5
        String autumn = pastEvent("Autumn Audit Workshop", "2024-10-03");
        // The autumn event gets an attendance row and one feedback question, rated 5 below, which
        // produces the second bar.
        app.add("attendance", "{\"event_id\":\"" + autumn + "\",\"user_id\":\"2\",\"status\":\"attended\",\"date\":\"2024-10-03\",\"time\":\"10:00 AM\"}");
        app.add("feedback_questions", "{\"question_id\":\"3\",\"event_id\":\"" + autumn + "\",\"index\":\"0\",\"question\":\"How was it?\"}");
        assertEquals("true", app.post("guest_fill_feedback", "user_id", "2", "event_id", autumn, "comment", "",
                "feedback_answer", "[{\"question_id\":\"3\",\"answer\":\"5\"}]").get("status").getAsString());
        openAnalytics();
        app.selectTab(1);
        assertEquals("Graphs", app.text(R.id.tv_actionbar_title));

        // 2 interested (the new guest in the past event, the seeded guest in the upcoming one, the
        // only one still expected) and 2 attended
        String pie = page(R.id.pie_wv);
        // The loaded HTML is the failure message, so a mismatch prints what the WebView was given.
        assertTrue(pie, pie.contains("<set label='Total Guests' value='4' /><set label='Expected Guests' value='1' />"
                + "<set label='Interested Guests' value='2' /><set label='Attended Guests' value='2'/></chart>\");"));
        // the seeded guest first came in 2024; the new guest this month
        String line = page(R.id.line_wv);
        // getMonthValue is 1-based, so in March month is 2, and only "Mar" must read 1 while the
        // other eleven read 0.
        int month = LocalDate.now().getMonthValue() - 1;
        for (int i = 0; i < 12; i++) {
            assertTrue(MONTHS[i], line.contains("<set label='" + MONTHS[i] + "' value='" + (i == month ? 1 : 0) + "'"));
        }
        // The last data point is followed by the closing chart markup.
        assertTrue(line, line.contains("'/></chart>\");"));
        // one bar per rated event: its mean rating, its name as the label
        BarData bars = app.<BarChart>view(R.id.bar_chart).getData();
        // Bars are labelled with event names, Winter before Autumn.
        assertEquals(Arrays.asList("Winter Cardiology Update", "Autumn Audit Workshop"), bars.getXVals());
        assertEquals(2, bars.getDataSet().getYVals().size());
        // Winter's ratings 4.5 and 3.0 average 3.75, shown as 3.8, while Autumn's single 5 stays
        // 5.
        assertEquals(3.8f, bars.getDataSet().getYVals().get(0).getVal(), 0);
        assertEquals(5f, bars.getDataSet().getYVals().get(1).getVal(), 0);

        Matcher script = Pattern.compile("<script type=\"text/javascript\" src=\"file:///android_asset/([^\"]+)\">").matcher(pie);
        assertTrue(script.find());
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(script.group(1))) {
            assertNotNull(asset);
        }
    }

    // ---- refusals ----

    @Test
    public void graphsDrawNothingWhenTheServerRefuses() {
        app.login("organiser@attendo.example", "organiser123");
        // the account is then gone from the server, which has no analytics for it
        app.server.store().table("users").remove(app.server.store().find("users", "user_id", "1"));
        app.tap(R.id.tab_analytic);
        app.selectTab(1);
        assertEquals("Graphs", app.text(R.id.tv_actionbar_title));
        // When the server refuses, neither WebView is ever given HTML.
        assertNull(page(R.id.pie_wv));
        assertNull(page(R.id.line_wv));
    }
}
