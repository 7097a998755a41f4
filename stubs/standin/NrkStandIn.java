// Stand-in for NRK's playback service (psapi.nrk.no), written from the player's calls: the live channel list
// (/tv/live), each channel's playback manifest (/playback/manifest/channel/<id>), and what those point at on
// this same server: an HLS playlist per channel on air and a PNG logo per channel. Channels off air get a
// non-playable manifest with a message. It is no copy of NRK's service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class NrkStandIn {

    /** Regional channels by id: true while on air. */
    public final Map<String, Boolean> channels = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every request's path. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer mServer;

    public NrkStandIn start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String id = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*", "");
        String type = "application/json";
        byte[] reply = null;
        if (path.equals("/tv/live")) {
            StringBuilder list = new StringBuilder("[");
            for (String c : channels.keySet()) {
                if (list.length() > 1) list.append(',');
                list.append("{\"id\":\"").append(c).append("\",\"type\":\"regionalchannel\",\"title\":\"").append(c)
                        .append("\",\"_embedded\":{\"playback\":{\"posters\":[{\"image\":{\"items\":[{\"url\":\"").append(url())
                        .append("/logo/").append(c).append("-s.png\",\"width\":80},{\"url\":\"").append(url()).append("/logo/")
                        .append(c).append(".png\",\"width\":160}]}}]}}}");
            }
            reply = list.append(']').toString().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/playback/manifest/channel/") && channels.containsKey(id)) {
            String manifest = channels.get(id)
                    ? "{\"id\":\"" + id + "\",\"playability\":\"playable\",\"streamingMode\":\"live\",\"playable\":{\"assets\":[{\"url\":\"" + url()
                    + "/stream/" + id + ".m3u8\",\"format\":\"HLS\",\"mimeType\":\"application/vnd.apple.mpegurl\",\"encrypted\":false}]}}"
                    : "{\"id\":\"" + id + "\",\"playability\":\"nonPlayable\",\"nonPlayable\":{\"reason\":\"offAir\",\"messageType\":\"channelunavailable\","
                    + "\"endUserMessage\":\"" + id + " is off the air.\"}}";
            reply = manifest.getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/stream/") && Boolean.TRUE.equals(channels.get(id))) {
            reply = ("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:1\n#EXTINF:6.0,\n" + id + "-1.ts\n").getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (path.startsWith("/logo/") && channels.containsKey(id.replace("-s", ""))) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(16, 5, BufferedImage.TYPE_INT_RGB), "png", png);
            reply = png.toByteArray();
            type = "image/png";
        }
        ContentServerStandIn.send(exchange, type, reply);
    }
}
