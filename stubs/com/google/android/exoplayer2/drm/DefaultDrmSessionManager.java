// Stand-in for ExoPlayer 2.5's DefaultDrmSessionManager: the stand-in player decrypts nothing, so
// it opens no DRM session and never calls its MediaDrmCallback.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    public interface EventListener {
    }

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            EventListener eventListener) {
    }
}
