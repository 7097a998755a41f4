/*
 * Pairs a DB DRM player's track selector with the adaptive selection factory, both kept as given.
 */
package net.dravavan.android.imsmediaplayer.omniplay.dbdrm;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * Holds the track selector of a DB DRM player and the adaptive selection factory used to
 * override its video track choice. The player view creates it alongside the player.
 */
public class DBTrackSelectionHelper {

    /**
     * The selector the player was built with; overrides are meant to apply to this same instance.
     */
    private final MappingTrackSelector selector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DBTrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }
}
