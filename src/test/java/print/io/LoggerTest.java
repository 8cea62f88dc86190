package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void crashReportLogHoldsLinesUntilReset() {
        Logger.reset();
        new Logger(LoggerTest.class).info("Data fetched successfully.");
        Logger.warn(LoggerTest.class, "Font x not found");

        StringBuilder report = new StringBuilder();
        Logger.appendLog(report);
        assertTrue(report.toString().contains("LoggerTest: Data fetched successfully."));
        assertTrue(report.toString().contains("LoggerTest: Font x not found"));

        Logger.reset();
        StringBuilder after = new StringBuilder();
        Logger.appendLog(after);
        assertEquals("", after.toString());
    }
}
