// Stand-in for the content server the player talks to (WCF JSON service, download handler, player-name
// handler and update version files). A plain in-process HTTP server on 127.0.0.1 that answers from the
// data files it is given and records every request; it is no copy of the real server.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST .../iSignage.svc/&lt;operation&gt; answers the body of &lt;operation&gt;.&lt;machineName&gt;.json or
 * &lt;operation&gt;.json from the data folder (or one set with {@link #answer}); an operation with no answer
 * gets "{}". GET .../downloadhandler.ashx?...&amp;ID=n serves media/n.* ; any other GET serves the file of
 * that name (GetPlayerName.ashx, version.txt, ...). Unknown files are 404.
 */
public class ContentServerStandIn {

    private static final Pattern MACHINE = Pattern.compile("\"machineName\"\\s*:\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern ID = Pattern.compile("[?&]ID=(\\d+)", Pattern.CASE_INSENSITIVE);

    private final File mDataDir;
    private final Map<String, String> mAnswers = new ConcurrentHashMap<>();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> mStalled = ConcurrentHashMap.newKeySet();
    private HttpServer mServer;

    public ContentServerStandIn(File dataDir) {
        mDataDir = dataDir;
    }

    /** Starts on the given port of 127.0.0.1 (0 takes a free one) and returns its base URL. */
    public String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
    }

    /** Sets the whole response body of an operation (optionally for one machine: "operation.machine"). */
    public void answer(String operation, String body) {
        mAnswers.put(operation.toLowerCase(Locale.ROOT), body);
    }

    /** Makes the download of media ID n send its headers and then nothing more, as a stalled server does. */
    public void stall(long id) {
        mStalled.add(String.valueOf(id));
    }

    /** Every request so far, as "METHOD path body". */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The requests whose path contains the given part. */
    public List<String> requests(String pathPart) {
        List<String> result = new ArrayList<>();
        for (String r : requests()) {
            if (r.split(" ", 3)[1].toLowerCase(Locale.ROOT).contains(pathPart.toLowerCase(Locale.ROOT))) result.add(r);
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = uri.getPath();
        mRequests.add(exchange.getRequestMethod() + " " + uri + " " + body);
        String last = path.substring(path.lastIndexOf('/') + 1);
        byte[] reply = null;
        String type = "application/json; charset=utf-8";
        if ("POST".equals(exchange.getRequestMethod()) && path.toLowerCase(Locale.ROOT).contains(".svc/")) {
            String op = last.toLowerCase(Locale.ROOT);
            Matcher m = MACHINE.matcher(body);
            String machine = m.find() ? op + "." + m.group(1).toLowerCase(Locale.ROOT) : null;
            String text = machine != null && mAnswers.containsKey(machine) ? mAnswers.get(machine) : mAnswers.get(op);
            if (text == null && machine != null) text = read(new File(mDataDir, machine + ".json"));
            if (text == null) text = read(new File(mDataDir, op + ".json"));
            reply = (text == null ? "{}" : text).getBytes(StandardCharsets.UTF_8);
        } else if (last.equalsIgnoreCase("downloadhandler.ashx")) {
            Matcher m = ID.matcher("?" + uri.getRawQuery());
            File[] files = m.find() ? new File(mDataDir, "media").listFiles((d, n) -> n.startsWith(m.group(1) + ".")) : null;
            if (files != null && files.length > 0) {
                reply = Files.readAllBytes(files[0].toPath());
                type = "application/octet-stream";
                if (mStalled.contains(m.group(1))) {
                    // The exchange is left open: the body never comes, the connection never ends.
                    exchange.sendResponseHeaders(200, reply.length);
                    return;
                }
            }
        } else if (mAnswers.containsKey(last.toLowerCase(Locale.ROOT))) {
            reply = mAnswers.get(last.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(mDataDir, last);
            if (!last.isEmpty() && file.isFile()) reply = Files.readAllBytes(file.toPath());
        }
        send(exchange, type, reply);
    }

    /** Answers with the bytes as the given type, or 404 without a body when there are none. */
    static void send(HttpExchange exchange, String type, byte[] reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    private static String read(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** Runs the stand-in on its own: ContentServerStandIn [dataDir] [port]. */
    public static void main(String[] args) throws IOException {
        ContentServerStandIn server = new ContentServerStandIn(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("content server stand-in at " + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8090));
    }
}
