/*
 * Gives each JUnit test its own AppDriver, built before the test and stopped after it, so no
 * server or activity outlives the test.
 */
package brarivan.attendo;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

/**
 * What a test of the app against the server stand-in starts from: a fresh server with its seed,
 * the app pointed at it, and the AppDriver that drives the app.
 */
public abstract class AppTestBase {

    protected AppDriver app;

    @Before
    public void startApp() throws IOException {
        app = new AppDriver();
    }

    @After
    public void stopApp() {
        app.stop();
    }
}
