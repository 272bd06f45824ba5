package brarivan.attendo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import apiserver.ApiServer;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.View.Activities.ActivityLogin;

/**
 * Drives the app under Robolectric the way a person would: starts the API server stand-in on a
 * free port and points the app at it (attendo.server), launches activities, lets the main looper
 * and the HTTP calls settle, follows the activities the app starts and hands results back.
 * Used by the end-to-end tests and the README's start command.
 */
public class AppDriver {

    public final ApiServer server;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> startIntents = new ArrayDeque<>();

    public AppDriver() throws IOException {
        server = ApiServer.start(0);
        System.setProperty("attendo.server", "http://127.0.0.1:" + server.port());
        // the host's media player plays any sound the app gives it (the QR scanner's shutter): 0.1 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    public void stop() {
        for (ActivityController<? extends Activity> c : stack) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyPaused) {
                c.stop().destroy();
            }
        }
        System.clearProperty("attendo.server");
        server.stop();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.push(c);
        startIntents.push(intent);
        settle();
        return c.get();
    }

    /** Logs in through the login screen and returns the screen the app opens then. */
    public Activity login(String email, String password) {
        launch(ActivityLogin.class);
        type(R.id.ed_email, email);
        type(R.id.ed_password, password);
        tap(R.id.btn_login);
        return current();
    }

    /** Runs the main looper for a while (delays included), waiting for the app's HTTP calls. */
    public void settle(Duration wait) {
        long end = System.currentTimeMillis() + 20000;
        long clock = wait.toMillis();
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clock > 0 ? Math.min(clock, 100) : 0));
            clock -= 100;
            follow();
            okhttp3.Dispatcher d = Globals.okHttpClient.dispatcher();
            if (d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                if (++quiet >= 3 && clock <= 0) {
                    return;
                }
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void settle() {
        settle(Duration.ofMillis(300));
    }

    /** Opens what the current activity started, and closes it when it finished, handing its result back. */
    private void follow() {
        Activity top = current();
        if (top == null) {
            return;
        }
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (!top.isFinishing()) {
                stack.peek().pause();
            }
            stack.push(Robolectric.buildActivity(cls, next).setup());
            startIntents.push(next);
            return;
        }
        if (top.isFinishing()) {
            ShadowActivity shadow = shadowOf(top);
            ActivityController<? extends Activity> done = stack.pop();
            Intent started = startIntents.pop();
            done.pause().stop().destroy();
            while (current() != null && current().isFinishing()) {
                stack.pop().stop().destroy();
                startIntents.pop();
            }
            if (current() != null) {
                try {
                    shadowOf(current()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // the caller did not ask for a result
                }
                stack.peek().resume();
            }
        }
    }

    public <T extends View> T view(int id) {
        for (Dialog dialog : showingDialogs()) {
            if (dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        T v = current().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                    + " on " + current().getClass().getSimpleName());
        }
        return v;
    }

    public void tap(int id) {
        view(id).performClick();
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
    }

    public void back() {
        current().onBackPressed();
        settle();
    }

    /** The dialogs on the screen, the latest first. */
    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    /** The texts on the screen: the shown dialogs', latest first, then the current activity's. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (Dialog dialog : showingDialogs()) {
            texts(dialog.getWindow().getDecorView(), out);
            out.append("---\n");
        }
        if (current() != null) {
            texts(current().getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "(" + ((EditText) v).getHint() + ")";
            }
            if (t.length() > 0) {
                String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
                out.append("  [").append(id).append("] ").append(t.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }
}
