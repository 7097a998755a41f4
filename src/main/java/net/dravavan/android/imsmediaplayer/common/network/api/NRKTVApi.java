/*
 * Synchronous Retrofit 1 calls to a TV API: one lists live channels, the other fetches the
 * playback manifest for a channel id inserted into the path.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.nrktv.NRKChannelInfo;
import net.dravavan.android.imsmediaplayer.common.model.nrktv.NRKChannelManifest;

import retrofit.http.GET;
import retrofit.http.Path;

public interface NRKTVApi {
    String NRK_API_URL = "https://psapi.nrk.no";

    @GET("/tv/live")
    ArrayList<NRKChannelInfo> getChannels();

    @GET("/playback/manifest/channel/{channelID}")
    NRKChannelManifest getChannelManifest(@Path("channelID") String channelID);
}
