/*
 * Carries no data; only its type signals a time change.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class TimeChangedEvent {
}
