// Stand-in for ExoPlayer 2.5's FrameworkMediaDrm: no platform DRM behind it. newInstance accepts
// the Widevine, PlayReady and ClearKey schemes and refuses any other with REASON_UNSUPPORTED_SCHEME.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // The accepted schemes are a fixed list here, while ExoPlayer accepts whichever scheme the
        // device's MediaDrm supports.
        if (!C.WIDEVINE_UUID.equals(uuid) && !C.PLAYREADY_UUID.equals(uuid) && !C.CLEARKEY_UUID.equals(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm();
    }
}
