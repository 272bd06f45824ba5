// Part of the API server stand-in (stubs/server; the app's backend can't be had here): the reply shapes.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The two reply shapes the app reads: {"status":"true","message":...[,"response":...]} and {"status":"false","message":...}. */
public final class Reply {

    private Reply() {
    }

    public static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "true");
        reply.addProperty("message", message);
        return reply;
    }

    public static JsonObject ok(String message, JsonElement response) {
        JsonObject reply = ok(message);
        reply.add("response", response);
        return reply;
    }

    public static JsonObject refusal(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "false");
        reply.addProperty("message", message);
        return reply;
    }
}
