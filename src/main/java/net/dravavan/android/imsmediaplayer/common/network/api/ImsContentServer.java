/*
 * Declares the player's remote API as a Retrofit 1 interface: each method maps one server path to
 * a request body type and a result type. Most calls POST a request-data object marked @Body, which
 * the RestAdapter's converter serializes, and the server's answer is converted back into the
 * matching result class. Every method comes in one of two forms. Methods ending in a Callback run
 * asynchronously and return void, while methods with a return type block the calling thread and
 * throw RetrofitError on failure. Several paths appear twice, once in each form, so callers can
 * choose either style for the same request.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.model.media.AudioMediaPlanResult;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanRequestData;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaPlanResult;
import net.dravavan.android.imsmediaplayer.common.model.media.VGTVMediaPlanRequestData;
import net.dravavan.android.imsmediaplayer.common.model.media.VGTVMediaPlanResult;
import net.dravavan.android.imsmediaplayer.common.model.media.WimpStreamRequestData;
import net.dravavan.android.imsmediaplayer.common.model.media.WimpStreamResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AssetSaveRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AssetSaveResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AuthChannelRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AuthChannelResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AuthMobilePasswordRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ChangePasswordRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ChangePasswordResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ChannelsGetByCustomerRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ChannelsGetByCustomerResultData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ChannelsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ChannelsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ContentGroupsGetByCustomerRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ContentGroupsGetByCustomerResultData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CustomersRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CustomersResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DBDrmInfoByMediaRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DravavanOnlineRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DravavanOnlineResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DevicesRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DevicesResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DrmInfoByMachineRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DrmInfoByMachineResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DrmInfoByMediaResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.EmailRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.EmailResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.GroupMembersRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.GroupMembersResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.GroupsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.GroupsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.HeartbeatRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.IsUserExistsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.IsUserExistsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationAddressRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationAddressResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationChannelsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationChannelsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetChannelsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetChannelsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetUserRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetUserResultData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetWeatherRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationGetWeatherResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationServiceHourGetReqestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationServiceHourGetResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineAttributeSaveRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineAttributesSaveRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineLicenseGetBySSORequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineLicenseGetBySSOResultData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineLocationResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFileStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFilesByPlayblockRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFilesByPlayblockResultData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaGetScreenDesignsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaGetScreenDesignsResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaPlanFilesStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaPlayedRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.OpSendCommandRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.OpSendCommandResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PasswordSendResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayblockByChannelRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayblockByChannelResultData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerChannelSaveRequest;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerChannelSaveResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerLogsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ReportTidalFileStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.SaveLogRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.SendPasswordRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackDataGetRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackGetResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFeedbackSaveRequest;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth.AuthorizeRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth.AuthorizeResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth.FacebookLoginRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.auth.FacebookLoginResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.AuthenticateMobilePasswordResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.PlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.SetPlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.remote.SavePlayerConfigResult;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTChannelsGetByCustomerRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTChannelsGetByCustomerResultData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTContentGroupsGetByCustomerRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTContentGroupsGetByCustomerResultData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTGetPlansForSubscriptionRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTGetPlansForSubscriptionResult;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTMediaFilesByPlayblockRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTMediaFilesByPlayblockResultData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTMediaPlayInfoRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTMediaPlayInfoResult;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTMediaPlayedProgressResult;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTPlayblockByChannelRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTPlayblockByChannelResultData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTSaveMediaPlayedProgressRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTSaveSubscriberApproveStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTSaveSubscriberApproveStatusResult;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTSaveSubscriberBySocialInfoRequestData;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTSaveSubscriberBySocialInfoResult;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * Has no implementation of its own; RestAdapter.create builds a proxy from the annotations. Each
 * path is appended to the adapter's endpoint, so a path such as "/db_rad_authorize2" works only
 * when the endpoint carries no trailing segment that should come after it. Retrofit 1 rejects a
 * method that both returns a value and takes a Callback, so the pairs below must stay split this
 * way.
 */
public interface ImsContentServer {
    /**
     *
     * Authentication
     *
     */
    @POST("/db_rad_authorize2")
    void authorize(@Body AuthorizeRequestData body, Callback<AuthorizeResult> callback);

    /**
     * Blocking twin of the async authorize above: it has the same path, body and result type, so
     * the server sees an identical request. Because it blocks, it must not run on the Android main
     * thread, where the platform throws NetworkOnMainThreadException. A network error or an HTTP
     * status outside 2xx arrives as a thrown RetrofitError, not as a null result.
     */
    @POST("/db_rad_authorize2")
    AuthorizeResult authorize(@Body AuthorizeRequestData body);

