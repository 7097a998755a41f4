// Stand-in for ExoPlayer 2.5's ExoMediaDrm: the key and provision requests a MediaDrmCallback gets.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {
    interface KeyRequest {
        byte[] getData();

        String getDefaultUrl();
    }

    interface ProvisionRequest {
        byte[] getData();

        String getDefaultUrl();
    }
}
