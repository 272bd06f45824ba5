package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The API server stand-in through real HTTP on loopback, started from the seed. */
public class ApiServerTest {

    private ApiServer server;

    @Before
    public void startServer() throws IOException {
        server = ApiServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private final OkHttpClient client = new OkHttpClient();

    private JsonObject post(String endpoint, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        return send(endpoint, form.build());
    }

    // The host part is the app's own and is ignored by the server; only the path routes.
    private JsonObject send(String endpoint, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/api/v0.1/" + endpoint).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertTrue("every reply carries a message", reply.has("message"));
            return reply;
        }
    }

    private static boolean ok(JsonObject reply) {
        return reply.get("status").getAsString().equals("true");
    }

    private JsonObject login(String email, String password) throws IOException {
        return post("login", "email", email, "password", password, "device_type", "Android", "device_token", "token-1");
    }

    // ---- login ----

    @Test
    public void loginReplyLeavesOutThePassword() throws IOException {
        assertFalse(login("organiser@attendo.example", "organiser123").getAsJsonObject("response").has("password"));
    }

    @Test
    public void loginByUserNameGivesGuestWithSecondaryOrganisations() throws IOException {
        JsonObject user = login("sam.patel", "guest123").getAsJsonObject("response");
        assertEquals("guest", user.get("user_type").getAsString());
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
        JsonObject reply = post("sign_up", "first_name", "Sam", "email", "GUEST@attendo.example", "password", "x",
                "user_type", "guest", "organisation_id", "1");
        assertFalse(ok(reply));
        assertTrue(reply.get("message").getAsString().contains("already registered"));
    }

    @Test
    public void multipartSignUpKeepsTextFieldsAndStoresThePicture() throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("first_name", "Zoë").addFormDataPart("email", "zoe@mail.example")
                .addFormDataPart("password", "pw3").addFormDataPart("user_type", "guest").addFormDataPart("organisation_id", "1")
                .addFormDataPart("picture", "me.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff}))
                .build();
        JsonObject user = send("sign_up", body).getAsJsonObject("response");
        assertEquals("Zoë", user.get("first_name").getAsString());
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
        assertFalse(guest.equals(organiser));
        assertFalse(ok(post("get_info_text", "user_type", "guest", "tag", "no_such_screen")));
    }

    // ---- organisation_List, routing ----

    @Test
    public void organisationListGivesEveryOrganisationWithOrWithoutUser() throws IOException {
        JsonObject all = post("organisation_List", "", ""); // as the app sends it: body "="
        assertEquals(4, all.getAsJsonArray("response").size());
        assertEquals(4, post("organisation_List", "user_id", "2").getAsJsonArray("response").size());
    }

    @Test
    public void unknownEndpointIsRefusedWithItsName() throws IOException {
        JsonObject reply = post("no_such_call", "a", "b");
        assertFalse(ok(reply));
        assertEquals("Unknown endpoint no_such_call", reply.get("message").getAsString());
    }
}
