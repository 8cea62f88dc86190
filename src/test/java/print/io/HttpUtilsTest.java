package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes "<content type>|<body>"; /fail answers 500.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            byte[] answer = (exchange.getRequestHeaders().getFirst("Content-Type") + "|" + body.toString("UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postFormSendsTheEncodedFields() {
        Bundle data = new Bundle();
        data.putString("title", "[CRASH] a&b");

        HttpUtils.Response response = HttpUtils.postForm(base + "/ErrorReport?recipeId=r", data);

        assertTrue(response.success);
        assertEquals(200, response.responseCode);
        assertEquals("application/x-www-form-urlencoded|title=%5BCRASH%5D+a%26b", response.body);
    }

    @Test
    public void anErrorStatusIsAFailureButNotAnIoError() {
        HttpUtils.Response response = HttpUtils.get(base + "/fail");

        assertFalse(response.success);
        assertEquals(500, response.responseCode);
        assertFalse(response.ioError);
        assertTrue(response.connected);
    }

    @Test
    public void aRefusedConnectionIsAnIoError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        HttpUtils.Response response = HttpUtils.post("http://127.0.0.1:" + port + "/x", "{}");

        assertFalse(response.success);
        assertTrue(response.ioError);
    }
}
