/*
 * Retrofit declarations for the Connect portal's HTTP calls. Login posts a form to the operator's
 * OAuth token endpoint and gets back the Go Live PortalToken model. The other three calls pass the
 * operator ID in the path and the account and device IDs as query parameters. The calls can add a
 * device, fetch a DRM authentication token and list the operator's content.
 */
package lanlarel.net.conax.conax.integration.connect;

import lanlarel.net.conax.conax.integration.connect.model.AddDeviceResponse;
import lanlarel.net.conax.conax.integration.connect.model.AuthenticationToken;
import lanlarel.net.conax.conax.integration.connect.model.ContentList;
import lanlarel.net.conax.conax.integration.golive.model.PortalToken;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConnectPortalService {

    /**
     * The device ID travels in the OAuth scope field, and the grant type is passed by the caller.
     */
    @FormUrlEncoded
    @POST("/oauth/{operator_uuid}/token")
    Call<PortalToken> login(@Path("operator_uuid") String operatorUuid,
                            @Field("grant_type") String grantType,
                            @Field("username") String username,
                            @Field("password") String password,
                            @Field("scope") String deviceId);

    /**
     * Device registration is a PUT with no body; the ID, type and friendly name all go into the
     * query string.
     */
    @PUT("/ottAccount/device/{operator_id}")
    Call<AddDeviceResponse> addDevice(@Path("operator_id") String operatorId,
                                      @Query("accountid")String accountId,
                                      @Query("deviceid") String deviceId,
                                      @Query("devicetype") String deviceType,
                                      @Query("friendlyname") String friendlyName);

    /**
     * The account and device IDs choose whose token is returned, and the response is mapped by its
     * authtoken field.
     */
    @GET("/authtoken/{operator_id}")
    Call<AuthenticationToken> getToken(@Path("operator_id") String operatorId,
                                       @Query("accountid")String accountId,
                                       @Query("deviceid") String deviceId);

    /**
     * The Gson model filters the response, keeping only DASH sources.
     */
    @GET("/properties/{operator_id}")
    Call<ContentList> getContentList(@Path("operator_id") String operatorId);
}
