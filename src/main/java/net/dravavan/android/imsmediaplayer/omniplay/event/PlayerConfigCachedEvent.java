package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * Created when the player config has been cached
 *         
 */
public class PlayerConfigCachedEvent {
    
}
