/*
 * Request body sending a channel ID with a password under the keys channelID and password; both
 * are set once in the constructor and have no setters.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthChannelRequestData implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier Java-serialized forms readable after fields are
     * added.
     */
    private static final long serialVersionUID = -5288068648060990715L;

    @SerializedName("channelID")
    private long mChannelId;

    @SerializedName("password")
    private String mPassword;

    public AuthChannelRequestData(long channelId, String password) {
        this.mChannelId = channelId;
        this.mPassword = password;
    }
}
