package net.dravavan.android.imsmediaplayer.omniplay.event;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

/**
 * This event is generated when a new media is starting to play.
 *         
 */
public class NewMediaPlayedEvent {

    private final MediaInfo mMediaInfo;

    /**
     * Carries the media that is starting to play; the reference is final and is not copied.
     */
    public NewMediaPlayedEvent(MediaInfo mediaInfo) {
        mMediaInfo = mediaInfo;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

}
