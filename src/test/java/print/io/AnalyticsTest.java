/*
 * Starts the SDK with an analytics tracker, against the local print API server. It checks that the
 * server receives exactly one screen-view hit for the products screen, carrying the tracker's id.
 * Hits arrive from another thread, so the test waits for the first one before counting.
 */
package print.io;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import localserver.PrintApiServer;
import print.io.analytics.impl.GoogleAnalyticsTracker;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private PrintApiServer server;

    @After
    public void stopServer() {
        server.stop();
        // Reset after the server stops, so crash-reporting state set up by this test's start does
        // not carry into later tests.
        CrashReporter.reset();
    }

    @Test
    public void screenViewOfTheStartedSdkReachesTheServer() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        Application app = RuntimeEnvironment.getApplication();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("recipe");
        config.setAnalyticsTracker(new GoogleAnalyticsTracker("UA-LOCAL-1"));
        PIO.setConfig(app, config);
        // Cleared after setConfig, so no tracker left in this static field by an earlier test
        // takes part in this start.
        AnalyticsDispatcher.configTracker = null;

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PIO.start(host);
        // StartTest.next is applied twice, each time to the result of the previous call, beginning
        // at the host activity.
        StartTest.next(StartTest.next(host));

        // Waits for the first hit only; the size check below then fails if a second screen view
        // was sent.
        StartTest.waitFor(() -> !server.getAnalyticsHits().isEmpty());
        List<Map<String, String>> hits = server.getAnalyticsHits();
        assertEquals(1, hits.size());
        assertEquals("screenview", hits.get(0).get("t"));
        // "cd" holds the screen name and "tid" the id given to the tracker's constructor.
        assertEquals("Products V2", hits.get(0).get("cd"));
        assertEquals("UA-LOCAL-1", hits.get(0).get("tid"));
    }
}
