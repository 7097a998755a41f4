// Stand-in for ExoPlayer 2.5's MappingTrackSelector: nothing is decoded, so no tracks are ever
// mapped and getCurrentMappedTrackInfo() returns null.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public static final class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;

        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /**
         * trackType is ignored and 0 always comes back; ExoPlayer reports the best support among
         * the renderers of that type.
         */
        public int getTrackTypeRendererSupport(int trackType) {
            return 0; // no tracks
        }
    }
}
