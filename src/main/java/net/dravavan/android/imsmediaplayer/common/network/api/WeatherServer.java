package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.model.WeatherData;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface WeatherServer {

    /**
     * The caller supplies the whole relative path, which Retrofit URL-encodes, so a slash becomes
     * %2F.
     */
    @GET("/{path}")
    void getWeatherData(@Path("path") String path, Callback<WeatherData> callback);
}
