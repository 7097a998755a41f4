// Stand-in for ExoPlayer 2.5's DefaultTrackSelector: selects nothing (see MappingTrackSelector).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
    /**
     * The factory argument is ignored here; ExoPlayer keeps it for adaptive selections.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
