package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * This class is created when machine location is cached. 
 *         
 */
public class MachineLocationCachedEvent {
    
}
