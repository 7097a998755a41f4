// Stand-in for ExoPlayer 2.5's ExoPlayer: a Player; its EventListener is Player's.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
    interface EventListener extends Player.EventListener {
    }
}
