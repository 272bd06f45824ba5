package brarivan.attendo.e2e;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

import brarivan.attendo.AppDriver;

/** What every job test starts from: a fresh server stand-in with its seed, and the app pointed at it. */
public abstract class JobsTestBase {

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
