/*
 * Request body asking for the playblocks of one channel under a publisher; Gson writes the token
 * and the two integer IDs under accessToken, publisherID and channelID.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTPlayblockByChannelRequestData implements Serializable {

    private static final long serialVersionUID = 3834437143236202141L;

    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("publisherID")
    private int mPublisherID;

    @SerializedName("channelID")
    private int mChannelID;

    public OTTPlayblockByChannelRequestData(String accessToken, int publisherID, int channelID) {
        this.mAccessToken = accessToken;
        this.mPublisherID = publisherID;
        this.mChannelID = channelID;
    }
}
