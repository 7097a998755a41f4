/*
 * Request body for saving a player's channel, holding an auth token, a machine application ID and
 * a channel ID under the annotated keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayerChannelSaveRequest implements Serializable {
    /**
     * The token is final and protected, so it is fixed at construction and visible to subclasses.
     */
    @SerializedName("authToken")
    protected final double mAuthToken;

    @SerializedName("machineApplicationId")
    private int mMachineApplicationId;

    @SerializedName("channelId")
    private int mChannelId;

    public PlayerChannelSaveRequest(double authToken, int machineApplicationId, int channelId) {
        this.mAuthToken = authToken;
        this.mMachineApplicationId = machineApplicationId;
        this.mChannelId = channelId;
    }
}
