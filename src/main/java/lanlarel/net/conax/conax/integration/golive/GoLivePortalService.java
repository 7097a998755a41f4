/*
 * Retrofit declarations for the Go Live portal. They cover an OAuth password-style token request,
 * device registration with a JSON body, a device DRM token, the on-demand content list, and a
 * token lookup by account and device. The device, token and content calls take no credentials as
 * parameters; they depend on the client adding the Authorization header.
 */
package lanlarel.net.conax.conax.integration.golive;

import lanlarel.net.conax.conax.integration.golive.model.AddDeviceResponse;
import lanlarel.net.conax.conax.integration.golive.model.AuthenticationToken;
import lanlarel.net.conax.conax.integration.golive.model.ContentList;
import lanlarel.net.conax.conax.integration.golive.model.Device;
import lanlarel.net.conax.conax.integration.golive.model.PortalToken;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Definition of the HTTP request for the Go Live portal.
 */
public interface GoLivePortalService {

    /**
     * The form fields are URL-encoded, and the device ID is sent as the OAuth scope.
     */
    @FormUrlEncoded
    @POST("/oauth/{operator_uuid}/token")
    Call<PortalToken> login(@Path("operator_uuid") String operatorUuid,
                            @Field("grant_type") String grantType,
                            @Field("username") String username,
                            @Field("password") String password,
                            @Field("scope") String deviceId);

    /**
     * The Device object becomes the request body through the client's converter.
     */
    @POST("/api/devices")
    Call<AddDeviceResponse> addDevice(@Body Device deviceInformation);

    /**
     * The token is chosen by the Authorization header alone, with no path or query values.
     */
    @GET("/api/devices/token")
    Call<AuthenticationToken> authenticationToken();

    @GET("/api/devices/onDemandContent")
    Call<ContentList> getContentList();

    /**
     * Takes the operator ID in the path and the account and device IDs as query parameters.
     */
    @GET("/authtoken/{operator_id}")
    Call<AuthenticationToken> getToken(@Path("operator_id") String operatorId,
                                       @Query("accountid")String accountId,
                                       @Query("deviceid") String deviceId);


    /**
     * The header name used by the authentication interceptor when it attaches the stored token.
     */
    final class RequestHeaders {
        public static final String AUTHORIZATION = "Authorization";
    }
}
