/*
 * Maps the app stages to IDs 0 to 2. getPlayerAppStage scans the values and returns null for any
 * other ID, such as 3.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

public enum PlayerAppStage {
    PRODUCTION(0),
    BETA(1),
    ALPHA(2);

    private int mID;

    PlayerAppStage(int id) {
        mID = id;
    }

    public int getID() {
        return mID;
    }

    public static PlayerAppStage getPlayerAppStage(int id) {
        for (PlayerAppStage type : values()) {
            if (type.getID() == id) {
                return type;
            }
        }
        return null;
    }
}
