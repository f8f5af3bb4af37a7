package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the host of the H5 game page (the SDK server's h5Url and the config's GameUrl):
 * /game/index.html, a plain page that talks to the app as the game does. Its buttons call
 * H5SdkListener.Web2AND(method, json) and AND2Web(method, json) shows each answer of the app.
 */
final class GamePageHost {

    private static final String PAGE = """
            <!DOCTYPE html>
            <html>
            <head><meta charset="utf-8"><title>Rich Game</title></head>
            <body>
            <h1>Rich Game</h1>
            <p>
            <button onclick="send('Login', {})">Login</button>
            <button onclick="send('GetSysInfo', {})">System info</button>
            <button onclick="send('Pay', {Bill: '1.99', ProductId: 'gem_100', ProductName: '100 gems', CustomInfo: 'cp-' + Date.now(), ServerId: 's1', RoleId: 'r1'})">Buy 100 gems</button>
            <button onclick="send('ChangeLanguage', {LanguageType: 2})">한국어</button>
            <button onclick="send('BackPress', {})">Back</button>
            </p>
            <pre id="answers"></pre>
            <script>
            function send(method, params) {
                H5SdkListener.Web2AND(method, JSON.stringify(params));
            }
            function AND2Web(method, json) {
                document.getElementById('answers').textContent += method + ' ' + json + '\\n';
            }
            </script>
            </body>
            </html>
            """;

    private GamePageHost() {
    }

    static void register(StubServer server) {
        server.handle("/game/", GamePageHost::serve);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/game/index.html")) {
            StubServer.send(exchange, 200, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
