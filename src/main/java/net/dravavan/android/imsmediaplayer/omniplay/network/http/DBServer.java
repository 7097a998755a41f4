/*
 * Serves one audio file over local HTTP as plain content, even when the start of the file is
 * stored encrypted. serve checks the URI and takes the current path from PlayerApp on each
 * request. serveFile decides whether a decrypted header replaces the first 528 bytes on disk and
 * computes the plain length and the range, then open builds a stream positioned at the range
 * start. All offsets count plain bytes, so ranges and lengths match what the player sees, not the
 * file on disk.
 */
package net.dravavan.android.imsmediaplayer.omniplay.network.http;

import android.content.Context;
import android.text.TextUtils;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local HTTP server (WebService, port 8080) through which the audio fragments play downloaded
 * TIDAL/FRY files: GET /wimp serves the file whose path PlayerApp.setWiMPPath holds. Such files
 * may have their first 512 bytes AES-encrypted (MediaDownloadService.encryptAudio via
 * FileUtils.encrypt: 528 bytes on disk with padding); that header is decrypted on the fly and the
 * rest streamed as stored. Byte ranges are honoured so the player can seek. Anything else is 404.
 */
public class DBServer extends NanoHTTPD {

    /**
     * Compared with equals against the request URI, so any other path, including /wimp/ with a
     * trailing slash, gets 404.
     */
    public static final String PATH_WIMP = "/wimp";

    /** Plain header size and its size on disk once encrypted (PKCS5 padding adds one block). */
    private static final int PLAIN_HEADER = 512;
    /**
     * readHeader reads and open skips exactly this many bytes, so the two only line up when
     * encryption adds exactly one block.
     */
    private static final int ENCRYPTED_HEADER = PLAIN_HEADER + 16;

    /** The context is not needed to serve files; the signature follows WebService's call. */
    public DBServer(Context context, int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!PATH_WIMP.equals(session.getUri())) {
            return notFound();
        }
        String path = PlayerApp.getInstance().getWiMPPath();
        File file = TextUtils.isEmpty(path) ? null : new File(path.startsWith("file://") ? path.substring(7) : path);
        if (file == null || !file.isFile()) {
            L.w("wimp file not found: " + path);
            return notFound();
        }
        try {
            // NanoHTTPD stores header names in lower case, hence the lookup key range.
            return serveFile(file, session.getHeaders().get("range"));
        } catch (IOException e) {
            L.e("Error serving " + file, e);
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Error");
        }
    }

    private Response serveFile(File file, String range) throws IOException {
        byte[] header = readHeader(file);
        // bytes of the file on disk that the (possibly decrypted) header replaces
        long headerOnDisk = header.length == PLAIN_HEADER ? ENCRYPTED_HEADER : 0;
        if (headerOnDisk == 0) {
            header = new byte[0];
        }
        // Example: 10,000 bytes on disk with an encrypted header gives 10,000 - 528 + 512 = 9,984
        // plain bytes; an unencrypted file keeps its length.
        long total = file.length() - headerOnDisk + header.length;
        long start = 0;
        long end = total - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).split(",")[0].trim();
            int dash = spec.indexOf('-');
            try {
                // The suffix form bytes=-500 on 9,984 bytes gives start 9,484 and end 9,983, and a
                // suffix longer than the content starts at 0. A spec without a dash keeps the
                // whole content but is still answered as partial.
                if (dash == 0) {
                    start = Math.max(0, total - Long.parseLong(spec.substring(1)));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) {
                        end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
                    }
                }
                partial = true;
            } catch (NumberFormatException e) {
                L.w("Ignoring bad range: " + range);
            }
            if (partial && (start >= total || start > end)) {
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + total);
                return response;
            }
        }

        InputStream in = open(file, header, headerOnDisk, start);
        long length = end - start + 1;
        Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
                mimeType(file), in, length);
        response.addHeader("Accept-Ranges", "bytes");
        if (partial) {
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        return response;
    }

    /**
     * The decrypted 512-byte header when the file starts with an encrypted one, otherwise an array
     * of another length (the file is then served unchanged).
     */
    private static byte[] readHeader(File file) throws IOException {
        if (file.length() <= ENCRYPTED_HEADER) {
            return new byte[0];
        }
        byte[] raw = new byte[ENCRYPTED_HEADER];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked, hence the loop. A file of at most 528 bytes,
            // or a read that ends early, yields an empty array, and the file then streams
            // unchanged.
            while (read < raw.length) {
                int n = in.read(raw, read, raw.length - read);
                if (n < 0) {
                    return new byte[0];
                }
                read += n;
            }
        }
        // FileUtils.decrypt hands back its input (528 bytes) when the bytes are not its cipher text
        return FileUtils.decrypt(raw);
    }

    /** The plain content from position start on: header (if any) then the rest of the file. */
    private static InputStream open(File file, byte[] header, long headerOnDisk, long start) throws IOException {
        FileInputStream rest = new FileInputStream(file);
        // When the start lies inside the header, the 528 encrypted bytes on disk are skipped, then
        // the header is sent from start, followed by the rest of the file; e.g. start 100 sends
        // 412 header bytes first.
        if (start < header.length) {
            skipFully(rest, headerOnDisk);
            return new SequenceInputStream(
                    new ByteArrayInputStream(header, (int) start, header.length - (int) start), rest);
        }
        // A start past the header maps to disk offset headerOnDisk + start - header.length, e.g.
        // start 1,000 skips 528 + 1,000 - 512 = 1,016 bytes; an unencrypted file skips just start.
        skipFully(rest, headerOnDisk + start - header.length);
        return rest;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new IOException("Unexpected end of file");
            }
            count -= skipped;
        }
    }

    private static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".oga") || name.endsWith(".ogg")) {
            return "audio/ogg";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".flac")) {
            return "audio/flac";
        }
        return "audio/mp4";
    }

    private static Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }
}
