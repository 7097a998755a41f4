package net.dravavan.android.imsmediaplayer.omniplay.network;

import net.dravavan.android.imsmediaplayer.omniplay.model.UpdateInfo;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit 1 reader of the app version file on the server (endpoint PreferencesManager.getServerUrl()).
 * The caller names the file: "version.txt" or, on the beta track, "versionbeta.txt".
 */
public interface UpdateServer {

    /** Build for devices that install it themselves (Philips, Qbic, rooted). */
    @GET("/dbap/omniplay/{file}")
    void getUpdateOMNIplayInfo(@Path("file") String versionFile, Callback<UpdateInfo> callback);

    /** Build signed for the Sharp firmware, installed as a system app. */
    @GET("/dbap/sharp/{file}")
    void getUpdateSharpInfo(@Path("file") String versionFile, Callback<UpdateInfo> callback);
}
