/*
 * Reads the weather URL string that the response returns under the DB_GetWeatherUrlResult key.
 * getUrl returns null when that key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WeatherUrlResult implements Serializable {
    private static final long serialVersionUID = -5091597089148291623L;

    @SerializedName("DB_GetWeatherUrlResult")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

}
