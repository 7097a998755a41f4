/*
 * Describes a music streaming REST API for Retrofit 1. A login yields a session; album, playlist,
 * track and search calls then carry the session id and the client token as headers or query
 * parameters. Shared request values are constants here, so callers pass the same quality,
 * ordering, page size and country code. Most methods are asynchronous with callbacks, while those
 * that return a value directly block the calling thread until the response is parsed.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.model.media.WIMPTrackStream;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalLoginRequest;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalPlaylistTracks;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalTrackInfo;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface TidalAPI {
    String TIDAL_API_URL = "https://api.tidal.com/v1";
    String TIDAL_IMAGE_RESOURCE_URL = "https://resources.tidal.com/images/";

    /**
     * Quality values for the audioquality query of getTrackStreamUrl; URL_USAGE_MODE and
     * ASSET_PRESENTATION fill its other two queries.
     */
    String AUDIO_QUALITY_LOW = "LOW";
    String AUDIO_QUALITY_HIGH = "HIGH";
    String URL_USAGE_MODE = "STREAM";
    String ASSET_PRESENTATION = "FULL";
    /**
     * Page size for the limit queries; with 50, the page after offset 0 starts at offset 50.
     */
    int LIMIT = 50;
    /**
     * Fill the order and orderdirection queries of getPlaylistTracks, listing tracks by index in
     * ascending order.
     */
    String ORDER = "INDEX";
    String ORDER_DIRECTION = "ASC";

    /**
     * Country code for the countryCode queries that callers fill from it.
     */
    String COUNTRY_CODE = "NO";

    /**
     * Form-encoded login: the client token goes in a header, and the credentials, client key and
     * version go as form fields.
     */
    @FormUrlEncoded
    @POST("/login/username")
    void login(@Header("X-Tidal-Token") String token, @Field("username") String username, @Field("password") String password, @Field("clientUniqueKey") String clientUniqueKey, @Field("clientVersion") String clientVersion, Callback<TidalSessionResult> callback);

    /**
     * Alternative login with the username in the path, the rest in a serialized body and no token
     * header.
     */
    @POST("/login/{username}")
    void login(@Path("username") String username, @Body TidalLoginRequest loginRequest, Callback<TidalSessionResult> callback);

    @GET("/albums/{id}")
    void getAlbum(@Header("X-Tidal-SessionId") String session, @Path("id") String id, @Header("X-Tidal-Token") String token, @Query("countryCode") String countryCode, Callback<Response> callback);

    @GET("/playlists/{playlistid}")
    void getPlaylist(@Path("playlistid") String id, @Header("X-Tidal-Token") String token, @Query("countryCode") String countryCode, Callback<Response> callback);

    /**
     * The user id is an int here; offset and limit page through that user's playlists.
     */
    @GET("/users/{userid}/playlists")
    void getPlaylists(@Path("userid") int id, @Header("X-Tidal-Token") String token, @Query("countryCode") String countryCode, @Header("X-Tidal-SessionId") String sessionID, @Query("offset") int offset, @Query("limit") int limit, Callback<Response> callback);

    @GET("/playlists/{playlistid}/tracks")
    void getPlaylistTracks(@Header("X-Tidal-SessionId") String session, @Path("playlistid") String id, @Header("X-Tidal-Token") String token, @Query("countryCode") String countryCode, @Query("order") String orderType, @Query("orderdirection") String orderDirection, @Query("limit") int limit, Callback<TidalPlaylistTracks> cb);

    /**
     * Blocking twin of the callback version above: it sends the token as a query parameter instead
     * of a header and adds an offset, so callers can page with LIMIT through offsets 0, 50, 100.
     */
    @GET("/playlists/{playlistid}/tracks")
    TidalPlaylistTracks getPlaylistTracks(@Header("X-Tidal-SessionId") String session, @Path("playlistid") String id, @Query("token") String token, @Query("countryCode") String countryCode, @Query("order") String orderType, @Query("orderdirection") String orderDirection, @Query("offset") int offset, @Query("limit") int limit);

    @GET("/tracks/{trackid}")
    void getTrack(@Header("X-Tidal-SessionId") String session, @Path("trackid") int id, @Header("X-Tidal-Token") String token, @Query("countryCode") String countryCode, Callback<TidalTrackInfo> cb);

    /**
     * The session id is sent both as a header and as a query; the URL comes back in the raw
     * Response for the caller to parse.
     */
    @GET("/tracks/{trackid}/offlineurl")
    void getTrackDownloadUrl(@Header("X-Tidal-SessionId") String session, @Path("trackid") int id, @Header("X-Tidal-Token") String token, @Query("sessionId") String sessionId, @Query("soundQuality") String soundQuality, Callback<Response> callback);

    /**
     * Blocks until the stream description is parsed, so it must run off the Android main thread.
     */
    @GET("/tracks/{trackid}/urlpostpaywall")
    WIMPTrackStream getTrackStreamUrl(@Path("trackid") int id, @Header("X-Tidal-Token") String token, @Header("X-Tidal-SessionId") String session, @Query("assetpresentation") String assetPres, @Query("audioquality") String reqQuality, @Query("urlusagemode") String urlUsage);

    /**
     * Returns a raw Response; it pages with offset and limit like the playlist calls.
     */
    @GET("/search/tracks")
    void getTracksBySearch(@Header("X-Tidal-SessionId") String session, @Query("query") String query, @Header("X-Tidal-Token") String token, @Query("countryCode") String countryCode, @Query("offset") int offset, @Query("limit") int limit, Callback<Response> callback);
}
