/*
 * Request body of an auth token and an int location id, written as authToken and locationId, with
 * a getter for each.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationServiceHourGetReqestData implements Serializable {

    private static final long serialVersionUID = 5762013468507062786L;

    @SerializedName("authToken")    private double mAuthToken;
    @SerializedName("locationId")   private int mLocationId;

    public LocationServiceHourGetReqestData(double authToken, int locationId){
        this.mAuthToken = authToken;
        this.mLocationId = locationId;
    }

    public double getAuthToken() {
        return mAuthToken;
    }

    /**
     * Returns mLocationId, the value written under locationId.
     */
    public int getUserId() {
        return mLocationId;
    }
}
