/*
 * Request body for fetching playback info for one media item. It holds the access token, the
 * publisher ID and the media ID, plus two flags, isDRM and isFairPlay. The two shorter
 * constructors chain into the full one and pass false for the flags they leave out.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTMediaPlayInfoRequestData implements Serializable {   

    private static final long serialVersionUID = -7628068595488102123L;
    @SerializedName("accessToken")
    private String mAccessToken;
    @SerializedName("publisherID")
    private int mPublisherID;
    @SerializedName("mediaID")
    private int mMediaID;
    @SerializedName("isDRM")
    private boolean mIsDRM;
    @SerializedName("isFairPlay")
    private boolean mIsFairPlay;
    
    /**
     * Plain playback request: both the DRM and FairPlay flags are sent as false.
     */
    public OTTMediaPlayInfoRequestData(String accessToken, int publisherID, int mediaID) {
        this(accessToken, publisherID, mediaID, false, false);
    }
    
    public OTTMediaPlayInfoRequestData(String accessToken, int publisherID, int mediaID, boolean isDRM) {
        this(accessToken, publisherID, mediaID, isDRM, false);
    }
    
    public OTTMediaPlayInfoRequestData(String accessToken, int publisherID, int mediaID, boolean isDRM, boolean isFairPlay) {
        mAccessToken = accessToken;
        mPublisherID = publisherID;
        mMediaID = mediaID;
        // The order of these assignments does not matter, because each writes a separate field.
        mIsFairPlay = isFairPlay;
        mIsDRM = isDRM;
    }
    
}
