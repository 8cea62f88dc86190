package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Before;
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

    @Before
    public void startServer() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void screenViewReachesGoogleAnalyticsWithTheScreenName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("recipe");
        config.setAnalyticsTracker(new GoogleAnalyticsTracker("UA-LOCAL-1"));
        PIO.setConfig(app, config);
        AnalyticsDispatcher.configTracker = null;

        Robolectric.buildActivity(ActivityAbout.class).setup();

        Tracker tracker = GoogleAnalytics.getInstance(app).newTracker("UA-LOCAL-1");
        long deadline = System.currentTimeMillis() + 5000;
        while (tracker.getSentHits().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        List<Map<String, String>> hits = tracker.getSentHits();
        assertEquals(1, hits.size());
        assertEquals("screenview", hits.get(0).get("&t"));
        assertEquals("About", hits.get(0).get("&cd"));
        assertEquals("UA-LOCAL-1", hits.get(0).get("&tid"));
        assertTrue(hits.get(0).get("&cid").length() > 0);
    }
}
