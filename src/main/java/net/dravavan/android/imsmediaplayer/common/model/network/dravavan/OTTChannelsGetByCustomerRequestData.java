/*
 * Request body for the OTT channel list of one publisher. Unlike most requests here, it carries
 * its token as a String named accessToken, not a double authToken.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTChannelsGetByCustomerRequestData implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 5987274822081746993L;

    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("publisherID")
    private int mPublisherID;

    public OTTChannelsGetByCustomerRequestData(String accessToken, int publisherID) {

        this.mAccessToken = accessToken;
        this.mPublisherID = publisherID;
    }
}
