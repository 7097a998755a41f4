/*
 * Declares the Fry service's endpoint URLs and a Retrofit call that loads one playlist's tracks by
 * its id.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.model.fry.FryPlaylistTracks;

import retrofit.http.GET;
import retrofit.http.Path;

public interface FryAPI {
	
	public static final String FRY_API_URL = "https://music-api.example/";
	public static final String FRY_STREAM_URL = "https://music-api.example/stream.php?uniqueId=%s";
	
	/**
	 * Returns the result directly rather than through a Callback, so Retrofit runs this request
	 * synchronously on the calling thread.
	 */
	@GET("/admin/frytools/playlist/json/{playlistid}") 
	FryPlaylistTracks getPlaylist(@Path("playlistid") String playlistID);

}
