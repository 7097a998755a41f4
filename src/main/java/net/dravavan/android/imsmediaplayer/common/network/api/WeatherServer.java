package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.model.WeatherData;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface WeatherServer {

    /**
     * The caller supplies the whole relative path, which Retrofit inserts without URL-encoding,
     * so slashes are kept as path separators.
     */
    @GET("/{path}")
    void getWeatherData(@Path(value = "path", encode = false) String path, Callback<WeatherData> callback);
}
