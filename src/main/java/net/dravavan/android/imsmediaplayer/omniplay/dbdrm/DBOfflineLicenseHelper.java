/*
 * Holds the media DRM, licence callback and optional key-request parameters for an offline DB DRM
 * licence, exactly as passed in.
 */
package net.dravavan.android.imsmediaplayer.omniplay.dbdrm;

import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;

/**
 * Offline licence helper of the DB DRM: the media DRM, the callback that asks the licence server
 * ({@link DBHttpMediaDrmCallback}) and optional key-request parameters. Built by
 * {@link DBHttpMediaDrmCallback#newWidevineInstance}.
 */
public class DBOfflineLicenseHelper<T extends ExoMediaCrypto> {

    /**
     * Typed by T, so the DRM and its crypto objects belong together.
     */
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    /**
     * Stored as given, with no copy and no null check.
     */
    private final HashMap<String, String> optionalKeyRequestParameters;

    public DBOfflineLicenseHelper(ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                  HashMap<String, String> optionalKeyRequestParameters) {
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
    }
}
