/*
 * Request body for the OTT content groups of one publisher. It carries the same accessToken and
 * publisherID as the channel request, plus a lookupTypeCSV string.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTContentGroupsGetByCustomerRequestData implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -3486505756464032194L;

    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("publisherID")
    private int mPublisherID;

    /**
     * This is sent as given; the class neither builds nor checks the comma-separated text.
     */
    @SerializedName("lookupTypeCSV")
    private String mLookupTypeCSV;

    public OTTContentGroupsGetByCustomerRequestData(String accessToken, int publisherID, String lookupTypeCSV) {

        this.mAccessToken = accessToken;
        this.mPublisherID = publisherID;
        this.mLookupTypeCSV = lookupTypeCSV;
    }
}
