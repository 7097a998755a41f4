/*
 * Request body naming a publisher and a playblock, sent with an access token; Gson writes the
 * three constructor arguments under the keys accessToken, publisherID and playblockID.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTMediaFilesByPlayblockRequestData implements Serializable {

    private static final long serialVersionUID = 4721714571110109206L;

    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("publisherID")
    private int mPublisherID;

    @SerializedName("playblockID")
    private int mPlayblockID;

    public OTTMediaFilesByPlayblockRequestData(String accessToken, int publihserId, int playblockID) {
        this.mAccessToken = accessToken;
        this.mPublisherID = publihserId;
        this.mPlayblockID = playblockID;
    }
}
