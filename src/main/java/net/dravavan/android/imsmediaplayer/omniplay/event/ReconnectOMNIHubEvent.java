package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * 
 * This class is created when reconnect to OMNIHUB event is triggered.
 *  
 */
public class ReconnectOMNIHubEvent {
    
}
