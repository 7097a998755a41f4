package net.dravavan.android.imsmediaplayer.common.model;

/**
 * Contains remote command types to control player
 */
public enum PlayerCommand {
    /**
     * Ids are not in declaration order. Map numbers with getCommandById rather than ordinal(),
     * e.g. PLAY is 12 but last.
     */
    UNKNOWN(0),
    RESET(2),
    REBOOT(4),
    KILL(10),
    PAUSE(8),
    NEXT(6),
    MUTE(14),
    UNMUTE(16),
    PLAY(12);

    private int mId;

    PlayerCommand(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Return PlayerCommand by id
     * @param id the command id
     * @return PlayerCommand, or UNKNOWN if no command has the id
     */
    public static PlayerCommand getCommandById(int id) {
        for (PlayerCommand command : values()) {
            if (command.getId() == id) {
                return command;
            }
        }
        return UNKNOWN;
    }
}
