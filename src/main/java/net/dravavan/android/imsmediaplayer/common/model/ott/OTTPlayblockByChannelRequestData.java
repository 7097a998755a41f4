/*
 * Request body listing the playblocks of one channel, sending the access token, the publisher ID
 * and the channel ID as accessToken, publisherID and channelID. There are no getters, and the
 * annotated keys are what Gson writes.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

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
        mAccessToken = accessToken;
        mPublisherID = publisherID;
        mChannelID = channelID;
    }
}
