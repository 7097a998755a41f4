/*
 * Request body that sends one integer command code along with an auth token.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommandRequestData extends TokenRequestData implements Serializable {

    private static final long serialVersionUID = -1460704342990922872L;

    @SerializedName("command")
    private int mCommand;

    public CommandRequestData(double authToken, int command) {
        // Passes the token to the superclass constructor; this class stores only the command.
        super(authToken);
        mCommand = command;
    }

    public int getCommand() {
        return mCommand;
    }
}
