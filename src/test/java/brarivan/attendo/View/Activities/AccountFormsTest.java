package brarivan.attendo.View.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brarivan.attendo.AppTestBase;
import brarivan.attendo.R;

/** The sign-up form's own checks, which refuse before any request. */
@RunWith(RobolectricTestRunner.class)
public class AccountFormsTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the button and gives the shown alert as "header: message". */
    private static String alertAfterTapping(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Runs whatever is still queued on the main thread, so the alert is showing before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(R.id.tv_header)).getText() + ": "
                + ((TextView) alert.findViewById(R.id.tv_msg)).getText();
    }

    @Test
    public void signUpAsksForEachMissingFieldAndSendsNothing() {
        ActivitySignUp signUp = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
        // With every field empty, the first name is asked for before anything else.
        assertEquals("First Name: Please enter your first name", alertAfterTapping(signUp, R.id.btn_sign_up));
        type(signUp, R.id.ed_first_name, "Ada");
        type(signUp, R.id.ed_last_name, "Lovelace");
        // "ada@attendo" has no dot-separated final label in its domain, so it fails the email
        // check even though the other text fields are filled.
        type(signUp, R.id.ed_email, "ada@attendo");
        type(signUp, R.id.ed_password, "secret1");
        assertEquals("Email: Please enter a valid email", alertAfterTapping(signUp, R.id.btn_sign_up));
        type(signUp, R.id.ed_email, "ada@attendo.example");
        assertEquals("Account Type: Please choose whether you register as a Guest or an Organiser",
                alertAfterTapping(signUp, R.id.btn_sign_up));
        ((RadioButton) signUp.findViewById(R.id.rb_guest)).setChecked(true);
        // Choosing Guest satisfies the account-type rule, and no organisation has been picked, so
        // that becomes the last refusal.
        assertEquals("Organisation: Please choose your organisation", alertAfterTapping(signUp, R.id.btn_sign_up));

        // The users table still holds only its two starting rows, so none of the four refusals
        // sent a sign-up request.
        assertEquals(2, app.server.store().table("users").size());
    }
}
