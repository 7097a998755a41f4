// Stand-in for the FRY music service the player calls: its playlist API (FryAPI.FRY_API_URL,
// GET /admin/frytools/playlist/json/<playlist>) and its stream host (GET /stream.php?uniqueId=<track>). A plain
// in-process HTTP server on 127.0.0.1 over playlists a test fills; it is no copy of FRY.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class FryStandIn {

    private final Map<String, Map<String, Object>> mPlaylists = new ConcurrentHashMap<>();
    private final Map<String, Long> mTracks = new ConcurrentHashMap<>();
    private HttpServer mServer;

    /** Adds a track (numeric id, unique id, title, artist, album) to a playlist. */
    public void track(String playlist, long id, String uniqueId, String title, String artist, String album) {
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("unique_id", uniqueId);
        track.put("title", title);
        track.put("artist", artist);
        track.put("album", album);
        track.put("mp3", "stream.php?uniqueId=" + uniqueId);
        track.put("release_date", "2020");
        track.put("rg_gain", -4.25);
        track.put("rg_peak", 0.95);
        mPlaylists.computeIfAbsent(playlist, p -> new LinkedHashMap<>()).put(String.valueOf(id), track);
        mTracks.put(uniqueId, id);
    }

    /** The audio a track's stream serves: 300 KB of noise fixed by its id. */
    public static byte[] audio(long id) {
        byte[] bytes = new byte[300_000];
        new Random(id).nextBytes(bytes);
        return bytes;
    }

    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = String.valueOf(ex.getRequestURI().getQuery());
        byte[] body = null;
        if (path.startsWith("/admin/frytools/playlist/json/")) {
            Map<String, Object> tracks = mPlaylists.get(path.substring(path.lastIndexOf('/') + 1));
            if (tracks != null) body = new Gson().toJson(Map.of("tracks", tracks)).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/stream.php") && query.startsWith("uniqueId=") && mTracks.containsKey(query.substring(9))) {
            body = audio(mTracks.get(query.substring(9)));
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
