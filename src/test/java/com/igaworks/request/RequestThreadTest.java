/*
 * Checks how RequestThread reports the outcome of a POST to its ReplyListener, using an in-process
 * HttpServer on the loopback address. send starts the request thread and joins it before reading
 * the one-slot array, and into resets that slot to "not called" before each request, so a listener
 * that never fires would be noticed. A 302 answer comes back as the string "302", while a 404 from
 * an unknown path and a refused connection after the server stops both come back as null.
 */
package com.igaworks.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.igaworks.tracking2.ReplyListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestThreadTest {

    private HttpServer server;
    private String base;

    /** Answers /moved with a redirect, any other path with 404. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. base is set only after start, from the port
        // actually bound; the /moved handler reads base when a request arrives, so its Location
        // header uses that port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", base + "/elsewhere");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String send(RequestThread thread, String[] reply) throws InterruptedException {
        thread.start();
        thread.join(10000);
        return reply[0];
    }

    private ReplyListener into(final String[] reply) {
        reply[0] = "not called";
        return new ReplyListener() {
            @Override
            public void onReply(String token) {
                reply[0] = token;
            }
        };
    }

    @Test
    public void aRedirectGivesItsCodeAndAFailureGivesNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] reply = new String[1];

        assertEquals("302", send(new RequestThread(app, RequestThread.POST, base + "/moved", "{}", into(reply), false, false), reply));
        assertNull(send(new RequestThread(app, RequestThread.POST, base + "/missing", "{}", into(reply), false, false), reply));
        // Stopping the server first makes this third request fail to connect instead of getting an
        // HTTP answer.
        server.stop(0);
        assertNull(send(new RequestThread(app, RequestThread.POST, base + "/moved", "{}", into(reply), false, false), reply));
    }
}
