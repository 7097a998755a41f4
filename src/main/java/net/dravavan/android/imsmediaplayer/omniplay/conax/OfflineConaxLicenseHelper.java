/*
 * Holds the three pieces an offline Conax licence request needs, exactly as passed to the
 * constructor.
 */
package net.dravavan.android.imsmediaplayer.omniplay.conax;

import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.HashMap;

/**
 * Offline licence helper of the Conax DRM: the media DRM, the callback that asks the Conax licence
 * server ({@link HttpMediaConaxDrmCallback}) and the key-request properties. Built by
 * {@link HttpMediaConaxDrmCallback#newWidevineInstance}.
 */
public class OfflineConaxLicenseHelper<T extends ExoMediaCrypto> {

    /**
     * Typed by T, so the DRM and its crypto objects belong together.
     */
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    /**
     * Stored as given, with no copy and no null check.
     */
    private final HashMap<String, String> keyRequestProperties;

    public OfflineConaxLicenseHelper(ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                     HashMap<String, String> keyRequestProperties) {
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.keyRequestProperties = keyRequestProperties;
    }
}
