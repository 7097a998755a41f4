// Stand-in for ExoPlayer 2.5's DefaultDrmSessionManager: nothing is decrypted, but as the real one it
// asks its MediaDrmCallback for a key when a source needs one: here a source whose start has a DASH
// ContentProtection element of this manager's scheme. The key request's data is the element's
// cenc:pssh and its default URL the element's dashif:Laurl (what a CDM reads from the content); it
// runs on the player's loading thread, and what the callback throws fails the session. The licence
// itself is not used.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    public interface EventListener {
    }

    private static final Pattern PROTECTION = Pattern.compile(
            "<ContentProtection[^>]*schemeIdUri=\"urn:uuid:([^\"]*)\"[^>]*>(.*?)</ContentProtection>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final UUID uuid;
    private final MediaDrmCallback callback;

    /**
     * The media DRM, the optional key request parameters and the event listener are ignored, while
     * ExoPlayer sends those parameters with each key request and tells the listener of loaded keys
     * and errors.
     */
    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            EventListener eventListener) {
        this.uuid = uuid;
        this.callback = callback;
    }

    @Override
    public void acquireKeys(String sourceStart) throws Exception {
        Matcher protection = PROTECTION.matcher(sourceStart);
        while (protection.find()) {
            if (uuid.toString().equalsIgnoreCase(protection.group(1))) {
                final byte[] data = Base64.getMimeDecoder().decode(text(protection.group(2), "cenc:pssh"));
                final String url = text(protection.group(2), "dashif:Laurl");
                // Only key requests reach the callback here, while ExoPlayer also sends it a
                // provision request when the device needs provisioning.
                callback.executeKeyRequest(uuid, new ExoMediaDrm.KeyRequest() {
                    @Override
                    public byte[] getData() {
                        return data;
                    }

                    @Override
                    public String getDefaultUrl() {
                        return url;
                    }
                });
                return;
            }
        }
    }

    private static String text(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "[^>]*>([^<]*)</" + tag + ">", Pattern.CASE_INSENSITIVE).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }
}
