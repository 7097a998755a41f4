package net.dravavan.android.imsmediaplayer.omniplay.event;

/**
 * This event is generated when we want to refresh the queue for media plan
 * 
 * 
 */
public class RefreshMediaQueue {

    /**
     * Carries no data; the event type alone signals a refresh of the media plan queue.
     */
    public RefreshMediaQueue() {

    }

}
