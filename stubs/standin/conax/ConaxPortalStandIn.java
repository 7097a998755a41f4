// Stand-in for the Conax portals the player's Conax code calls: the Connect portal (add device, token, content
// list), the Go Live portal (OAuth password login, then device, token and content calls carrying its token) and
// the Widevine licence server. A plain in-process HTTP server on 127.0.0.1, no copy of the real services.
// Every answer comes from what a test has set (signed-in accounts, users, content items); licences are always refused.
package standin.conax;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connect: PUT /ottAccount/device/&lt;operator&gt;?accountid&amp;deviceid&amp;devicetype&amp;friendlyname adds the
 * device to a signed-in account ({"status":"ok"}), else 401; GET /authtoken/&lt;operator&gt;?accountid&amp;deviceid
 * gives {"authtoken"} for a device added to that account, else 403; GET /properties/&lt;operator&gt; gives
 * {"sources":[{url,name,streaming}]}.
 * Go Live: POST /oauth/&lt;operator uuid&gt;/token (form: grant_type=password, username, password, scope = device id)
 * gives {"token_type","access_token"} for a user a test has set, else 401. The /api/devices calls need
 * "Authorization: Bearer &lt;access_token&gt;" of such a login, else 401: POST adds the JSON body's deviceId to the
 * user; GET /api/devices/token gives {"token"} when the login's device has been added, else 403;
 * GET /api/devices/onDemandContent gives {"items":[{url,title}]} of the login's operator.
 * POST .../license gets 403. Any other request is 404.
 */
public class ConaxPortalStandIn {

    private final Set<String> mAccounts = ConcurrentHashMap.newKeySet();
    /** Device ids by "operator/account" (Connect) or "operator uuid/user" (Go Live). */
    private final Map<String, List<String>> mDevices = new ConcurrentHashMap<>();
    private final Map<String, String> mPasswords = new ConcurrentHashMap<>();
    /** Go Live logins by their Authorization value: {"operator uuid/user", operator uuid, device id}. */
    private final Map<String, String[]> mLogins = new ConcurrentHashMap<>();
    /** Issued DRM tokens and the device each is for. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();
    /** Content items by operator (id or uuid): {title, url, streaming}. */
    private final Map<String, List<String[]>> mContent = new ConcurrentHashMap<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Gson mGson = new Gson();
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

    /** A Go Live user of the operator, who may log in with this password. */
    public void addUser(String operatorUuid, String user, String password) {
        mPasswords.put(operatorUuid + "/" + user, password);
    }

    /** An item of the operator's content list (Connect: operator id, Go Live: operator uuid). */
    public void addContent(String operator, String title, String url, String streaming) {
        mContent.computeIfAbsent(operator, o -> Collections.synchronizedList(new ArrayList<>())).add(new String[]{title, url, streaming});
    }

    /** The device ids added to an account (Connect) or to a user (Go Live). */
    public List<String> devices(String operator, String account) {
        return devices(operator + "/" + account);
    }

    /** The device a DRM token was issued for, null for a token this stand-in never issued. */
    public String deviceOf(String token) {
        return token == null ? null : mTokens.get(token);
    }

    /** Every request so far, as "METHOD uri Conax-Custom-Data Authorization" (headers null when absent). */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        mRequests.add(method + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Conax-Custom-Data")
                + " " + authorization);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] login = authorization == null ? null : mLogins.get(authorization);
        int code = 404;
        Object reply = "not found";
        if (method.equals("PUT") && path.startsWith("/ottAccount/device/")) {
            String account = path.substring("/ottAccount/device/".length()) + "/" + query.get("accountid");
            String device = query.get("deviceid");
            code = 401;
            reply = "unknown account";
            if (mAccounts.contains(account) && device != null && !device.isEmpty()) {
                add(account, device);
                code = 200;
                reply = Map.of("status", "ok");
            }
        } else if (method.equals("GET") && path.startsWith("/authtoken/")) {
            String account = path.substring("/authtoken/".length()) + "/" + query.get("accountid");
            code = 403;
            reply = "device not added";
            if (mAccounts.contains(account) && devices(account).contains(query.get("deviceid"))) {
                code = 200;
                reply = Map.of("authtoken", issue(query.get("deviceid")));
            }
        } else if (method.equals("GET") && path.startsWith("/properties/")) {
            code = 200;
            List<Map<String, String>> sources = new ArrayList<>();
            for (String[] item : content(path.substring("/properties/".length()))) {
                sources.add(Map.of("name", item[0], "url", item[1], "streaming", item[2]));
            }
            reply = Map.of("sources", sources);
        } else if (method.equals("POST") && path.startsWith("/oauth/") && path.endsWith("/token")) {
            Map<String, String> fields = form(body);
            String operator = path.substring("/oauth/".length(), path.length() - "/token".length());
            String user = operator + "/" + fields.get("username");
            code = 401;
            reply = "bad credentials";
            if ("password".equals(fields.get("grant_type")) && mPasswords.containsKey(user)
                    && mPasswords.get(user).equals(fields.get("password"))) {
                String token = UUID.randomUUID().toString();
                mLogins.put("Bearer " + token, new String[]{user, operator, fields.get("scope")});
                code = 200;
                reply = Map.of("token_type", "Bearer", "access_token", token);
            }
        } else if (path.startsWith("/api/devices") && login == null) {
            code = 401;
            reply = "invalid token";
        } else if (method.equals("POST") && path.equals("/api/devices")) {
            Map<?, ?> device = mGson.fromJson(body, Map.class);
            code = 400;
            reply = "no deviceId";
            if (device != null && device.get("deviceId") instanceof String) {
                add(login[0], (String) device.get("deviceId"));
                code = 200;
                reply = Map.of("status", "ok");
            }
        } else if (method.equals("GET") && path.equals("/api/devices/token")) {
            code = 403;
            reply = "device not added";
            if (devices(login[0]).contains(login[2])) {
                code = 200;
                reply = Map.of("token", issue(login[2]));
            }
        } else if (method.equals("GET") && path.equals("/api/devices/onDemandContent")) {
            code = 200;
            List<Map<String, String>> items = new ArrayList<>();
            for (String[] item : content(login[1])) {
                items.add(Map.of("title", item[0], "url", item[1]));
            }
            reply = Map.of("items", items);
        } else if (method.equals("POST") && path.endsWith("/license")) {
            code = 403;
            reply = "licence refused";
        }
        byte[] bytes = (reply instanceof String ? (String) reply : mGson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private List<String> devices(String key) {
        return mDevices.getOrDefault(key, Collections.emptyList());
    }

    private void add(String key, String device) {
        mDevices.computeIfAbsent(key, a -> Collections.synchronizedList(new ArrayList<>())).add(device);
    }

    private String issue(String device) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, device);
        return token;
    }

    private List<String[]> content(String operator) {
        List<String[]> items = mContent.getOrDefault(operator, Collections.emptyList());
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    /** Decodes "a=1&amp;b=2" (a query or a form body). */
    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
