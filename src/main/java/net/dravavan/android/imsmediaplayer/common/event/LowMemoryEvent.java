package net.dravavan.android.imsmediaplayer.common.event;

/**
 * Event for notifying that android is low in memory
 */

public class LowMemoryEvent {
}
