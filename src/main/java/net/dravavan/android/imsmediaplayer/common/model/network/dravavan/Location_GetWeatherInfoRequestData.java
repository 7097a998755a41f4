/*
 * Request body of a country string and a zip string, written as country and zip; unlike the other
 * weather request, it carries no auth token.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Location_GetWeatherInfoRequestData implements Serializable {

    private static final long serialVersionUID = 8321254221734780707L;
    
    @SerializedName("country") private String mCountry;
    @SerializedName("zip") private String mZip;

    public Location_GetWeatherInfoRequestData(String country,String zip ) {
        this.mCountry = country;
        this.mZip = zip;
    }
}