    /**
     * Async only; the outcome reaches the callback's success or failure method, with no return
     * value to check.
     */
    @POST("/user_isuserexists")
    void checkUser(@Body IsUserExistsRequestData body, Callback<IsUserExistsResult> callback);


    /**
     * The result class comes from the config package while the request class comes from the
     * dravavan package, so both imports must be kept when either type moves.
     */
    @POST("/db_authenticatemobilepassword")
    void authenticateMobilePassword(@Body AuthMobilePasswordRequestData body, Callback<AuthenticateMobilePasswordResult> callback);

    // Check if Dravavan is online.
    @POST("/user_isdatabaseonline")
    void isDravavanOnline(@Body DravavanOnlineRequestData body, Callback<DravavanOnlineResult> callback);

    /**
     * Async only; the channel credentials travel in the body, not in the path or query.
     */
    @POST("/db_authenticatechannel")
    void authenticateChannel(@Body AuthChannelRequestData body, Callback<AuthChannelResult> callback);

    // FB login or register
    @POST("/user_fbregisterandlogin")
    void facebookLogin(@Body FacebookLoginRequestData body, Callback<FacebookLoginResult> callback);


    /**
     *
     * Media Scheduling APIs
     *
     */

    @POST("/db_mediaplanbychannelidmachineget")
    void getMediaPlanForChannel(@Body MediaPlanRequestData body, Callback<MediaPlanResult> callback);

    /**
     * Blocking form of getMediaPlanForChannel, using the same path, body and result type. It has a
     * different name rather than an overload, so callers pick the style by name.
     */
    @POST("/db_mediaplanbychannelidmachineget")
    MediaPlanResult getMediaPlanForCiCChanel(@Body MediaPlanRequestData body);

    /**
     * Exists only in blocking form; no callback variant is declared for this path.
     */
    @POST("/db_vgtvmediaplanget")
    VGTVMediaPlanResult getMediaPlanForVGTVChannel(@Body VGTVMediaPlanRequestData body);


    /**
     * Async half of an overloaded pair; Java picks this one when a Callback is passed as the
     * second argument.
     */
    @POST("/media_getplayblocksbychannelid")
    void getPlayblocksByChannel(@Body PlayblockByChannelRequestData body, Callback<PlayblockByChannelResultData> callback);

    /**
     * Blocking half of the pair; it is chosen when only the request body is passed, and it throws
     * RetrofitError on failure.
     */
    @POST("/media_getplayblocksbychannelid")
    PlayblockByChannelResultData getPlayblocksByChannel(@Body PlayblockByChannelRequestData body);


    /**
     * Async only, with no blocking form. A caller that already sits on a worker thread still has
     * to go through the callback.
     */
    @POST("/media_filesgetbyplayblockid")
    void getMediaFilesByPlayblock(@Body MediaFilesByPlayblockRequestData body, Callback<MediaFilesByPlayblockResultData> callback);

    /**
     *
     * Screen design APIs
     *
     */
    @POST("/media_getscreendesigns")
    void getMediaScreenDesigns(@Body MediaGetScreenDesignsRequestData body, Callback<MediaGetScreenDesignsResult> callback);

    /**
     * Takes the same request type as getMediaScreenDesigns but posts it to a per-channel path.
     * Whatever fields the caller filled in are sent unchanged, so the two endpoints differ only in
     * how the server reads them.
     */
    @POST("/media_getscreendesignsbychannel")
    void getMediaScreenDesignsByChannel(@Body MediaGetScreenDesignsRequestData body, Callback<MediaGetScreenDesignsResult> callback);

    /**
     *
     * Media Reporting APIs
     *
     */
    @POST("/db_reportplayitemplayed2")
    void reportMediaPlayed(@Body MediaPlayedRequestData body, Callback<Response> callback);

    /**
     * Callback<Response> gives the raw HTTP response without conversion, so the caller has to read
     * the body stream itself if it needs one.
     */
    @POST("/db_reportmediafilestatus")
    void reportMediaFileStatus(@Body MediaFileStatusRequestData body, Callback<Response> callback);

    /**
     * Shares MediaFileStatusRequestData with reportMediaFileStatus and differs only in path, so
     * changing that class changes the payload of both reports.
     */
    @POST("/db_reportmediafileplaystatus")
    void reportMediaFileStatusList(@Body MediaFileStatusRequestData body, Callback<Response> callback);

