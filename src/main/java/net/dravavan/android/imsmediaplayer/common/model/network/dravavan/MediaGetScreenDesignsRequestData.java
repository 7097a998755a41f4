/*
 * Request body asking for the screen designs of one channel. It sends the auth token as a double
 * and the channel id as an int.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

public class MediaGetScreenDesignsRequestData {

    @SerializedName("authToken")
    private double mAuthToken;

    @SerializedName("channelID")
    private int mChannelID;

    public MediaGetScreenDesignsRequestData(double mAuthToken, int channelID) {
        this.mAuthToken = mAuthToken;
        this.mChannelID = channelID;
    }
}
