/*
 * Request body for listing channels by customer, sending the access token and publisher ID under
 * accessToken and publisherID. The class has no getters, and Gson reads its fields by reflection,
 * so the annotated names are the JSON keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTChannelsGetByCustomerRequestData implements Serializable {  

    private static final long serialVersionUID = 5987274822081746993L;
    @SerializedName("accessToken")
    private String mAccessToken;
    @SerializedName("publisherID")
    private int mPublisherID;
    
    public OTTChannelsGetByCustomerRequestData(String accessToken, int publisherID) {
        mAccessToken = accessToken;
        mPublisherID = publisherID;
    }
}
