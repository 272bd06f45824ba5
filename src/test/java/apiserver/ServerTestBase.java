/*
 * Starts a fresh ApiServer from the seed before each test and stops it afterwards. Tests post
 * forms to it through one OkHttp client; every reply must be HTTP 200 with a JSON body holding
 * message. ok then reads the string status, and fields merges a base form with later overrides.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the server tests share: the server started from the seed for each test, and requests to it through real HTTP on loopback. */
public abstract class ServerTestBase {

    /**
     * Left package-private so subclasses can reach the store directly and write or check rows.
     */
    ApiServer server;
    private final OkHttpClient client = new OkHttpClient();

    @Before
    public void startServer() throws IOException {
        // Port 0 is passed; send builds its URLs from server.port(), so it always uses the port
        // actually bound.
        server = ApiServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** For tests that make their own events: drops the seeded ones. */
    void dropSeededEvents() {
        // Empties these tables in place by removing rows from index 0 until none remain, so the
        // store keeps the same arrays.
        for (String seeded : new String[]{"events", "exhibitors", "event_exhibitors", "attendance"}) {
            JsonArray rows = server.store().table(seeded);
            while (rows.size() > 0) {
                rows.remove(0);
            }
        }
    }

    /** Posts the fields (pairs of name and value) as a form. */
    JsonObject post(String endpoint, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        // Fields must come in name and value pairs; an odd count throws.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        return send(endpoint, form.build());
    }

    // The host part is the app's own and is ignored by the server; only the path routes.
    JsonObject send(String endpoint, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url("http://127.0.0.1:" + server.port() + "/api/v0.1/" + endpoint).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // Refusals still arrive as HTTP 200, so they are told apart by the status field, not
            // by the code.
            assertEquals(200, response.code());
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            assertTrue("every reply carries a message", reply.has("message"));
            return reply;
        }
    }

    static boolean ok(JsonObject reply) {
        // Status is compared as the string "true", which is how every reply carries it.
        return reply.get("status").getAsString().equals("true");
    }

    /** The base fields followed by more (a form takes the last value of a field sent twice). */
    static String[] fields(String[] base, String... more) {
        // Overrides are placed after the base fields instead of replacing them, relying on the
        // last value of a repeated form field winning.
        String[] fields = new String[base.length + more.length];
        System.arraycopy(base, 0, fields, 0, base.length);
        System.arraycopy(more, 0, fields, base.length, more.length);
        return fields;
    }
}
