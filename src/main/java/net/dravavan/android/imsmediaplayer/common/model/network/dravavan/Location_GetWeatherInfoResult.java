/*
 * Gson reads the Location_GetWeatherInfoResult object straight into WeatherData, without the
 * location part that LocationGetWeatherResult has.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.WeatherData;

public class Location_GetWeatherInfoResult implements Serializable {

    @SerializedName("Location_GetWeatherInfoResult")    private WeatherData weatherData;

    public WeatherData getWeatherData() {
        return weatherData;
    }
}
