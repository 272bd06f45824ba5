/*
 * Runs the app from its splash screen under Robolectric for a person at the host, and prints every
 * screen it reaches. It grants location and camera, launches SplashActivity through an AppDriver,
 * waits out the splash, then replays the steps from the "steps" property one by one, printing the
 * current activity and the screen text after each. The driver is stopped even when a step fails.
 */
package brarivan.attendo.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import brarivan.attendo.AppDriver;
import brarivan.attendo.View.Activities.SplashActivity;
import github.nisrulz.qreader.QREader;

/**
 * The host's part of the README's start command, not a test: starts the API server stand-in,
 * starts the app the way Android does (its Application, then the launcher activity), runs the
 * splash delay and prints, for each screen it reaches, the activity and the texts it shows.
 * The person's steps come from the system property "steps", separated by ";":
 * "tap ID", "type ID TEXT", "scan TEXT" (the QR reader stand-in), "back", "wait SECONDS".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Granted before launch so no permission dialog stops the run; camera serves the scan
        // step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        AppDriver app = new AppDriver();
        try {
            app.launch(SplashActivity.class);
            print(app, "start");
            app.settle(Duration.ofSeconds(3));
            print(app, "after the splash");
            // With no property the split yields one empty string, which is skipped.
            for (String step : System.getProperty("steps", "").split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                // The limit of 3 keeps typed text whole: "type ed_search north field" gives the id
                // ed_search and the text "north field".
                String[] w = step.split(" ", 3);
                switch (w[0]) {
                    case "tap":
                        app.tap(id(w[1]));
                        break;
                    case "type":
                        app.type(id(w[1]), w.length > 2 ? w[2] : "");
                        break;
                    case "scan":
                        // substring(5) drops "scan ", so the scanned text keeps any spaces.
                        QREader.scan(step.substring(5));
                        app.settle();
                        break;
                    case "back":
                        app.back();
                        break;
                    case "wait":
                        // A wait with no number fails on w[1]; a value that is not a number fails
                        // in parseLong.
                        app.settle(Duration.ofSeconds(Long.parseLong(w[1])));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown step: " + step);
                }
                print(app, step);
            }
        } finally {
            app.stop();
        }
    }

    private static int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
                RuntimeEnvironment.getApplication().getPackageName());
        // getIdentifier gives 0 for a name with no id resource in the app's package.
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private static void print(AppDriver app, String step) {
        Activity a = app.current();
        System.out.println("== " + step + " -> " + (a == null ? "(no screen)" : a.getClass().getSimpleName()));
        System.out.print(app.screen());
    }
}
