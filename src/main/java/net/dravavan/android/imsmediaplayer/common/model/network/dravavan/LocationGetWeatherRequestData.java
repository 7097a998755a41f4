/*
 * Request body of an auth token and an int location id. The id goes out under locationID with a
 * capital ID, and Gson matches key names exactly.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationGetWeatherRequestData implements Serializable {

    private static final long serialVersionUID = 7291920633605595376L;
    
    @SerializedName("authToken") private double mAuthToken;
    @SerializedName("locationID") private int mLocationID;

    public LocationGetWeatherRequestData(double authToken, int locationID ) {
        this.mAuthToken = authToken;
        this.mLocationID = locationID;
    }

}
