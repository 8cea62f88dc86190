/*
 * Checks that an uncaught exception on a background thread is kept on the device while the service
 * is out of reach, then sent exactly once when the SDK next starts. The first server is stopped
 * before the crash, so the report can only be stored. A second server then receives it. Two starts
 * in a row show that a report already sent is not sent again.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import localserver.PrintApiServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private PrintApiServer server;

    @After
    public void stopServer() {
        // The server field is reassigned during the test, so this stops the second server; the
        // first one is stopped in the test itself.
        server.stop();
    }

    @Test
    public void uncaughtExceptionIsStoredThenUploadedOnceOnTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new PrintApiServer(0);
        server.useForSdk();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("recipe");
        PIO.setConfig(app, config);
        // An SDK screen is open while the crash happens; it is paused and stopped only after the
        // thread has died.
        ActivityController<ActivityHowItWorks> screen = Robolectric.buildActivity(ActivityHowItWorks.class).setup();

        // the crash happens while the service cannot be reached: the report stays on the device
        server.stop();
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in the background");
            }
        });
        crashing.start();
        // Waits up to 5000 ms for the thread to end.
        crashing.join(5000);
        screen.pause().stop();
        List<CrashReport> stored = CrashReportSender.loadReports(app);
        assertEquals(1, stored.size());
        // The stored title starts with "[CRASH] [" and the data holds the exception's message.
        assertTrue(stored.get(0).getTitle().startsWith("[CRASH] ["));
        assertTrue(stored.get(0).getData().contains("boom in the background"));

        // the next start uploads it, and a later start finds nothing left to send
        server = new PrintApiServer(0);
        server.useForSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PIO.start(host);
        long deadline = System.currentTimeMillis() + 5000;
        // Polls every 20 ms, for at most 5000 ms, until the stored list is empty, meaning the
        // upload has happened.
        while (!CrashReportSender.loadReports(app).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        PIO.start(host);
        // The 200 ms pause gives the second start time to send anything it found; the count of one
        // below then shows nothing went out twice.
        Thread.sleep(200);
        List<Map<String, String>> reports = server.getErrorReports();
        assertEquals(1, reports.size());
        // The server records the app as "android:" plus the package name, and the title exactly as
        // it was stored.
        assertEquals("android:" + app.getPackageName(), reports.get(0).get("app"));
        assertEquals(stored.get(0).getTitle(), reports.get(0).get("title"));
        assertTrue(reports.get(0).get("data").contains("boom in the background"));
    }
}
