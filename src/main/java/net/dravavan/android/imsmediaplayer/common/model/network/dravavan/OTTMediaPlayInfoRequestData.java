/*
 * Request body for fetching play information for one media item, with flags for DRM and FairPlay.
 * The two shorter constructors delegate to the five-argument one and fill each missing flag with
 * false.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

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

    @SerializedName("isFairPlay")
    private boolean mIsFairPlay;

    @SerializedName("isDRM")
    private boolean mIsDRM;

    public OTTMediaPlayInfoRequestData(String accessToken, int publisherID, int mediaID) {
        // Both flags default to false, so a plain request sends isDRM and isFairPlay as false.
        this(accessToken, publisherID, mediaID, false, false);
    }

    public OTTMediaPlayInfoRequestData(String accessToken, int publisherID, int mediaID, boolean isDRM) {
        // The delegated call passes isDRM before isFairPlay, so this overload can set only the DRM
        // flag.
        this(accessToken, publisherID, mediaID, isDRM, false);
    }

    public OTTMediaPlayInfoRequestData(String accessToken, int publisherID, int mediaID, boolean isDRM, boolean isFairPlay) {
        this.mAccessToken = accessToken;
        this.mPublisherID = publisherID;
        this.mMediaID = mediaID;
        this.mIsFairPlay = isFairPlay;
        this.mIsDRM = isDRM;
    }
}
