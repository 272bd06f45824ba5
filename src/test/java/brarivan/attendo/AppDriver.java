/*
 * Wraps a Robolectric session of the app so that each call reads like something a person does.
 * Activities sit on a stack of controllers, with a parallel stack holding the intents that started
 * them. launch pushes onto both. settle runs after every action and keeps running the main looper
 * until the app's OkHttp calls and posted work go quiet; each round it calls follow, which pushes
 * activities the app started and pops finished ones, handing back their results. View lookups
 * search showing dialogs before the current activity, and stop must run last so it can destroy the
 * activities and clear the attendo.server property.
 */
package brarivan.attendo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.yalantis.taurus.PullToRefreshView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import apiserver.ApiServer;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.View.Activities.ActivityLogin;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Drives the app under Robolectric the way a person would: starts the API server stand-in on a
 * free port and points the app at it (attendo.server), launches activities, lets the main looper
 * and the HTTP calls settle, follows the activities the app starts and hands results back.
 * It also holds the steps and readings the end-to-end tests share (menu sheet, tabs, lists,
 * alerts, permissions) and puts their data into the server's store.
 * Used by the end-to-end tests and the README's start command.
 */
public class AppDriver {

    /**
     * Started on port 0 so the system picks a free port; addEvent and add seed its store through
     * this field.
     */
    public final ApiServer server;
    /**
     * push adds at the front, so peek is the current activity; activities covered through follow
     * have already been paused, which is why stop() has to cope with pause() failing.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Kept in step with stack, one intent per controller, pushed and popped together; follow uses
     * the popped intent to deliver a result to the caller that asked for it.
     */
    private final Deque<Intent> startIntents = new ArrayDeque<>();

    public AppDriver() throws IOException {
        server = ApiServer.start(0);
        // Must come after start(0), because the real port is only known once the server has bound
        // it.
        online();
        // the host's media player plays any sound the app gives it (the QR scanner's shutter): 0.1 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public void stop() {
        // Walks the stack from the top down.
        for (ActivityController<? extends Activity> c : stack) {
            try {
                // An activity that follow() already paused can fail a second pause(); such an
                // activity is then only stopped and destroyed.
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyPaused) {
                c.stop().destroy();
            }
        }
        // Cleared so that a later test in the same JVM does not point at this server's address.
        System.clearProperty("attendo.server");
        server.stop();
    }

    /** Points the app at a closed port: its requests fail as with no network, until online(). */
    public void offline() {
        System.setProperty("attendo.server", "http://127.0.0.1:1");
    }

    public void online() {
        System.setProperty("attendo.server", "http://127.0.0.1:" + server.port());
    }

    public Activity current() {
        // Null before anything is launched and after every activity has finished.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the first settle.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.push(c);
        startIntents.push(intent);
        // The previous top is not paused here; only activities the app itself starts go through
        // follow's pause.
        settle();
        return c.get();
    }

    /** Logs in through the login screen and returns the screen the app opens then. */
    public Activity login(String email, String password) {
        launch(ActivityLogin.class);
        fillLogin(email, password);
        // Whatever is on top once the login tap settles, which is the login screen itself if
        // nothing new was started.
        return current();
    }

    /** On the login screen: types the email and password and taps Login. */
    public void fillLogin(String email, String password) {
        type(R.id.ed_email, email);
        type(R.id.ed_password, password);
        tap(R.id.btn_login);
    }

    /** Opens an item of the menu sheet (the More tab of the user's bottom bar). */
    public void menu(int item) {
        // Organisation and guest users have different bottom bars; whichever bar is shown decides
        // which More tab gets tapped.
        tap(current().findViewById(R.id.bottomBar_org).isShown() ? R.id.tab_more_org : R.id.tab_more_guest);
        tap(item);
        // A full second of looper time, so delayed work after the tap runs before the next step.
        settle(Duration.ofSeconds(1));
    }

