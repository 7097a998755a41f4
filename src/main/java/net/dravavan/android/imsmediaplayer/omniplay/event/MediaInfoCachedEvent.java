package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * This class is created when all media is cached.
 *         
 */
public class MediaInfoCachedEvent {
    
}