    /**
     * Returns the raw Response like the other report calls; success here means only that the HTTP
     * call completed with a 2xx status.
     */
    @POST("/db_reportmediaplanfilesstatus")
    void reportMediaPlanFilesStatus(@Body MediaPlanFilesStatusRequestData body, Callback<Response> callback);


    /**
     *
     * Tidal APIs
     *
     */
    // Tidal media plan
    @POST("/db_tidalplayblocksbychannelidget")
    void getMusicMediaPlanForChannel(@Body MediaPlanRequestData body, Callback<AudioMediaPlanResult> callback);

    // Query feedback for Tidal tracks.
    @POST("/db_tracksfeedbackget")
    void getTidalFeedback(@Body TidalFeedbackDataGetRequestData body, Callback<TidalFeedbackGetResult> callback);

    /**
     * Blocking twin of getTidalFeedback, using the same path, body and result, for callers that
     * already run off the main thread.
     */
    @POST("/db_tracksfeedbackget")
    TidalFeedbackGetResult getTidalTrackFeedback(@Body TidalFeedbackDataGetRequestData body);


    /**
     * Raw Response callback; nothing is converted, so a failure shows up only through the
     * callback's failure method.
     */
    @POST("/db_reporttidalfilestatus")
    void reportTidalFileStatus(@Body ReportTidalFileStatusRequestData body, Callback<Response> callback);

    // Save feedback for Tidal tracks.
    @POST("/db_trackfeedbacksave")
    void saveTidalFeedback(@Body TidalFeedbackSaveRequest body, Callback<Response> callback);



    /**
     *
     * Other Media APIs
     *
     */
    /**
     * Save playerchannel
     */
    @POST("/db_playerchannelsave")
    void savePlayerChannel(@Body PlayerChannelSaveRequest body, Callback<PlayerChannelSaveResult> callback);




    /**
     *
     * DRM APIs
     *
     *
     */
    @POST("/db_getdrminfobymachine")
    void getDrmInfoByMachineAsyn(@Body DrmInfoByMachineRequestData drmRequestData, Callback<DrmInfoByMachineResult> callback);

    /**
     * Blocking form of getDrmInfoByMachineAsyn; the two share path, body and result, and differ
     * only in name and threading.
     */
    @POST("/db_getdrminfobymachine")
    DrmInfoByMachineResult getDrmInfoByMachine(@Body DrmInfoByMachineRequestData drmRequestData);

    /**
     * Posts a DBDrmInfoByMediaRequestData to the by-media path and returns DrmInfoByMediaResult,
     * blocking. The method name says machine, but the request and path shown here are the by-media
     * ones.
     */
    @POST("/db_getdrminfobymedia")
    DrmInfoByMediaResult getDBDrmInfoByMachine(@Body DBDrmInfoByMediaRequestData drmRequestData);


    /**
     *
     * Admin APIs
     *
     */
    // Mail machine info
    @POST("/db_mailmachineinfo")
    EmailResult mailMachineInfo(@Body EmailRequestData body);


    /**
     *
     * Device/Location/Groups APIs
     *
     */
    @POST("/location_getuserlocationdetail")
    void getUserLocation(@Body LocationGetUserRequestData body, Callback<LocationGetUserResultData> callback);

    /**
     * Async only; it shares the location_ path family with the directory calls that follow, and
     * each takes its own request type.
     */
    @POST("/location_getgroups")
    void getGroups(@Body GroupsRequestData body, Callback<GroupsResult> callback);

    /**
     * Fetches the players of a location; the result class is DevicesResult, not a location type.
     */
    @POST("/location_locationplayersget")
    void getDevices(@Body DevicesRequestData body, Callback<DevicesResult> callback);

    /**
     * Fetches the locations linked to a group member, through the same async callback style as the
     * calls around it.
     */
    @POST("/location_getlocationsbygroupmember")
    void getLocations(@Body LocationsRequestData body, Callback<LocationsResult> callback);

    /**
     * Saves application attributes in one request; the singular saveMachineAttribute below posts
     * to a separate path with its own body type.
     */
    @POST("/db_machineapplicationattributesave")
    void saveMachineApplicationAttributes(@Body MachineAttributesSaveRequestData savePayload, Callback<Response> callback);

    /**
     * Single-attribute save; like the other save calls, success is reported only as a raw
     * Response.
     */
    @POST("/db_machineattributesave")
    void saveMachineAttribute(@Body MachineAttributeSaveRequestData body, Callback<Response> callback);

    /**
     *
     * Player Content APIs
     *
     */

    // report machine commands
    @POST("/db_updatemachinecommand")
    void reportCommand(@Body CommandStatusRequestData body, Callback<Response> callback);

