package brarivan.attendo.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import brarivan.attendo.AppTestBase;
import brarivan.attendo.R;
import brarivan.attendo.View.Activities.ActivityForgotPassword;
import brarivan.attendo.View.Activities.ActivityLogin;
import brarivan.attendo.View.Activities.ActivityMain;
import brarivan.attendo.View.Activities.ActivitySignUp;
import brarivan.attendo.View.Activities.AttendOdemoUIMainActivity;
import brarivan.attendo.View.Activities.SplashActivity;
import brarivan.attendo.View.Fragments.EventsPagerFragment;

/** The start and account jobs through the app from its launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestBase {

    /** Launches the app as Android does and runs the splash delay; gives the screen it reaches. */
    private Activity launch() {
        app.launch(SplashActivity.class);
        // Advancing three seconds lets the splash screen's timed move to the next screen happen
        // before current() is read.
        app.settle(Duration.ofSeconds(3));
        return app.current();
    }

    /** A fresh install: launch, skip the tour, and the login screen. */
    private void toLogin() {
        launch();
        // Skipping the tour leads to login, where every caller expects to be afterwards.
        app.tap(R.id.tv_skip_demo);
    }

    private JsonObject user(String email) {
        // Returns the live row, so changes the app makes on the server show up here, and
        // properties added to it here are what the server sees next.
        return app.server.store().find("users", "email", email);
    }

    private void assertBars(boolean organiser) {
        assertTrue(app.current() instanceof ActivityMain);
        // Organisers see bottomBar_org and guests see bottomBar_guest, and exactly one of the two
        // is visible.
        assertEquals(organiser, app.view(R.id.bottomBar_org).getVisibility() == View.VISIBLE);
        assertEquals(!organiser, app.view(R.id.bottomBar_guest).getVisibility() == View.VISIBLE);
    }

    @Test
    public void firstLaunchShowsTheToursThenLoginAndALaterLaunchSkipsTheTour() {
        assertTrue(launch() instanceof AttendOdemoUIMainActivity);
        ViewPager pager = app.view(R.id.attendo_demo_pager);
        // The guest tour has eight pages, and the next arrow moves to page 1.
        assertEquals(8, pager.getAdapter().getCount());
        app.tap(R.id.img_next_demo);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, app.view(R.id.pag2_check).getVisibility());

        // Choosing the organiser tour rebuilds it with seven pages from page 0, and the eighth
        // page's view is gone.
        app.tap(R.id.view_demo_org);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, app.view(R.id.view_pag8).getVisibility());

        app.tap(R.id.tv_skip_demo);
        assertTrue(app.current() instanceof ActivityLogin);
        // A second launch after skipping goes straight to login, so the tour is remembered as
        // seen.
        assertTrue(launch() instanceof ActivityLogin);
    }

    @Test
    public void backDuringTheSplashOpensNothingAndTheNextLaunchStillShowsTheTour() {
        app.launch(SplashActivity.class);
        // Back is pressed before the splash delay ends, so the tour is never reached, and the next
        // launch must still start with it.
        app.back();
        app.settle(Duration.ofSeconds(3));
        assertTrue(launch() instanceof AttendOdemoUIMainActivity);
    }

    @Test
    public void landingOpensTheMainScreenForALoggedInUser() {
        toLogin();
        app.fillLogin("guest@attendo.example", "guest123");
        // A relaunch after login skips both the tour and login, because the session is kept.
        assertTrue(launch() instanceof ActivityMain);
        assertBars(false);
    }

    @Test
    public void seededAccountsLogInToTheirBottomBarsSendingTheStoredDeviceToken() {
        toLogin();
        app.fillLogin("organiser@attendo.example", "organiser123");
        assertBars(true);
        // The device token is read from the FCM preferences file under the FCM_TOKEN key, with an
        // empty default so a missing token fails the next assertion.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getString(R.string.FCM_PREF), Context.MODE_PRIVATE)
                .getString(RuntimeEnvironment.getApplication().getString(R.string.FCM_TOKEN), "");
        // Login must have sent this stored token, and the server keeps it as the user's
        // device_token.
        assertFalse(token.isEmpty());
        assertEquals(token, user("organiser@attendo.example").get("device_token").getAsString());

        app.login("guest@attendo.example", "guest123");
        assertBars(false);
    }

    @Test
    public void loginRefusesBlankFieldsAndAWrongPassword() {
        toLogin();
        // The login checks run one per tap: email first, then password, then the server's answer.
        app.tap(R.id.btn_login);
        assertEquals("Email/UserName: Please enter Email/UserName", app.alert());
        app.type(R.id.ed_email, "guest@attendo.example");
        app.tap(R.id.btn_login);
        assertEquals("Password: Please enter password", app.alert());
        app.type(R.id.ed_password, "wrong");
        app.tap(R.id.btn_login);
        assertEquals("Login Failed: Invalid email or password", app.alert());
        // A refused login stays on the login screen.
        assertTrue(app.current() instanceof ActivityLogin);
    }

    /** From the login screen: allows location in the dialog, fills the sign-up form and picks the organisation at the given row. */
    private void signUp(int typeButton, String email, int organisationRow) {
        app.tap(R.id.view_no_account);
        // The permission grant is settled before the sign-up activity is expected to be current.
        app.allowPermissions();
        app.settle();
        assertTrue(app.current() instanceof ActivitySignUp);
        app.type(R.id.ed_first_name, "Ada");
        app.type(R.id.ed_last_name, "Byrne");
        app.type(R.id.ed_email, email);
        app.type(R.id.ed_password, "pw1");
        app.tap(typeButton);
        app.tap(R.id.tv_organisation);
        // Organisation rows are zero-based positions in rv_organisations.
        tapRow(organisationRow);
    }

    private void tapRow(int row) {
        app.tapRow(app.view(R.id.rv_organisations), row);
    }

    @Test
    public void guestSignsUpWithASecondaryOrganisationThenLogsIn() {
        toLogin();
        signUp(R.id.rb_guest, "ada@mail.example", 2);
        app.tap(R.id.tv_sec_organisations);
        tapRow(0);
        app.tap(R.id.tv_done);
        app.tap(R.id.btn_sign_up);

        assertTrue(app.current() instanceof ActivityLogin);
        JsonObject stored = user("ada@mail.example");
        // Row 2 of the organisation list was stored as organisation_id "3", and row 0 of the
        // secondary list as "1".
        assertEquals("3", stored.get("organisation_id").getAsString());
        // Secondary organisations are stored as a JSON array of id strings under
        // seconday_organisations.
        assertEquals("[\"1\"]", stored.get("seconday_organisations").toString());
        app.fillLogin("ada@mail.example", "pw1");
        assertBars(false);
    }

    @Test
    public void organiserSignUpShowsTheNoticeAndLoginWaitsForApproval() {
        toLogin();
        signUp(R.id.rb_organiser, "ben@mail.example", 1);
        app.tap(R.id.btn_sign_up);

        assertTrue(app.current() instanceof ActivityLogin);
        // Organiser sign-up returns to login with a notice instead of logging in.
        assertTrue(app.alert().startsWith("Organiser Registration: Our Help Desk"));
        app.tap(R.id.btn_ok);
        app.fillLogin("ben@mail.example", "pw1");
        assertTrue(app.alert().startsWith("Login Failed: Your organiser registration is awaiting approval"));

        // The approval is written straight onto the server's row. Tapping login again, with the
        // fields still filled, now gets in.
        user("ben@mail.example").addProperty("user_registration_status", "approved");
        app.tap(R.id.btn_login);
        assertBars(true);
    }

    @Test
    public void forgotPasswordRefusesABlankOrMalformedEmailAndShowsTheServersMessage() {
        toLogin();
        app.tap(R.id.tv_forgot_pass);
        assertTrue(app.current() instanceof ActivityForgotPassword);
        app.tap(R.id.btn_send);
        assertEquals("Email: Please enter your email", app.alert());
        // This is the same email rule as sign-up, so a domain without a dot is refused before any
        // request.
        app.type(R.id.ed_email, "guest@attendo");
        app.tap(R.id.btn_send);
        assertEquals("Email: Please enter a valid email", app.alert());
        app.type(R.id.ed_email, "guest@attendo.example");
        app.tap(R.id.btn_send);
        // The alert's message is the server's text with the address filled in.
        assertEquals("Forgot Password: A link to reset your password has been sent to guest@attendo.example", app.alert());
    }

    private String infoText(String tag, String userType) {
        // Finds the first info text whose tag matches and whose user_type is either absent or
        // equal, then renders its HTML to plain text the way the alert shows it.
        for (com.google.gson.JsonElement row : app.server.store().table("info_texts")) {
            JsonObject text = row.getAsJsonObject();
            if (text.get("tag").getAsString().equals(tag)
                    && (!text.has("user_type") || text.get("user_type").getAsString().equals(userType))) {
                return Html.fromHtml(text.get("description").getAsString()).toString();
            }
        }
        // No match fails the test, rather than comparing the alert against an empty string.
        throw new AssertionError("no info text " + tag);
    }

    @Test
    public void infoIconsShowTheServersHelpTextForTheirTag() {
        toLogin();
        app.tap(R.id.img_info);
        // The login screen's text is matched with user_type organiser, and a row with no user_type
        // matches any type.
        assertEquals("Information!: " + infoText("sign_in", "organiser"), app.alert());
        app.tap(R.id.btn_ok);

        app.fillLogin("guest@attendo.example", "guest123");
        // After a guest logs in, the events pager's info tag is "upcoming", which is the key its
        // help text is looked up by.
        assertEquals("upcoming", EventsPagerFragment.imgInfo.getTag());
        EventsPagerFragment.imgInfo.performClick();
        app.settle();
        assertEquals("Information!: " + infoText("upcoming", "guest"), app.alert());
    }

    @Test
    public void subscriptionSwitchesFollowTheServerThenLogoutLandsOnLogin() {
        toLogin();
        app.fillLogin("guest@attendo.example", "guest123");
        app.menu(R.id.view_settings);
        SwitchCompat email = app.view(R.id.img_subscription);
        assertTrue(email.isChecked());
        // Tapping the email switch writes "no" to the server, and the switch turns off.
        app.tap(R.id.img_subscription);
        assertEquals("no", user("guest@attendo.example").get("email_subscription").getAsString());
        assertFalse(email.isChecked());

        // Turned off elsewhere (another device) while this screen still shows it on: the tap
        // toggles the server's value back on, and the switch shows the server's state.
        user("guest@attendo.example").addProperty("notification_subscription", "no");
        SwitchCompat notification = app.view(R.id.img_notification);
        app.tap(R.id.img_notification);
        // After this tap the stored value is "on", while the email switch stored "no" for off.
        assertEquals("on", user("guest@attendo.example").get("notification_subscription").getAsString());
        assertTrue(notification.isChecked());

        assertTrue(launch() instanceof ActivityMain);
        assertFalse(((SwitchCompat) app.view(R.id.img_subscription)).isChecked());
        app.tap(R.id.tv_logout);
        // Logout lands on login, and a relaunch lands there too, so the session has been ended.
        assertTrue(app.current() instanceof ActivityLogin);
        assertTrue(launch() instanceof ActivityLogin);
    }
}
