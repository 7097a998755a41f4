/*
 * Event holding one PlayerCommand in a final field, set at construction and returned by
 * getCommand.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

import net.dravavan.android.imsmediaplayer.common.model.PlayerCommand;

public class PlayerCommandEvent {

    private final PlayerCommand mCommand;

    public PlayerCommandEvent(PlayerCommand command) {
        mCommand = command;
    }

    public PlayerCommand getCommand() {
        return mCommand;
    }

}
