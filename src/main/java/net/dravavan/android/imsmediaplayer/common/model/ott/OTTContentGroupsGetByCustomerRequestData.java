/*
 * Request body for listing content groups by customer. It sends the access token, the publisher ID
 * and a lookupTypeCSV string, which goes out exactly as passed, so joining several lookup types
 * with commas is the caller's job.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTContentGroupsGetByCustomerRequestData implements Serializable {  

    private static final long serialVersionUID = -3486505756464032194L;
    @SerializedName("accessToken")
    private String mAccessToken;
    @SerializedName("publisherID")
    private int mPublisherID;
    @SerializedName("lookupTypeCSV")
    private String mLookupTypeCSV;
    
    public OTTContentGroupsGetByCustomerRequestData(String accessToken, int publisherID,
            String lookupTypeCSV) {
        mAccessToken = accessToken;
        mPublisherID = publisherID;
        mLookupTypeCSV = lookupTypeCSV;
    }
}
