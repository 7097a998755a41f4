/*
 * Changes only the DRM type that the parent's onCreateView reads, so ExoPlayback builds
 * HttpMediaConaxDrmCallback and plays the manifest of getFileName() instead of getISMFileName().
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.fragment;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

/**
 * Full-screen DRM video: as ExoDBDRMVideoFragment, but the Widevine keys come through
 * HttpMediaConaxDrmCallback, which adds the Conax token and device ID read from the content
 * server to each key request.
 */
public class ExoDRMVideoFragment extends ExoDBDRMVideoFragment {

    public static ExoDRMVideoFragment newInstance(MediaInfo info) {
        return withMedia(new ExoDRMVideoFragment(), info);
    }

    @Override
    protected int getDrmType() {
        return ExoPlayback.DRM_CONAX;
    }
}
