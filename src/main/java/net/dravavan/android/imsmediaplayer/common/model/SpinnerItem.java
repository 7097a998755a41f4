/*
 * Contract exposing a numeric id and a display name for an item.
 */
package net.dravavan.android.imsmediaplayer.common.model;

public interface SpinnerItem {
    long getId();
    String getName();
}
