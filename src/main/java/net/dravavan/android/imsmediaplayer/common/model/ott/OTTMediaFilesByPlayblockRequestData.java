/*
 * Request body for fetching the media files of one playblock. It sends the access token, the
 * publisher ID and the playblock ID under accessToken, publisherID and playblockID. There are no
 * getters, and Gson serializes the fields directly.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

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
    
    public OTTMediaFilesByPlayblockRequestData(String accessToken, int publisherID, int playblockID) {
        mAccessToken = accessToken;
        mPublisherID = publisherID;
        mPlayblockID = playblockID;
    }
}
