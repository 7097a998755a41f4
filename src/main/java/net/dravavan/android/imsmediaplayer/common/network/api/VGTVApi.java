/*
 * Fetches a page of video assets synchronously, with a fixed Accept header asking for HAL JSON;
 * the call blocks the calling thread.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.model.vgtv.VGTVAPIResult;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface VGTVApi {
    String VGTV_API_URL = "https://svp.vg.no/svp/api/v1/vgtv";

    /**
     * The beforeTimeStamp argument is sent as the after query.
     */
    @Headers({
            "Accept: application/hal+json"
    })
    @GET("/assets")
    VGTVAPIResult getVGTVAssets(@Query("appName") String appName, @Query("sort") String sort, @Query("limit") int limit, @Query("filter") String filter, @Query("additional") String additional, @Query("after") long beforeTimeStamp);
}
