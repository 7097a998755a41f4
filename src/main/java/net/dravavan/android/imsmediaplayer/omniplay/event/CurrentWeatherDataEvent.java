/*
 * Event wrapping one WeatherData object, stored in a final field at construction and handed back
 * unchanged by getWeatherData.
 */
package net.dravavan.android.imsmediaplayer.omniplay.event;

import net.dravavan.android.imsmediaplayer.common.model.WeatherData;

/**
 * This event carries the current weather data.
 * 
 * 
 */
public class CurrentWeatherDataEvent {

    private final WeatherData mWeatherData;

    public CurrentWeatherDataEvent(WeatherData weatherData) {
        mWeatherData = weatherData;
    }

    public WeatherData getWeatherData() {
        return mWeatherData;
    }

}