    /** The screen in ActivityMain's content container. */
    public Fragment content() {
        // Only for FragmentActivity screens; null when the container holds no fragment.
        return ((FragmentActivity) current()).getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    /** Runs the main looper for a while (delays included), waiting for the app's HTTP calls. */
    public void settle(Duration wait) {
        // Wall-clock limit of 20 s: if calls never finish, the loop gives up and returns without
        // failing.
        long end = System.currentTimeMillis() + 20000;
        // Looper time still to be advanced; it goes down by 100 ms each round.
        long clock = wait.toMillis();
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            // Advances at most 100 ms per round; once the wait is used up, idleFor(0) only runs
            // tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clock > 0 ? Math.min(clock, 100) : 0));
            clock -= 100;
            // Started or finished activities are handled every round, so a new screen's own calls
            // join the wait.
            follow();
            // Only calls made through Globals.okHttpClient are waited for; a separate client, as
            // in post(), is not seen here.
            okhttp3.Dispatcher d = Globals.okHttpClient.dispatcher();
            if (d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                // Returns after three quiet rounds in a row once the wait is used up: with the
                // default 300 ms and nothing pending, rounds one to three advance 100 ms each, and
                // the third round returns with clock at 0.
                if (++quiet >= 3 && clock <= 0) {
                    return;
                }
            } else {
                // Any pending call or task resets the count of quiet rounds.
                quiet = 0;
            }
            try {
                // Gives OkHttp's threads and the server real time to make progress between looper
                // rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without rethrowing.
                return;
            }
        }
    }

    public void settle() {
        settle(Duration.ofMillis(300));
    }

