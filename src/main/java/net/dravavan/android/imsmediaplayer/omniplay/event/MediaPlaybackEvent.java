/*
 * Event pairing an action string with a string that names its source, both final and returned
 * unchanged by the getters.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class MediaPlaybackEvent {

    private final String action;

    private final String isFromWhere;


    public MediaPlaybackEvent(String action,String isFromWhere) {
        this.action = action;
        this.isFromWhere=isFromWhere;

    }

    public String getAction() {
        return action;
    }

    public String getIsFromWhere() {
        return isFromWhere;
    }
}
