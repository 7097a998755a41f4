/*
 * Turns ExoPlayer callbacks into single log lines prefixed with the seconds since construction, so
 * one player's events read as a timeline. Ordinary events go through log at debug level, while
 * player errors go to the error log with the exception attached. Track changes are summarised per
 * renderer through the track selector given at construction.
 */
package net.dravavan.android.imsmediaplayer.omniplay.dbdrm;

import android.os.SystemClock;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.Locale;

import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Debug listener handed to the Exo players, their renderers, media sources and DRM session
 * managers. It logs what the player tells it, stamped with the seconds since it was created; on a
 * track change it logs the renderers' track groups as the track selector mapped them.
 */
public class DBEventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, DefaultDrmSessionManager.EventListener,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {

    /**
     * May be null; onTracksChanged then logs only the raw group count.
     */
    private final MappingTrackSelector trackSelector;
    /**
     * Taken once at construction from the monotonic clock, so wall-clock changes do not shift the
     * stamps.
     */
    private final long startTimeMs = SystemClock.elapsedRealtime();

    public DBEventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        log("timelineChanged" + (manifest != null ? " [manifest]" : ""));
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Null also while the selector has not mapped any tracks yet.
        MappingTrackSelector.MappedTrackInfo info = trackSelector == null ? null : trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            log("tracksChanged [" + (trackGroups == null ? 0 : trackGroups.length) + " groups, none mapped]");
            return;
        }
        StringBuilder sb = new StringBuilder("tracksChanged [");
        // Example: renderers with 1 and 3 groups log "tracksChanged [renderer 0: 1 groups,
        // renderer 1: 3 groups]".
        for (int i = 0; i < info.length; i++) {
            TrackGroupArray groups = info.getTrackGroups(i);
            sb.append(i == 0 ? "" : ", ").append("renderer ").append(i).append(": ")
                    .append(groups == null ? 0 : groups.length).append(" groups");
        }
        log(sb.append(']').toString());
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        log("loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        log("state [" + playWhenReady + ", " + stateName(state) + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        log("repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Bypasses log so the exception is attached and the line lands at error level.
        L.e("[" + elapsed() + "] playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        log("positionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        log("playbackParameters");
    }

    /**
     * One letter per state keeps the lines short; for example, buffering with playWhenReady true
     * logs "state [true, B]", and an unknown value gives "?".
     */
    static String stateName(int state) {
        switch (state) {
            case Player.STATE_IDLE: return "I";
            case Player.STATE_BUFFERING: return "B";
            case Player.STATE_READY: return "R";
            case Player.STATE_ENDED: return "E";
            default: return "?";
        }
    }

    private String elapsed() {
        // Locale.US keeps the decimal point a dot; for example, 1234 ms since creation prints
        // "1.23".
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }

    private void log(String message) {
        L.d("EventLogger [" + elapsed() + "] " + message);
    }
}
