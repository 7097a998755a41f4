// Stand-in for the Conax portal the player's Conax code calls: the Connect portal's add-device request and
// the Widevine licence server. A plain in-process HTTP server on 127.0.0.1, no copy of the real service.
// A device is added only to an account a test has signed in (signIn); licences are always refused.
package standin.conax;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PUT /ottAccount/device/&lt;operator&gt;?accountid&amp;deviceid&amp;devicetype&amp;friendlyname adds the device to
 * a signed-in account ({"status":"ok"}), else 401. POST .../license gets 403. Any other request is 404.
 */
public class ConaxPortalStandIn {

    private final Set<String> mAccounts = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> mDevices = new ConcurrentHashMap<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer mServer;

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
    }

    /** The operator's account is signed in: devices may be added to it. */
    public void signIn(String operator, String account) {
        mAccounts.add(operator + "/" + account);
    }

    /** The device ids added to an account. */
    public List<String> devices(String operator, String account) {
        return mDevices.getOrDefault(operator + "/" + account, Collections.emptyList());
    }

    /** Every request so far, as "METHOD uri Conax-Custom-Data Authorization" (headers null when absent). */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        mRequests.add(method + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Conax-Custom-Data")
                + " " + exchange.getRequestHeaders().getFirst("Authorization"));
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        int code = 404;
        String reply = "not found";
        if (method.equals("PUT") && path.startsWith("/ottAccount/device/")) {
            String account = path.substring("/ottAccount/device/".length()) + "/" + query.get("accountid");
            String device = query.get("deviceid");
            code = 401;
            reply = "unknown account";
            if (mAccounts.contains(account) && device != null && !device.isEmpty()) {
                mDevices.computeIfAbsent(account, a -> Collections.synchronizedList(new ArrayList<>())).add(device);
                code = 200;
                reply = "{\"status\":\"ok\"}";
            }
        } else if (method.equals("POST") && path.endsWith("/license")) {
            code = 403;
            reply = "licence refused";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
