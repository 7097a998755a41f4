/*
 * Event reporting whether a player config is available, together with a player name; both values
 * are set once in the constructor and only read afterwards.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

public class PlayerConfigUpdateEvent {

    private boolean isPlayerConfigAvailble;
    private String playerName;

    public PlayerConfigUpdateEvent(boolean isPlayerConfigAvailble,String playerName) {

        this.isPlayerConfigAvailble=isPlayerConfigAvailble;
        this.playerName=playerName;

    }

    public String getPlayerName() {
        return playerName;
    }

    public boolean isPlayerConfigAvailble() {
        return isPlayerConfigAvailble;
    }
}
