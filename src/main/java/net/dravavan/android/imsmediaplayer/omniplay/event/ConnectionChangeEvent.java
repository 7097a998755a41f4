package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * 
 * This class is created when device connection is changed. 
 *         
 */
public class ConnectionChangeEvent {
    
}
