/*
 * Exercises the API server's endpoints over HTTP, each test starting from the seeded users and
 * organisations. Calls go through post, with an endpoint name followed by name and value pairs, or
 * through send with a prebuilt body, and the JSON replies are then checked. One test also reads a
 * stored picture back through server.store().
 */
package apiserver;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The API server stand-in through real HTTP on loopback, started from the seed. */
public class ApiServerTest extends ServerTestBase {

    /**
     * Sends the four fields the app's login form sends; the email argument also accepts a user
     * name, as the second test shows.
     */
    private JsonObject login(String email, String password) throws IOException {
        return post("login", "email", email, "password", password, "device_type", "Android", "device_token", "token-1");
    }

    // ---- login ----

    @Test
    public void loginReplyLeavesOutThePassword() throws IOException {
        // The seeded organiser's reply carries the user object, but that object must not include a
        // password field.
        assertFalse(login("organiser@attendo.example", "organiser123").getAsJsonObject("response").has("password"));
    }

    @Test
    public void loginByUserNameGivesGuestWithSecondaryOrganisations() throws IOException {
        // sam.patel is a user name rather than an email, yet it is accepted in the email field.
        JsonObject user = login("sam.patel", "guest123").getAsJsonObject("response");
        assertEquals("guest", user.get("user_type").getAsString());
        // The field name seconday_organisations is spelled as ProfileFragment's User getter spells
        // it.
        assertEquals("Northfield Medical Society",
                user.getAsJsonArray("seconday_organisations").get(0).getAsJsonObject().get("organisation_name").getAsString());
    }

    @Test
    public void loginWithUnknownEmailIsRefused() throws IOException {
        assertFalse(ok(login("nobody@attendo.example", "guest123")));
    }

    // ---- sign_up ----

    @Test
    public void signUpWithTakenEmailIsRefused() throws IOException {
        // The seeded email is written in upper case here, so the refusal shows that email matching
        // ignores case.
        JsonObject reply = post("sign_up", "first_name", "Sam", "email", "GUEST@attendo.example", "password", "x",
                "user_type", "guest", "organisation_id", "1");
        assertFalse(ok(reply));
        assertTrue(reply.get("message").getAsString().contains("already registered"));
    }

    @Test
    public void multipartSignUpKeepsTextFieldsAndStoresThePicture() throws IOException {
        // A multipart body carries text parts and a three-byte file part; the non-ASCII first name
        // checks that the text parts keep their encoding.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("first_name", "Zoë").addFormDataPart("email", "zoe@mail.example")
                .addFormDataPart("password", "pw3").addFormDataPart("user_type", "guest").addFormDataPart("organisation_id", "1")
                .addFormDataPart("picture", "me.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff}))
                .build();
        JsonObject user = send("sign_up", body).getAsJsonObject("response");
        assertEquals("Zoë", user.get("first_name").getAsString());
        // The stored picture is looked up by the name in the reply, and its length and second byte
        // show the bytes arrived unchanged.
        byte[] picture = server.store().file(user.get("picture").getAsString());
        assertEquals(3, picture.length);
        assertEquals((byte) 0xd8, picture[1]);
    }

    // ---- forgot_password ----

    @Test
    public void forgotPasswordForUnknownEmailIsRefused() throws IOException {
        assertFalse(ok(post("forgot_password", "email", "nobody@mail.example")));
    }

    // ---- get_info_text ----

    @Test
    public void infoTextFollowsTagAndUserType() throws IOException {
        String guest = post("get_info_text", "user_type", "guest", "tag", "upcoming").getAsJsonObject("response").get("description").getAsString();
        String organiser = post("get_info_text", "user_type", "organiser", "tag", "upcoming").getAsJsonObject("response").get("description").getAsString();
        // The same tag gives different texts for guest and organiser, and an unknown tag is
        // refused.
        assertFalse(guest.equals(organiser));
        assertFalse(ok(post("get_info_text", "user_type", "guest", "tag", "no_such_screen")));
    }

    // ---- organisation_List, routing ----

    @Test
    public void organisationListGivesEveryOrganisationWithOrWithoutUser() throws IOException {
        // An empty name and value make the body a lone =, which the server must still treat as a
        // list request.
        JsonObject all = post("organisation_List", "", ""); // as the app sends it: body "="
        assertEquals(4, all.getAsJsonArray("response").size());
        // Passing a user_id does not filter the list: all four seeded organisations still come
        // back.
        assertEquals(4, post("organisation_List", "user_id", "2").getAsJsonArray("response").size());
    }

    @Test
    public void unknownEndpointIsRefusedWithItsName() throws IOException {
        JsonObject reply = post("no_such_call", "a", "b");
        assertFalse(ok(reply));
        // The refusal message names the unknown endpoint, so routing errors can be told apart from
        // endpoint errors.
        assertEquals("Unknown endpoint no_such_call", reply.get("message").getAsString());
    }
}
