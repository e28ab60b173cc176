/*
 * Acts as the HTTP proxy the app's requests go through by pointing the http.proxyPort system
 * property at its own port, and relays each request to the proxy at targetPort. Each request's
 * path and decoded form are stored in arrival order, so count() can tally calls to an endpoint.
 * stop() must run to point the property back at the target.
 */
package com.mk.game.sdk.startup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Proxy in front of the game-server stand-in: records each request's path and form and passes the
 * answer back, but refuses gameUser/open ({"code":7,"msg":"维护中"}) while refusals is above 0.
 */
class Recorder {
    final List<String> paths = new CopyOnWriteArrayList<>();
    final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the server thread reads and decrements it while the test thread sets it.
     */
    volatile int refusals;
    private final HttpServer http;
    private final int target;

    Recorder(int targetPort) throws Exception {
        target = targetPort;
        // Port 0 lets the system choose a free port.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
    }

    void stop() {
        http.stop(0);
        System.setProperty("http.proxyPort", String.valueOf(target));
    }

    int count(String path) {
        return (int) paths.stream().filter(p -> p.endsWith(path)).count();
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> form = new HashMap<>();
        // The body is read as a URL-encoded form. Pairs without '=' or with an empty key are
        // skipped, and keys are not decoded.
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = ex.getRequestURI().getPath();
        paths.add(path);
        forms.add(form);
        byte[] out;
        // Each gameUser/open request decrements refusals and is refused while the old value is
        // above 0, so refusals = 2 refuses the first two. Other paths leave it untouched.
        if (path.endsWith("gameUser/open") && refusals-- > 0) {
            out = "{\"code\":7,\"msg\":\"维护中\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.getResponseHeaders().set("ResponseCode", "200");
        } else {
            // A request sent through a proxy carries an absolute URI, so that URI is replayed as
            // the URL through the target proxy.
            HttpURLConnection c = (HttpURLConnection) new URL(ex.getRequestURI().toString()).openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", target)));
            c.setRequestMethod(ex.getRequestMethod());
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                // Only the first value of each header is copied.
                c.setRequestProperty(h.getKey(), h.getValue().get(0));
            }
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            out = c.getInputStream().readAllBytes();
            // Only Content-Type and ResponseCode are copied back, and the status sent is always
            // 200.
            ex.getResponseHeaders().set("Content-Type", c.getHeaderField("Content-Type"));
            ex.getResponseHeaders().set("ResponseCode", c.getHeaderField("ResponseCode"));
        }
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
