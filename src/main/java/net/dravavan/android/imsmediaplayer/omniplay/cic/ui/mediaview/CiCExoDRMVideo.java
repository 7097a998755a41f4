/*
 * Keeps the whole CiC video lifecycle of CiCVideo and changes only the DRM mode and the player
 * view it plays into.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.ui.mediaview;

import android.os.Handler;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.omniplay.R;
import net.dravavan.android.imsmediaplayer.omniplay.cic.cicutils.CiCPlayerSettings;
import net.dravavan.android.imsmediaplayer.omniplay.ui.fragment.ExoDBDRMVideoFragment.ExoPlayback;

/**
 * DRM video inside a CiC widget: as CiCExoDBDRMVideo, in the popup's playerViewDRMStream, but with
 * Widevine keys through HttpMediaConaxDrmCallback. It ends when the stream ends, 5 s after its
 * planned duration, or 10 s after an error.
 */
public class CiCExoDRMVideo extends CiCVideo {

    public static CiCExoDRMVideo newInstance(MediaInfo mediaInfo, CiCPlayerSettings ciCPlayerSettings, Handler handler) {
        // withMedia also replaces the static handler shared by every CiC video view.
        return withMedia(new CiCExoDRMVideo(), mediaInfo, ciCPlayerSettings, handler);
    }

    @Override
    protected int getDrmType() {
        // Any value other than DRM_NONE makes CiCVideo skip its local-file check and pass this DRM
        // type to ExoPlayback.
        return ExoPlayback.DRM_CONAX;
    }

    @Override
    protected int getPlayerViewId() {
        // Must be a SimpleExoPlayerView in the popup layout, since CiCVideo casts it to one.
        return R.id.playerViewDRMStream;
    }
}