    /** Opens what the current activity started, and closes it when it finished, handing its result back. */
    private void follow() {
        Activity top = current();
        if (top == null) {
            return;
        }
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start is seen
        // only once; the application's queue catches starts made through the application context.
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Intents without a component (implicit ones) are read and dropped, so nothing opens for
        // them.
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls;
            try {
                // The class must be on the test classpath; otherwise the test stops with
                // IllegalStateException.
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Only a top that stays alive is paused as it is covered; one that finished while
            // starting the next activity is cleared later by the loop that pops finishing
            // activities.
            if (!top.isFinishing()) {
                stack.peek().pause();
            }
            stack.push(Robolectric.buildActivity(cls, next).setup());
            startIntents.push(next);
            // Handles one transition per call; because settle calls follow every round, chains of
            // starts are followed over several rounds.
            return;
        }
        if (top.isFinishing()) {
            ShadowActivity shadow = shadowOf(top);
            // The controller and its intent are popped together so the two stacks stay aligned.
            ActivityController<? extends Activity> done = stack.pop();
            Intent started = startIntents.pop();
            done.pause().stop().destroy();
            // Activities below it that have also finished are removed as well, so the result
            // reaches the first live one.
            while (current() != null && current().isFinishing()) {
                stack.pop().stop().destroy();
                startIntents.pop();
            }
            if (current() != null) {
                try {
                    // Hands back the finished activity's result code and data, keyed by the intent
                    // that started it so Robolectric can match it to the caller's request.
                    shadowOf(current()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // the caller did not ask for a result
                }
                // The revealed activity was paused when it was covered, so it is resumed here.
                stack.peek().resume();
            }
        }
    }

    public <T extends View> T view(int id) {
        // Dialogs are searched first, latest first, so an id in a showing dialog wins over the
        // same id on the activity beneath.
        for (Dialog dialog : showingDialogs()) {
            if (dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        T v = current().findViewById(id);
        if (v == null) {
            // Fails the test with the resource name and the screen, for example "no view ed_email
            // on ActivityMain".
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                    + " on " + current().getClass().getSimpleName());
        }
        return v;
    }

    public void tap(int id) {
        view(id).performClick();
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
    }

    /** The screen goes to the background and comes back, as behind a dialog of the system's. */
    public void pauseAndResume() {
        // Pauses and resumes only the top activity; stop is never called.
        stack.peek().pause().resume();
        settle();
    }

    public void back() {
        // If onBackPressed finishes the activity, the settle below pops it through follow.
        current().onBackPressed();
        settle();
    }

    public String text(int id) {
        // Works for any TextView, including buttons and edit fields.
        return ((TextView) view(id)).getText().toString();
    }

    /** The alert on show: the latest dialog. */
    public Dialog alertDialog() {
        // This is the latest dialog ever shown, so the assertion fails unless that dialog is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("an alert is shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The alert on show as "header: message". */
    public String alert() {
        Dialog dialog = alertDialog();
        // Needs a dialog layout with tv_header and tv_msg; for example, header "Login" and message
        // "Done" give "Login: Done".
        return ((TextView) dialog.findViewById(R.id.tv_header)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.tv_msg)).getText();
    }

    /** Taps a tab of the screen's tab row. */
    public void selectTab(int position) {
        // The tab row must carry the id tabs, either on a showing dialog or on the current screen.
        selectTab(view(R.id.tabs), position);
    }

    public void selectTab(TabLayout tabs, int position) {
        // Clicks the tab's own view so the app's listeners run as they would for a touch; a
        // position out of range yields null and fails.
        tabs.getTabAt(position).view.performClick();
        settle();
    }

    /** Taps the speed dial's button, then its item. */
    public void speedDial(ViewGroup fab, int item) {
        // The dial's main button is its last child; tapping it first opens the dial before the
        // item is tapped.
        fab.getChildAt(fab.getChildCount() - 1).performClick();
        fab.findViewById(item).performClick();
        settle();
    }

    /** Pulls the list inside v down, which asks the server again. */
    public void pull(View v) {
        ((PullToRefreshView) v.findViewById(R.id.pull_to_refresh)).pull();
        // A second of looper time lets the refresh's delayed steps and its request finish.
        settle(Duration.ofSeconds(1));
    }

    /** Types into the search field inside v. */
    public void search(View v, String text) {
        ((EditText) v.findViewById(R.id.ed_search)).setText(text);
        settle();
    }

    /** v after a layout pass on a screen tall enough for every row of the tests' lists. */
    public static <T extends View> T laidOut(T v) {
        // Exactly 1080×6000 px, so a RecyclerView binds every row that fits within 6000 px; rows
        // beyond that get no view holder.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    /** The item view of a list row, after a layout pass. */
    public static View row(RecyclerView list, int position) {
        // A position outside the adapter, or one that was not laid out, has a null holder and so
        // throws NullPointerException.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    public void tapRow(RecyclerView list, int position) {
        row(list, position).performClick();
        settle();
    }

    /** Taps a row of a list as a person does: its view, position and id. */
    public void tapItem(ListView list, int position) {
        // Converts the adapter position to a child index: with the first visible row at 2,
        // position 5 is child 3; performItemClick then calls the list's item-click listener.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        settle();
    }

    /** In the date picker on show: picks the day (month from 0) and taps OK. */
    public void pickDate(int year, int month, int day) {
        ((DatePickerDialog) current().getFragmentManager().findFragmentByTag("")).onDayOfMonthSelected(year, month, day);
        // The picker is a platform fragment found by tag through getFragmentManager(); after
        // onDayOfMonthSelected, view() finds OK in the showing dialog because dialogs are searched
        // first.
        tap(R.id.ok);
    }

    /** Taps the map on show at this point and waits until the screen shows the address it looks up. */
    public void tapMap(LatLng point) {
        // A one-element array, because the lambda can only capture an effectively final variable;
        // it is filled when getMapAsync's callback runs on the looper.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) current().getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map callback runs during this settle; without it, map[0] would still be null.
        settle();
        map[0].click(point);
        settle();
        // Polls up to 100 rounds of 100 ms until the address field is filled; if it stays empty,
        // the method returns without failing.
        for (int i = 0; i < 100 && text(R.id.tv_address).isEmpty(); i++) {
            settle(Duration.ofMillis(100));
        }
    }

    /** The person allows in the settings what these permissions ask for. */
    public static void grant(String... permissions) {
        // Grants at application level, so permission checks report these as granted without any
        // dialog being shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The person allows what the permission dialog the app has just shown asks for; gives the
     * request's code. The app goes on when the main looper runs (settle).
     */
    public int allowPermissions() {
        ShadowActivity screen = shadowOf(current());
        // Needs a request made by the current activity; otherwise this is null.
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        // The request shows up as an activity started for result; taking it off the queue here
        // also keeps follow() from opening it.
        Intent dialog = screen.getNextStartedActivityForResult().intent;
        // Granted before the result is delivered, so a check inside the app's callback already
        // sees the permissions as allowed.
        grant(request.requestedPermissions);
        // The results array is all zeros, which equals PackageManager.PERMISSION_GRANTED, one
        // entry per requested name.
        screen.receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]));
        return request.requestCode;
    }

    /** The person allows the storage dialog, then the camera dialog it leads to, as a picture asks. */
    public void allowStorageThenCamera() {
        allowPermissions();
        // Settling between the two dialogs lets the app react to the first grant and ask for the
        // camera.
        settle();
        allowPermissions();
        settle();
    }

    /** The dialogs on the screen, the latest first. */
    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // getShownDialogs lists dialogs in the order they were shown; inserting at 0
                // reverses that to latest first, and dismissed dialogs are left out.
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    /** The texts on the screen: the shown dialogs', latest first, then the current activity's. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : showingDialogs()) {
            texts(dialog.getWindow().getDecorView(), out);
            // Separates each dialog's block of texts from the next.
            out.append("---\n");
        }
        if (current() != null) {
            texts(current().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        // isShown also checks the ancestors, so a hidden container hides all of its texts.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                // An empty field shows its hint in parentheses; for example, an empty ed_email
                // with hint Email gives "[ed_email] (Email)".
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (t.length() > 0) {
                // Views without an id (NO_ID is -1) print empty brackets.
                String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                // Newlines become spaces so that each view stays on one line.
                out.append("  [").append(id).append("] ").append(t.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /** The texts of the visible views inside v, one a line. */
    public static String visibleTexts(View v) {
        // Only v's own visibility is checked, not its parents'; unlike screen(), empty texts still
        // add an empty line and hints are not used.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(visibleTexts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    // ---- the server's data, as another device or an earlier run left it ----

    /** Puts a copy of seeded event copyOf with this id, name and date into the store; gives it. */
    public JsonObject addEvent(String copyOf, String id, String name, String date) {
        // deepCopy leaves the seeded row unchanged while the copy receives the new fields.
        JsonObject event = server.store().find("events", "event_id", copyOf).deepCopy();
        event.addProperty("event_id", id);
        event.addProperty("event_name", name);
        event.addProperty("event_date", date);
        server.store().table("events").add(event);
        return event;
    }

    /** Adds a row, written as JSON, to a table of the store. */
    public void add(String table, String json) {
        // The JSON must be an object; parseString throws on text that is not valid JSON.
        server.store().table(table).add(JsonParser.parseString(json).getAsJsonObject());
    }

    /** Sends a form to an endpoint of the server straight, not through the app; gives the reply. */
    public JsonObject post(String endpoint, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // fields alternate name and value: post("login", "email", e, "password", p) sends two
        // fields, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // Goes straight to this server's port regardless of attendo.server, so it works even while
        // offline() is set.
        Request request = new Request.Builder().url("http://127.0.0.1:" + server.port() + "/api/v0.1/" + endpoint)
                .post(form.build()).build();
        // A separate, synchronous client: the reply is read before returning, settle does not
        // count this call, and try-with-resources closes the response.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
