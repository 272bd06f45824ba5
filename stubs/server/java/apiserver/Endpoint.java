// Part of the API server stand-in (stubs/server; the app's backend can't be had here): one endpoint.
package apiserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One API endpoint of the server stand-in: the request's form fields in, the JSON reply out.
 * Build replies with {@link Reply}; every reply carries "status" and "message".
 */
public interface Endpoint {

    JsonObject call(Map<String, String> params);
}