    // Get commands
    @POST("/db_getmachinecommands")
    void getMachineCommands(@Body CommandsRequestData body, Callback<CommandsResult> callback);

    /**
     * Async save whose callback receives an AssetSaveResult, not a raw Response, so the server's
     * reply is converted.
     */
    @POST("/db_machineassetssave")
    void saveAsset(@Body AssetSaveRequestData reportRequest, Callback<AssetSaveResult> callback);

    /**
     *
     * User APIs
     *
     */
    // Change password
    @POST("/user_changepassword")
    void changePassword(@Body ChangePasswordRequestData body, Callback<ChangePasswordResult> callback);

    /**
     * Async only; the result type is PasswordSendResult, distinct from ChangePasswordResult above.
     */
    @POST("/user_sendpassword")
    void sendPassword(@Body SendPasswordRequestData body, Callback<PasswordSendResult> callback);

    /**
     * Async lookup of customers, posted under the db_ path family.
     */
    @POST("/db_usercustomersget")
    void getCustomers(@Body CustomersRequestData body, Callback<CustomersResult> callback);


    /**
     *
     * Config APIs
     *
     *
     */
    @POST("/db_createplayerconfig1")
    void setPlayerConfig(@Body SetPlayerConfigRequestData body, Callback<Void> callback);

    /**
     * Async half of an overloaded pair with the blocking method below; both post
     * GetPlayerConfigRequestData to the same path.
     */
    @POST("/db_getplayerconfigsbymachine")
    void getPlayerConfig(@Body GetPlayerConfigRequestData body, Callback<GetPlayerConfigResult> callback);

    /**
     * Blocking half; call it from a worker thread. It throws RetrofitError on network failure or a
     * non-2xx status.
     */
    @POST("/db_getplayerconfigsbymachine")
    GetPlayerConfigResult getPlayerConfig(@Body GetPlayerConfigRequestData body);

    /**
     * Blocking only, and posts to a location_ path rather than a db_ one. Its result class lives
     * in the network.remote package, unlike the other config results.
     */
    @POST("/location_playerssave")
    SavePlayerConfigResult savePlayerConfig(@Body PlayerConfigRequestData body);

    /**
     * Location service hours
     */
    @POST("/location_locationservicehoursget")
    void getLocationServiceHours(@Body LocationServiceHourGetReqestData body, Callback<LocationServiceHourGetResult> callback);

    /**
     * Blocking overload of getLocationServiceHours; Java picks it when no Callback argument is
     * given.
     */
    @POST("/location_locationservicehoursget")
    LocationServiceHourGetResult getLocationServiceHours(@Body LocationServiceHourGetReqestData body);

    /**
     *
     * Logs
     *
     *
     */
    @POST("/db_savelog")
    void saveLog(@Body SaveLogRequestData body, Callback<Response> callback);

    /**
     *
     * OTT
     *
     */
    // get ChannelsGetByCustomer
    @POST("/ott_getchannelsbycustomer")
    void getOTTChannelsByCustomer(@Body OTTChannelsGetByCustomerRequestData body, Callback<OTTChannelsGetByCustomerResultData> callback);

    // get MediaFilesByPlayblock
    @POST("/ott_getfilesbyplayblockid")
    void getOTTMediaFilesByPlayblock(@Body OTTMediaFilesByPlayblockRequestData body, Callback<OTTMediaFilesByPlayblockResultData> callback);

    // get ContentGroupsGetByCustomer
    @POST("/ott_getcontentgroupsbycustomer")
    void getOTTContentGroupsByCustomer(@Body OTTContentGroupsGetByCustomerRequestData body, Callback<OTTContentGroupsGetByCustomerResultData> callback);

    // save subscriber by social info
    @POST("/ott_savesubscriberbysocialinfo")
    void saveSubscriberBySocialInfo(@Body OTTSaveSubscriberBySocialInfoRequestData body, Callback<OTTSaveSubscriberBySocialInfoResult> callback);

    // get OTTPlayblocksByChannel
    @POST("/ott_getplayblocksbychannelid")
    void getOTTPlayblocksByChannel(@Body OTTPlayblockByChannelRequestData body, Callback<OTTPlayblockByChannelResultData> callback);

    // Save subscriber approve status
    @POST("/ott_savesubscriberapprovestatus")
    void saveSubscriberApproveStatus(@Body OTTSaveSubscriberApproveStatusRequestData body, Callback<OTTSaveSubscriberApproveStatusResult> callback);

    // Get media play info
    @POST("/ott_getmediaplayinfo")
    void getOTTMediaPlayInfo(@Body OTTMediaPlayInfoRequestData body, Callback<OTTMediaPlayInfoResult> callback);

