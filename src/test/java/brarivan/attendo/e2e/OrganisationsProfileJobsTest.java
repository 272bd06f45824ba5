/*
 * Drives the app end to end under Robolectric through the More tab's organisations, exhibitors,
 * profile and contact screens, with every request answered by the test server that the tests reach
 * through app.server.store(). Each test logs in and opens a menu item through menu(), acts through
 * the AppDriver inherited as app, then checks both what the screen shows and what the store holds.
 * Several tests edit store rows directly and then pull to refresh, so the screen changes only
 * after the pull. The geocoder fix in the @Before method gives every map tap the same address,
 * which the map-picking test expects in the app's own order.
 */
package brarivan.attendo.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gun0912.tedpicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import brarivan.attendo.AppDriver;
import brarivan.attendo.AppTestBase;
import brarivan.attendo.FixedGeocoder;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.Model.User;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.PickLocationActivity;
import brarivan.attendo.View.Fragments.EditProfileFragment;
import brarivan.attendo.View.Fragments.EventsDetailPagerFragment;
import brarivan.attendo.View.Fragments.ExhibitorDetail_MainFragment;
import brarivan.attendo.View.Fragments.Organisation_MainFragment;
import brarivan.attendo.View.Fragments.OrganisationsFragment;
import brarivan.attendo.View.Fragments.ProfileFragment;

