package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import localserver.PrintApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a request failed decides what the SDK tells the user (RequestHandler: no connection, server, parse). */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void anErrorStatusIsAFailureButNotAnIoErrorAndARefusedConnectionIs() throws Exception {
        PrintApiServer server = new PrintApiServer(0);
        String url = server.getApiUrl() + "no-such-request";
        HttpUtils.Response answered = HttpUtils.get(url);
        server.stop();
        HttpUtils.Response refused = HttpUtils.post(url, "{}");

        assertFalse(answered.success);
        assertEquals(404, answered.responseCode);
        assertFalse(answered.ioError);
        assertTrue(answered.connected);
        assertFalse(refused.success);
        assertTrue(refused.ioError);
    }
}
