package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * 
 * This class is created when auto datetime setting is changed in omni player. 
 *         
 */
public class AutoDatetimeSettingChangedEvent {
    
}
