/*
 * Retrofit interface that looks up a player name from SN and MAC query values, delivering the
 * String result asynchronously through the Callback.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ImsContentHandlerServer {
	
	@GET("/GetPlayerName.ashx")
	void getPlayerNameBySNMAC(@Query("SN") String SN, @Query("MAC") String MAC, Callback<String> returnCallback);

}
