/*
 * Request body that reports how far a media item was played. The fields are public and also have
 * setters, and Gson writes them under MediaID, PublisherID and PlayedProgressPosition. The
 * position is a double, while MediaPlayInfo keeps progress as a long.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTMediaPlayedProgress implements Serializable {

    private static final long serialVersionUID = -5395389059093101182L;
    @SerializedName("MediaID")
    public int mediaID;

    public void setMediaID(int mediaID) {
        this.mediaID = mediaID;
    }

    public void setPublisherID(int publisherID) {
        this.publisherID = publisherID;
    }

    /**
     * Stores the position as given; no range check or rounding happens here.
     */
    public void setPlayedProgressPosition(double playedProgressPosition) {
        this.playedProgressPosition = playedProgressPosition;
    }

    @SerializedName("PublisherID")
    public int publisherID;
    @SerializedName("PlayedProgressPosition")
    public double playedProgressPosition;
}
