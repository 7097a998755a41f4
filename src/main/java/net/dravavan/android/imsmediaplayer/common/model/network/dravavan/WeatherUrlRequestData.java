/*
 * Request body carrying one location ID, which Gson writes under the locationId key. The value is
 * set once in the constructor and has no getter.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeatherUrlRequestData implements Serializable {
    private static final long serialVersionUID = -3937586105593817536L;

    @SerializedName("locationId")
    private long mLocationId;

    public WeatherUrlRequestData(final long locationId) {
        this.mLocationId = locationId;
    }

}
