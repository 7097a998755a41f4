package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * This class created when heartbeat is sent to server. 
 *         
 */
public class HeartbeatSentEvent {
    
}