/**
 * Organisations, exhibitors, profile and contact support, from ActivityMain's menu sheet
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedGeocoder.class)
public class OrganisationsProfileJobsTest extends AppTestBase {

    /**
     * Runs before every test, so even tests that never open the map share one address; the map
     * test's expected text is built from these four parts.
     */
    @Before
    public void onDeansgate() {
        // every point on the map is on Deansgate
        FixedGeocoder.at("100 Deansgate", "England", "Manchester", "United Kingdom");
    }

    // ---- helpers ----

    /** Logs in and opens an item of the menu sheet (the More tab). */
    private void menu(String email, String password, int item) {
        // Order matters: the menu item is opened on whatever screen the login leaves, and item is
        // a menu id such as R.id.view_profile.
        app.login(email, password);
        app.menu(item);
    }

    private void tapRow(int recyclerId, int position) {
        // The RecyclerView is looked up again on each call, so a tap after a search or refresh
        // goes to the list as it is now, and position counts rows of the current, possibly
        // filtered, adapter.
        app.tapRow(app.view(recyclerId), position);
    }

    /** The shown alert as "header: message", dismissed. */
    private String alert() {
        String text = app.alert();
        // Dismissing leaves no dialog over the screen, so later taps reach the page and a later
        // alert() reads a new dialog rather than this one.
        app.alertDialog().dismiss();
        return text;
    }

    private static String text(View root, int id) {
        // Fails with a ClassCastException if the id is not a TextView, or a NullPointerException
        // if root has no view with that id, so a wrong layout id in an assertion fails at once.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JsonObject user(String id) {
        // Returns the stored row itself: the events test changes a row got through find, and the
        // app sees the change on its next request.
        return app.server.store().find("users", "user_id", id);
    }

    private static User activeUser() {
        // The logged-in user the app keeps in memory on its Globals application; checking it as
        // well as the store shows that Update refreshed both copies.
        return ((Globals) RuntimeEnvironment.getApplication()).mActiveUser;
    }

    /** Opens Edit on the own profile: location is asked first (request 6) and granted. */
    private void openEditProfile() {
        app.tap(R.id.tv_edit);
        // allowPermissions grants the pending request and returns its request code; 6 is the
        // location request of the edit screen, so any other number means a different request came
        // first.
        assertEquals(6, app.allowPermissions());
        // Lets the screen change that follows the grant run before the content is checked.
        app.settle();
        assertTrue(app.content() instanceof EditProfileFragment);
    }

    /** A guest who belongs to the organiser's organisation (1) and keeps the profile private. */
    private void addPrivateMember() {
        // A deep copy of the guest (user 2) keeps every other field of a real user row and leaves
        // the stored guest untouched; the overrides below give the copy its own id, login and
        // name.
        JsonObject guest = user("2").deepCopy();
        guest.addProperty("user_id", "3");
        guest.addProperty("email", "kim@attendo.example");
        guest.addProperty("user_name", "kim.lowe");
        guest.addProperty("first_name", "Kim");
        guest.addProperty("organisation_id", "1");
        // A private profile is what the member list refuses to open.
        guest.addProperty("profile_visibility_status", "private");
        // An empty array, so the copy does not inherit the guest's secondary organisations.
        guest.add("seconday_organisations", new JsonArray());
        // Added straight to the users table, so the app sees the new member only after its next
        // refresh.
        app.server.store().table("users").add(guest);
    }

    // ---- the jobs ----

    @Test
    public void organisationsAreSearchedAndAMemberOpensThePageWhileANonMemberGetsTheAlert() {
        menu("guest@attendo.example", "guest123", R.id.view_organisation);
        RecyclerView list = app.view(R.id.rv_organisations);
        // Four organisations are listed for the guest; row 3 is one the guest does not belong to.
        assertEquals(4, list.getAdapter().getItemCount());

        tapRow(R.id.rv_organisations, 3);
        // alert() joins header and message as "header: message"; the organisation page must not
        // open.
        assertEquals("Please Note!: Since you are not a member you can not view EmailList of this organisation.", alert());
        assertTrue(app.content() instanceof OrganisationsFragment);

        // The search narrows the same list: "north" leaves 1 of the 4 rows, so position 0 below is
        // the single match.
        app.type(R.id.ed_search, "north");
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(R.id.rv_organisations, 0);
        assertTrue(app.content() instanceof Organisation_MainFragment);
        View page = app.content().getView();
        assertEquals("Northfield Medical Society", text(page, R.id.tv_org_name));
        assertEquals("https://northfield-medical.example", text(page, R.id.tv_org_web));
        ListView members = page.findViewById(R.id.lv_guest);
        // The one member is the guest, whose row shows the user name.
        assertEquals(1, members.getCount());
        assertEquals("sam.patel", text(members.getAdapter().getView(0, null, members), R.id.tv_username));
        // Tab 1 is the events tab; switching to it also changes the action bar title.
        app.selectTab(page.findViewById(R.id.tabs), 1);
        assertEquals("Organisation Events", app.<TextView>view(R.id.tv_actionbar_title).getText().toString());
        ListView events = page.findViewById(R.id.events_list);
        assertEquals("Northfield Health Expo", ((Events) events.getItemAtPosition(1)).getEvent_name());
        // Three rows in all; the refresh below drops the two moved events and leaves 1, so one row
        // is not one of them.
        assertEquals(3, events.getCount());

        // both events move to another organisation: a refresh leaves no row of them
        for (String id : new String[]{"1", "2"}) app.server.store().find("events", "event_id", id).addProperty("event_organisation_id", "4");
        // The pull goes to the list's parent, the refresh container, and the reload reads the
        // store, where the move above has already been made.
        app.pull((View) events.getParent());
        assertEquals(1, events.getCount());
    }

    @Test
    public void exhibitorsAreRefreshedAndOneShowsItsDetailAndTheEventsItTookPartIn() {
        // Links event 1 to exhibitor 1 before login, so the exhibitor's events tab has data when
        // it opens.
        JsonObject link = new JsonObject();
        link.addProperty("event_id", "1");
        link.addProperty("exhibitor_id", "1");
        app.server.store().table("event_exhibitors").add(link);
        menu("organiser@attendo.example", "organiser123", R.id.view_exibitors);
        RecyclerView grid = app.view(R.id.rv_exhibitors);
        assertEquals(1, grid.getAdapter().getItemCount());

        // A deep copy, so the new exhibitor shares no JSON with exhibitor 1; it is added only in
        // the store, so the grid still shows 1 until the pull.
        JsonObject second = app.server.store().find("exhibitors", "exhibitor_id", "1").deepCopy();
        second.addProperty("exhibitor_id", "2");
        second.addProperty("exhibitor_name", "Lee Chen");
        app.server.store().table("exhibitors").add(second);
        app.pull(app.view(R.id.pull_to_refresh));
        assertEquals(2, grid.getAdapter().getItemCount());

        // Row 0 is the original exhibitor, whose name and company the detail page shows.
        tapRow(R.id.rv_exhibitors, 0);
        assertTrue(app.content() instanceof ExhibitorDetail_MainFragment);
        View page = app.content().getView();
        assertEquals("Dana Okafor", text(page, R.id.tv_name));
        assertEquals("Medline Diagnostics", text(page, R.id.tv_company));
        app.selectTab(page.findViewById(R.id.tabs), 1);
        assertEquals("Participated Events", app.<TextView>view(R.id.tv_actionbar_title).getText().toString());

        ListView events = page.findViewById(R.id.lv_exhib_events);
        // Three rows; "winter" leaves 2, and the empty search brings all rows back before sorting,
        // so both sorts act on the full list.
        assertEquals(3, events.getCount());
        app.search(page, "winter");
        assertEquals(2, events.getCount());
        app.search(page, "");
        // sort_09 and sort_az give different orders, seen as row 1 changing between the two event
        // names.
        app.speedDial(page.findViewById(R.id.fab_sort), R.id.sort_09);
        assertEquals("Winter Cardiology Update", ((Events) events.getItemAtPosition(1)).getEvent_name());
        app.speedDial(page.findViewById(R.id.fab_sort), R.id.sort_az);
        assertEquals("Northfield Health Expo", ((Events) events.getItemAtPosition(1)).getEvent_name());

        // Row 0 opens no event and the page stays; row 2 opens the event detail pager, showing
        // that event.
        app.tapItem(events, 0);
        assertTrue(app.content() instanceof ExhibitorDetail_MainFragment);
        app.tapItem(events, 2);
        assertTrue(app.content() instanceof EventsDetailPagerFragment);
        assertTrue(app.screen().contains("Winter Cardiology Update"));
    }

    @Test
    public void aGuestEditsEveryFieldAndUpdateSavesOnTheServerAndInTheActiveUser() throws IOException {
        menu("guest@attendo.example", "guest123", R.id.view_profile);
        assertTrue(app.screen().contains("Sam Patel"));
        openEditProfile();

        app.type(R.id.ed_first_name, "Samira");
        app.type(R.id.ed_phone, "+44 161 496 0999");
        app.type(R.id.ed_jobtitle, "Structural Engineer");
        // The address is edited in a dialog: android.R.id.edit is its text field and button1 its
        // positive button, which copies the text back into the field.
        app.tap(R.id.ed_address);
        app.type(android.R.id.edit, "22 Canal Street, Manchester");
        app.tap(android.R.id.button1);
        assertEquals("22 Canal Street, Manchester", app.<TextView>view(R.id.ed_address).getText().toString());

        // A real 8×8 PNG on disk, because pickNext hands this path to the next pick and the app
        // uploads the file's bytes; the store check after Update wants a non-empty file.
        File picture = File.createTempFile("portrait", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        ImagePickerActivity.pickNext(picture.getAbsolutePath());
        app.tap(R.id.img_user);
        // Picking the picture needs storage permission and then camera, granted in that order.
        app.allowStorageThenCamera();
        // Toggles the profile to private, which the save stores as "private".
        app.tap(R.id.img_privacy);

        // The primary badge is on row 1 of the unfiltered list and gone from row 1 once "o"
        // filters it, so the badge follows its organisation, not the row position.
        app.tap(R.id.tv_sec_organisations);
        assertEquals(View.VISIBLE, AppDriver.row(app.view(R.id.rv_organisations), 1).findViewById(R.id.img_primary_badge).getVisibility());
        app.type(R.id.ed_search, "o");
        assertEquals(View.GONE, AppDriver.row(app.view(R.id.rv_organisations), 1).findViewById(R.id.img_primary_badge).getVisibility());
        // Clearing the search first makes position 2 count in the full list; the second pick is
        // made at row 0 of the "coastal" matches.
        app.type(R.id.ed_search, "");
        tapRow(R.id.rv_organisations, 2);
        app.type(R.id.ed_search, "coastal");
        tapRow(R.id.rv_organisations, 0);
        // Done closes the list and keeps the picks, which the save stores as ["1","4"].
        app.tap(R.id.tv_done);

        // Update saves and returns to the profile page; each field typed above is then checked in
        // the store row, the in-memory user and the screen.
        app.tap(R.id.btn_update);
        assertTrue(app.content() instanceof ProfileFragment);
        JsonObject saved = user("2");
        assertEquals("Samira", saved.get("first_name").getAsString());
        assertEquals("+44 161 496 0999", saved.get("phone").getAsString());
        assertEquals("Structural Engineer", saved.get("profession").getAsString());
        assertEquals("22 Canal Street, Manchester", saved.get("address").getAsString());
        assertEquals("private", saved.get("profile_visibility_status").getAsString());
        // Compared as JSON text, so both the ids and their order, 1 then 4, must match.
        assertEquals("[\"1\",\"4\"]", saved.get("seconday_organisations").toString());
        // The saved picture value names a file the store holds, and that file has bytes.
        assertTrue(app.server.store().file(saved.get("picture").getAsString()).length > 0);
        assertEquals("Samira", activeUser().getFirst_name());
        // Index 1 of the in-memory secondaries is the coastal pick with its full name, so memory
        // holds whole organisation entries, not just the saved ids.
        assertEquals("Coastal Accountants Guild", activeUser().getSeconday_organisations().get(1).getOrganisation_name());
        assertTrue(app.screen().contains("Samira Patel"));
        assertTrue(app.screen().contains("Private profile"));
    }

    @Test
    public void anOrganiserPicksTheAddressOnTheMapAndUpdateSavesIt() {
        menu("organiser@attendo.example", "organiser123", R.id.view_profile);
        openEditProfile();
        // A first trip to the map that ends with Done and no tapped point must bring back the edit
        // page.
        app.tap(R.id.img_map);
        app.tap(R.id.tv_done);
        assertTrue(app.content() instanceof EditProfileFragment);
        app.tap(R.id.img_map);
        assertTrue(app.current() instanceof PickLocationActivity);
        // Any point gives the fixed geocoder address; this one only needs to be on the map.
        app.tapMap(new LatLng(53.4794, -2.2453));
        app.tap(R.id.tv_done);
        // The app shows the four parts given to FixedGeocoder.at in the order first, second,
        // fourth, third, separated by spaces; trim allows spacing at either end.
        assertEquals("100 Deansgate England United Kingdom Manchester", app.<TextView>view(R.id.ed_address).getText().toString().trim());

        app.tap(R.id.btn_update);
        assertTrue(app.content() instanceof ProfileFragment);
        // The organiser is user 1; the same text must be in the store and in memory.
        assertEquals("100 Deansgate England United Kingdom Manchester", user("1").get("address").getAsString());
        assertEquals("100 Deansgate England United Kingdom Manchester", activeUser().getAddress());
    }

    @Test
    public void updateRefusesAnEmptyFirstNameAndAMalformedEmail() {
        // With location granted up front, Edit opens without the request that openEditProfile
        // expects, so tv_edit is tapped directly.
        AppDriver.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        menu("guest@attendo.example", "guest123", R.id.view_profile);
        app.tap(R.id.tv_edit);
        // A single space is refused like an empty first name.
        app.type(R.id.ed_first_name, " ");
        app.tap(R.id.btn_update);
        assertEquals("First Name: Please enter your First name", alert());
        app.type(R.id.ed_first_name, "Sam");
        // An address with no dot after the @ is refused; the first name was made valid first, so
        // this check is reached.
        app.type(R.id.tv_email, "sam@patel");
        app.tap(R.id.btn_update);
        assertEquals("Invalid Email: Please enter a valid Email address", alert());
        // Both refusals keep the edit page, and the store still holds the old email.
        assertTrue(app.content() instanceof EditProfileFragment);
        assertEquals("guest@attendo.example", user("2").get("email").getAsString());
    }

    @Test
    public void anotherGuestsPublicProfileOpensFromAGuestListAndAPrivateOneIsRefused() {
        menu("organiser@attendo.example", "organiser123", R.id.view_organisation);
        // Row 0 of the organiser's list is the organisation whose member list has one guest.
        tapRow(R.id.rv_organisations, 0);
        ListView members = app.content().getView().findViewById(R.id.lv_guest);
        assertEquals(1, members.getCount());
        // a refresh without network, then one with it
        app.offline();
        // The offline pull must leave the list usable; only the online pull, after the new member
        // is added, is checked.
        app.pull((View) members.getParent());
        app.online();
        // The member is added after the offline pull, so only the second pull can show it: 1 row
        // becomes 2.
        addPrivateMember();
        app.pull((View) members.getParent());
        assertEquals(2, members.getCount());

        // Row 1 is the private member, refused with an alert while the page stays.
        app.tapItem(members, 1);
        assertEquals("Private Profile: This user has a private profile. You cannot view private profiles", alert());
        app.tapItem(members, 0);
        // Row 0, the public guest, opens the profile page in its guest mode: the heading changes,
        // Edit is hidden, and back returns to the organisation page.
        assertTrue(app.content() instanceof ProfileFragment);
        String profile = app.screen();
        assertTrue(profile.contains("Guest Profile"));
        assertTrue(profile.contains("Sam Patel"));
        assertTrue(profile.contains("Riverside Engineering Institute"));
        assertEquals(View.GONE, app.view(R.id.tv_edit).getVisibility());
        app.tap(R.id.img_back);
        assertTrue(app.content() instanceof Organisation_MainFragment);
    }

    @Test
    public void contactSupportOpensTheLinksMailAndACallOnlyOnceCallingIsAllowed() {
        menu("guest@attendo.example", "guest123", R.id.view_contact);
        // Each pair is a view id, kept as text so one array holds both, and the address its click
        // must open.
        String[][] links = {
                {"" + R.id.v_privacy, "https://www.iubenda.com/privacy-policy/00000000"},
                {"" + R.id.v_terms, "https://www.iubenda.com/privacy-policy/00000000"},
                {"" + R.id.img_fb_social, "http://facebook.com/exampleapp"},
                {"" + R.id.img_tw_social, "http://twitter.com/exampleapp"},
                {"" + R.id.img_linkden_social, "https://www.instagram.com/exampleapp/"}};
        for (String[] link : links) {
            app.view(Integer.parseInt(link[0])).performClick();
            // getNextStartedActivity takes the oldest started intent off the queue, so each click
            // is matched with its own intent and none is left over for the next check.
            Intent opened = shadowOf(app.current()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
        }

        app.view(R.id.img_messaging_social).performClick();
        // The mail icon opens a chooser whose wrapped intent is a SENDTO with a mailto address.
        Intent chooser = shadowOf(app.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto: support@mail.example", mail.getDataString());

        app.view(R.id.tv_number).performClick();
        // Before permission, the click starts only the permission request: it is the next started
        // intent and nothing follows it, so no call has gone out.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app.current()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app.current()).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(app.current()).getLastRequestedPermission().requestedPermissions[0]);
        // After the grant, the call goes out without a second tap.
        app.allowPermissions();
        Intent call = shadowOf(app.current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1300000000", call.getDataString());
    }
}
