package com.igaworks.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.igaworks.tracking2.TokenSetter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestThreadTest {

    private HttpServer server;
    private String base;

    /** Answers /echo with the posted body and its content type, /moved with a redirect. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = (exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", base + "/echo");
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

    private TokenSetter into(final String[] reply) {
        reply[0] = "not called";
        return new TokenSetter() {
            @Override
            public void setPushToken(String token) {
                reply[0] = token;
            }
        };
    }

    @Test
    public void postsTheDataAndHandsOnTheReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] reply = new String[1];

        assertEquals("application/json; charset=utf-8 {\"ak\":\"k\"}",
                send(new RequestThread(app, RequestThread.POST, base + "/echo", "{\"ak\":\"k\"}", into(reply), false, false), reply));

        Map<String, String> params = new HashMap<>();
        params.put("usn", "a b");
        assertEquals("application/x-www-form-urlencoded; charset=utf-8 usn=a%20b",
                send(new RequestThread(app, RequestThread.POST, base + "/echo", params, into(reply), false, false), reply));
    }

    @Test
    public void aRedirectGivesItsCodeAndAFailureGivesNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] reply = new String[1];

        assertEquals("302", send(new RequestThread(app, RequestThread.POST, base + "/moved", "{}", into(reply), false, false), reply));
        assertNull(send(new RequestThread(app, RequestThread.POST, base + "/missing", "{}", into(reply), false, false), reply));
        server.stop(0);
        assertNull(send(new RequestThread(app, RequestThread.POST, base + "/echo", "{}", into(reply), false, false), reply));
    }
}
