/*
 * Carries a track volume level and whether audio is playing when it is set.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class SetTrackVolumeEvent {
    private final int mVolume;
    private final boolean isAudioPlaying;

    /**
     * Stores the volume exactly as given, without range checks.
     */
    public SetTrackVolumeEvent(int volume, boolean isAudioPlaying) {
        mVolume = volume;
        this.isAudioPlaying = isAudioPlaying;
    }

    public int getVolume() {
        return mVolume;
    }


    public boolean isAudioPlaying() {
        return isAudioPlaying;
    }

}
