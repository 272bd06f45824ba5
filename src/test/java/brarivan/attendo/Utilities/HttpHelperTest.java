/*
 * Calls HttpHelper.CallApi on a real activity and checks both outcomes. In one, a local HttpServer
 * echoes each request back as "method path-and-query body". In the other, a port nothing listens
 * on makes the call fail. attendo.server points the call at whichever case is under test while the
 * request keeps its built URL. The callback records its URL, reply or failure, and thread, then
 * releases a latch; each test waits on that latch and then idles the main looper before checking
 * that the loading dialog has closed.
 */
package brarivan.attendo.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import brarivan.attendo.Global.Globals;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;

/**
 * HttpHelper through a real call to a local server, with "attendo.server" pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    /**
     * The host is never contacted; only its path and query matter, and the call's URL must still
     * equal this string.
     */
    private static final String URL = "https://service.example/api/v0.1/login?lang=en";

    /**
     * Used for both the server address and the base URL, so the host in attendo.server matches
     * where the server listens.
     */
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private HttpServer server;
    private Activity activity;

    /**
     * Either callback counts it down, so exactly one callback is expected per test.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private String callUrl;
    private String reply;
    private IOException failure;
    private Thread callbackThread;

    private final HttpHelper.HttpCallback callback = new HttpHelper.HttpCallback() {
        @Override
        public void onFailure(Call call, IOException e) {
            record(call);
            failure = e;
        }

        @Override
        public void onSuccess(Call call, String response) {
            record(call);
            reply = response;
        }

        private void record(Call call) {
            callUrl = call.request().url().toString();
            callbackThread = Thread.currentThread();
            done.countDown();
        }
    };

    @Before
    public void setUp() throws IOException {
        // The server answers with what it received: method, path and query, body.
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // For example, a POST to /api/v0.1/login?lang=en with body email=a%40b.example is
                // echoed back as exactly that triple.
                byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                // The fixed length matches the bytes that are written, and closing the stream ends
                // the exchange.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once; the property is cleared so other tests do not
        // inherit this address.
        server.stop(0);
        System.clearProperty("attendo.server");
    }

    @Test
    public void postsToTheSetServerAndKeepsTheBuiltUrl() throws Exception {
        System.setProperty("attendo.server", base(server.getAddress().getPort()));

        HttpHelper.CallApi(activity, URL, new FormBody.Builder().add("email", "a@b.example").build(), callback, true);
        // The dialog is already showing right after CallApi returns, before any reply arrives.
        assertTrue(Globals.mLoadingDia.isShowing());

        // The callback runs on an OkHttp thread, so the test waits in real time; up to 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The dialog is dismissed through the main looper, so the looper must run before the last
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        // The '@' is form-encoded as %40, and the path and query arrive unchanged at the set
        // server.
        assertEquals("POST /api/v0.1/login?lang=en email=a%40b.example", reply);
        assertEquals(URL, callUrl);
        assertNotSame(Looper.getMainLooper().getThread(), callbackThread);
        assertFalse(Globals.mLoadingDia.isShowing());
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws Exception {
        // Opening and closing a socket on port 0 yields a port that nothing listens on, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, loopback);
        int port = closed.getLocalPort();
        closed.close();
        System.setProperty("attendo.server", base(port));

        HttpHelper.CallApi(activity, URL, new FormBody.Builder().build(), callback, true);
        assertTrue(Globals.mLoadingDia.isShowing());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(failure);
        assertEquals(URL, callUrl);
        assertFalse(Globals.mLoadingDia.isShowing());
    }

    private String base(int port) {
        return new HttpUrl.Builder().scheme("http").host(loopback.getHostAddress()).port(port).build().toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads until read returns -1 at the end of the stream, then decodes the bytes as UTF-8.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
