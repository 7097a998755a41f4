/*
 * Uploads one file as a multipart POST through Retrofit 2; nothing is sent until the caller
 * executes or enqueues the returned Call.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface QbicApplicationUpdateServer {

    @Multipart
    @POST("/v1/task/update_app")
    Call<ResponseBody> updateApplication(@Part MultipartBody.Part file);
}
