// Stand-in for the local REST API of a Qbic door-sign tablet (http://127.0.0.1:8080/v1/...), written from
// the player's calls: LED types and colours, the seat (PIR) sensor, reboot, screenshot and app update. It
// keeps the device's state for a test to read; it is no copy of the real API.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class QbicStandIn {

    /** Colour of each LED type as "red,green,blue" (0,0,0 is off). */
    public final Map<String, String> leds = new ConcurrentHashMap<>();
    /** The PIR seat sensor: "disabled" until enabled, then "nobody" or "someone". */
    public volatile String pir = "disabled";
    public volatile int reboots;
    /** The last APK sent to update_app: its file name and bytes. */
    public volatile String apkName;
    public volatile byte[] apk;
    /** Every request as "METHOD path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final BufferedImage mScreen = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
    private HttpServer mServer;

    public QbicStandIn(String... ledTypes) {
        for (String type : ledTypes) leds.put(type, "0,0,0");
    }

    /** Starts on 127.0.0.1 at the given port (the device's API port is 8080). */
    public QbicStandIn start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/v1/", this::handle);
        mServer.start();
        return this;
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        requests.add(method + " " + path);
        String type = "application/json";
        byte[] reply = null;
        if (path.equals("/v1/led") && method.equals("GET")) {
            reply = json("{\"results\":[\"" + String.join("\",\"", leds.keySet()) + "\"]}");
        } else if (path.startsWith("/v1/led/") && method.equals("POST") && leds.containsKey(path.substring(8))) {
            JsonObject c = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            leds.put(path.substring(8), c.get("red").getAsInt() + "," + c.get("green").getAsInt() + "," + c.get("blue").getAsInt());
            reply = json("{}");
        } else if (path.equals("/v1/peridev")) {
            reply = json("{\"results\":[\"pir\"]}");
        } else if (path.equals("/v1/peridev/pir")) {
            if (method.equals("POST")) {
                boolean enable = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("enable").getAsString().equals("true");
                pir = enable ? (pir.equals("disabled") ? "nobody" : pir) : "disabled";
            }
            reply = json("{\"pir\":\"" + pir + "\"}");
        } else if (path.equals("/v1/task/reboot") && method.equals("POST")) {
            reboots++;
            reply = json("{}");
        } else if (path.equals("/v1/task/screenshot")) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(mScreen, "png", png);
            reply = png.toByteArray();
            type = "image/png";
        } else if (path.equals("/v1/task/update_app") && method.equals("POST")) {
            reply = receiveApk(exchange.getRequestHeaders().getFirst("Content-Type"), body) ? json("{\"value\":\"ok\"}") : null;
        }
        ContentServerStandIn.send(exchange, type, reply);
    }

    /** Takes the multipart part named "apk". */
    private boolean receiveApk(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return false;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"apk\"")) continue;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            apkName = name.find() ? name.group(1) : "";
            apk = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            return true;
        }
        return false;
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
