/*
 * Request body for sending a command to a player. It packs an auth token, a phone number, the
 * command text, a recycle flag, the player device object, a user name and a parameter string,
 * which Gson writes under the annotated keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.DbDevice;

public class OpSendCommandRequestData implements Serializable {

    private static final long serialVersionUID = -8451084313502515654L;

    /**
     * The auth token is a double here, while the OTT requests carry a String access token.
     */
    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("phoneNumber")
    private String mPhoneNumber;

    @SerializedName("command")
    private String mCommand;

    @SerializedName("isRecycle")
    private boolean mIsRecycle;

    /**
     * Gson serializes the whole DbDevice object as a nested JSON object under player.
     */
    @SerializedName("player")
    private DbDevice mPlayer;

    @SerializedName("username")
    private String mUsername;

    @SerializedName("parameter")
    private String mParameter;

    public OpSendCommandRequestData(double authToken, String phoneNumber, String command, boolean isRecycle, DbDevice player, String userName, String parameter) {
        this.mAuthToken = authToken;
        this.mPhoneNumber = phoneNumber;
        this.mCommand = command;
        this.mIsRecycle = isRecycle;
        this.mPlayer = player;
        this.mUsername = userName;
        this.mParameter = parameter;
    }
}
