/*
 * Gson reads the Location_GetWeatherResult object into the nested LocationGetWeather, which holds
 * a DbMachineLocation from LocationData and a WeatherData from WeatherData. Callers fetch
 * LocationGetWeather first and then read either part; each part is null when its key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.WeatherData;

public class LocationGetWeatherResult implements Serializable {

    private static final long serialVersionUID = -143471210967658901L;

    @SerializedName("Location_GetWeatherResult")    private LocationGetWeather locationGetWeather;

    public LocationGetWeather getLocationGetWeather() {
        return locationGetWeather;
    }

    /**
     * This class must be Serializable for the outer object to serialize, and its own fixed
     * serialVersionUID keeps its stream form stable.
     */
    public static class LocationGetWeather implements Serializable {

        private static final long serialVersionUID = 4658767093624878270L;

        @SerializedName("LocationData") private DbMachineLocation locationData;
        @SerializedName("WeatherData") private WeatherData weatherData;

        public WeatherData getWeatherData() {
            return weatherData;
        }

        public DbMachineLocation getLocationData() {
            return locationData;
        }

    }
}
