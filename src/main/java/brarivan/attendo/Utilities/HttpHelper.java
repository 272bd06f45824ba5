/*
 * Wraps OkHttp's asynchronous POST with an optional loading dialog. CallApi shows the dialog on
 * the UI thread and enqueues the request on the client that client() picks. On either outcome it
 * closes the dialog, then hands the result to the caller's callback. The dialog reference passes
 * between the UI runnables and the OkHttp callback through a one-slot array.
 */
package brarivan.attendo.Utilities;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import org.json.JSONException;

import java.io.IOException;

import brarivan.attendo.Global.Globals;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's API requests: a POST of the body to the url through Globals.okHttpClient. The
 * callback runs on OkHttp's thread with the reply body; callers post UI work with runOnUiThread.
 * When the Java system property "attendo.server" is set (e.g. "http://127.0.0.1:8089"), each
 * request goes to that server with the same path and query, while call.request() keeps the url
 * the code built (callers compare it with their literal url).
 */
public class HttpHelper {

    public interface HttpCallback {
        void onFailure(Call call, IOException e);

        void onSuccess(Call call, String response) throws JSONException;
    }

    /**
     * With showLoader the loading dialog (Utility.ShowLoading) shows until the reply or failure
     * comes.
     */
    public static void CallApi(final Activity act, String url, RequestBody body, final HttpCallback cb, boolean showLoader) {
        // A one-slot array lets the UI runnable store the dialog and the OkHttp callback read it
        // later; it stays null when showLoader is false, so closing then does nothing.
        final Dialog[] loader = new Dialog[1];
        if (showLoader) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.ShowLoading(act);
                    // Keeps this call's own dialog, so a later call that replaces
                    // Globals.mLoadingDia does not change which dialog this call dismisses.
                    loader[0] = Globals.mLoadingDia;
                }
            });
        }
        Request request = new Request.Builder().url(url).post(body).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeLoader(act, loader);
                cb.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String reply;
                try {
                    // The body is read fully into a string here, so the callback gets text rather
                    // than a stream.
                    reply = response.body().string();
                } catch (IOException e) {
                    // A read failure goes down the failure path, which also closes the dialog; the
                    // finally still closes the response first.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                closeLoader(act, loader);
                try {
                    cb.onSuccess(call, reply);
                } catch (JSONException e) {
                    // A JSONException from the caller's parsing is logged with the url and
                    // swallowed; other exceptions thrown by onSuccess are not caught here.
                    Log.e("HttpHelper", call.request().url() + ": " + e.getMessage());
                }
            }
        });
    }

    /** Runs on the UI thread after the showing runnable, so loader[0] is the dialog this call showed. */
    private static void closeLoader(Activity act, final Dialog[] loader) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loader[0] != null && loader[0].isShowing()) {
                    loader[0].dismiss();
                }
            }
        });
    }

    /** Globals.okHttpClient, or with "attendo.server" set a client derived from it (same dispatcher) that redirects. */
    private static OkHttpClient client() {
        final String server = System.getProperty("attendo.server");
        if (server == null || server.isEmpty()) {
            return Globals.okHttpClient;
        }
        // HttpUrl.get throws IllegalArgumentException on a malformed value, so a bad property
        // makes CallApi throw before enqueuing, possibly after the loader was shown.
        final HttpUrl base = HttpUrl.get(server);
        // When the property is set, a new client is built for every request.
        return Globals.okHttpClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Only the scheme, host and port change; the path and query stay as built, so the
                // same endpoint is hit on the other server.
                HttpUrl url = request.url().newBuilder()
                        .scheme(base.scheme()).host(base.host()).port(base.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }
}