    // Save Media played info
    @POST("/ott_savemediaplayedprogress")
    void saveMediaPlayedProgress(@Body OTTSaveMediaPlayedProgressRequestData body, Callback<OTTMediaPlayedProgressResult> callback);

    // Get plans for subscriber
    @POST("/ott_getplansforsubscription")
    void getPlansForSubscription(@Body OTTGetPlansForSubscriptionRequestData body, Callback<OTTGetPlansForSubscriptionResult> callback);


    /**
     * Async only; the request and result types are specific to this path.
     */
    @POST("/db_machinelicencegetbysso")
    void getMachineLicenseBySSO(@Body MachineLicenseGetBySSORequestData body, Callback<MachineLicenseGetBySSOResultData> callback);

    // get location channels
    @POST("/location_getchannels")
    void getLocationChannels(@Body LocationGetChannelsRequestData body, Callback<LocationGetChannelsResult> callback);


    // Channel Directories
    @POST("/media_getchannelsbygroupmember")
    void getChannels(@Body ChannelsRequestData body, Callback<ChannelsResult> callback);

    /**
     * Channel lookup by customer; the OTT variant above posts to a different path with separate
     * model types.
     */
    @POST("/media_getchannelsbycustomer")
    void getChannelsByCustomer(@Body ChannelsGetByCustomerRequestData body, Callback<ChannelsGetByCustomerResultData> callback);

    /**
     * Content groups are fetched from a departments path, so the method name and the server path
     * do not match word for word.
     */
    @POST("/media_departmentsgetbycustomer")
    void getContentGroupsByCustomer(@Body ContentGroupsGetByCustomerRequestData body, Callback<ContentGroupsGetByCustomerResultData> callback);

    /**
     * Reuses GetPlayerConfigRequestData, so the same payload built for getPlayerConfig can be
     * posted here to get a MachineLocationResult.
     */
    @POST("/db_getmachinelocation")
    void getMachineLocation(@Body GetPlayerConfigRequestData body, Callback<MachineLocationResult> callback);

    /**
     * Overloads the getLocationChannels declared earlier: both post to "/location_getchannels" but
     * with different body and result types. Java picks one by the static type of the arguments, so
     * a call passing a null body with an untyped callback would not compile as ambiguous.
     */
    @POST("/location_getchannels")
    void getLocationChannels(@Body LocationChannelsRequestData body, Callback<LocationChannelsResult> callback);

    /**
     * Async only; the result is LocationAddressResult for the location named in the request.
     */
    @POST("/location_getlocationaddresses")
    void getLocationAddress(@Body LocationAddressRequestData body, Callback<LocationAddressResult> callback);


    /**
     * Async group member lookup, returning GroupMembersResult.
     */
    @POST("/location_getgroupmembers")
    void getGroupMembers(@Body GroupMembersRequestData body, Callback<GroupMembersResult> callback);


    /**
     * Heartbeat with a raw Response callback; nothing beyond the HTTP status is converted.
     */
    @POST("/db_sendomheartbeatscreen")
    void sendHeartbeat(@Body HeartbeatRequestData body, Callback<Response> callback);


    /**
     * Async command send; its OpSendCommandResult is distinct from the CommandsResult that
     * getMachineCommands returns.
     */
    @POST("/op_sendcommand")
    void sendOpCommand(@Body OpSendCommandRequestData body, Callback<OpSendCommandResult> callback);

    /**
     * Async weather fetch for a location, through LocationGetWeatherRequestData.
     */
    @POST("/location_getweather")
    void getLocationWeatherData(@Body LocationGetWeatherRequestData body, Callback<LocationGetWeatherResult> callback);

    /**
     * Blocking half of an overloaded pair on the same path, with the same rule against running on
     * the Android main thread.
     */
    @POST("/getwimptrackstream")
    WimpStreamResult getWimpTrackStream(@Body WimpStreamRequestData body);

    /**
     * Async half; it is chosen when a Callback is passed, and its result type matches the blocking
     * form.
     */
    @POST("/getwimptrackstream")
    void getWimpTrackStream(@Body WimpStreamRequestData body,Callback<WimpStreamResult> callback);

    /**
     * Raw Response callback; the upload counts as done once the HTTP call returns a 2xx status.
     */
    @POST("/saveplayerlogs")
    void reportPlayerLogs(@Body PlayerLogsRequestData body, Callback<Response> callback);

    /**
     * Fetches the server root and returns the response body as a plain string.
     */
    @GET("/")
    String unAuthorized();
}
