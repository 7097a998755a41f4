/*
 * Declares a check of whether a given media item is playing, plus an unsubscribe call.
 */
package net.dravavan.android.imsmediaplayer.omniplay.cic.listeners;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public interface ICiCMediaPlay {

    boolean isCiCMediaPlaying(MediaInfo mediaInfo);

    void unSubscribeICiCMediaPlay();

}
