/*
 * Maps the REST API of a server on the same device onto asynchronous Retrofit 1 methods, grouped
 * by area: tokens, user password, Ethernet, device info, LEDs, peripherals, tasks and serial port.
 * Each void method returns at once and later hands the parsed result, or the failure, to its
 * Callback. Methods typed with Callback<Response> get the raw HTTP response, so callers must read
 * the status or body themselves.
 */
package net.dravavan.android.imsmediaplayer.common.network.api;

import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicAuthorizeRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicAuthorizeResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicChangeSecurityPasswordRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicChangeSecurityPasswordResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicDeviceAllInformationResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicDeviceInformationResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicDevicePropertyInformationResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicEnableDisableSeatSensorRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicEthernetConfigurationRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicEthernetConfigurationResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicEthernetOnOffStateRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicEthernetOnOffStateResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicLEDColorRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicLEDColorResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicLEDTypesResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicPeripheralDevicesResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicRebootRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicSeatSensorStatusResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicUARTConfigurationRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicUARTConfigurationResult;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicUARTGetCommandResultData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicUARTSendCommandRequestData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicUARTSendCommandResultData;
import net.dravavan.android.imsmediaplayer.common.model.qbic.QbicUninstallApplicationRequestData;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface QbicServer {
    /**
     * Base URL for the adapter; it uses the loopback interface on port 8080, so only a server
     * running on this device can answer.
     */
    String QBIC_SERVER_BASE_URL = "http://127.0.0.1:8080";

    // Auth
    @POST("/v1/oauth2/token")
    void getAccessTokenByPassword(@Body QbicAuthorizeRequestData requestData, Callback<QbicAuthorizeResult> callback);

    /**
     * Same endpoint as the password variant; the two differ only in name, so the grant is chosen
     * entirely by what the caller puts in the request data.
     */
    @POST("/v1/oauth2/token")
    void getAccessTokenByRefreshToken(@Body QbicAuthorizeRequestData requestData, Callback<QbicAuthorizeResult> callback);

    // User
    @POST("/v1/user/password")
    void changeSecurityPassword(@Body QbicChangeSecurityPasswordRequestData requestData, Callback<QbicChangeSecurityPasswordResult> callback);

    /**
     * Sends no body; success or failure can only be read from the raw Response.
     */
    @DELETE("/v1/user/password")
    void deleteSecurityPassword(Callback<Response> callback);

    // Ethernet
    @GET("/v1/eth/0/network")
    void getEthernetConfiguration(Callback<QbicEthernetConfigurationResult> callback);

    /**
     * Posts to the same path that getEthernetConfiguration reads; interface 0 is fixed in the
     * path, so no other Ethernet port can be reached through this interface.
     */
    @POST("/v1/eth/0/network")
    void setEthernetConfiguration(@Body QbicEthernetConfigurationRequestData requestData, Callback<Response> callback);

    @GET("/v1/eth/0/state")
    void getEthernetOnOffState(Callback<QbicEthernetOnOffStateResult> callback);

    @POST("/v1/eth/0/state")
    void setEthernetOnOffState(@Body QbicEthernetOnOffStateRequestData requestData, Callback<Response> callback);

    // Fields
    @GET("/v1/info/")
    void getDeviceAllInformation(Callback<QbicDeviceAllInformationResult> callback);

    /**
     * Differs from getDeviceAllInformation by the public path segment and the narrower result
     * type; both paths keep their trailing slash.
     */
    @GET("/v1/public/info/")
    void getDeviceInformation(Callback<QbicDeviceInformationResult> callback);

    /**
     * The key is URL-encoded by Retrofit and substituted as a single path segment.
     */
    @GET("/v1/info/{DEVICE_INFO_KEY}")
    void getDeviceInformationByProperty(@Path("DEVICE_INFO_KEY") String devicePropertyKey, Callback<QbicDevicePropertyInformationResult> callback);

    // LED
    @GET("/v1/led")
    void getLEDTypes(Callback<QbicLEDTypesResult> callback);

    /**
     * One path serves both reading and setting a color, told apart only by the HTTP method;
     * ledType selects the LED in the path.
     */
    @GET("/v1/led/{LED_TYPE}")
    void getLEDColor(@Path("LED_TYPE") String ledType, Callback<QbicLEDColorResult> callback);

    @POST("/v1/led/{LED_TYPE}")
    void setLEDColor(@Path("LED_TYPE") String ledType, @Body QbicLEDColorRequestData ledColor, Callback<Response> callback);

    // Peridev API
    @GET("/v1/peridev")
    void getPeripheralDevices(Callback<QbicPeripheralDevicesResult> callback);

    /**
     * The seat sensor sits under the peripheral path as the pir segment; the POST to the same path
     * switches it according to the request data.
     */
    @GET("/v1/peridev/pir")
    void getSeatSensorStatus(Callback<QbicSeatSensorStatusResult> callback);

    @POST("/v1/peridev/pir")
    void enableDisableSeatSensor(@Body QbicEnableDisableSeatSensorRequestData requestData, Callback<Response> callback);

    // Tasks API
    @POST("/v1/task/reboot")
    void rebootDevice(@Body QbicRebootRequestData requestData, Callback<Response> callback);

    /**
     * Body-less overload of the same reboot endpoint; use the other overload when request data
     * must be sent.
     */
    @POST("/v1/task/reboot")
    void rebootDevice(Callback<Response> callback);

    /**
     * Task triggers with no body; the raw Response is the only result the callback receives.
     */
    @POST("/v1/task/update_app_dont_kill")
    void updateApplicationWithoutKillingAppIfRunning(Callback<Response> callback);

    @POST("/v1/task/update_boot_animation")
    void updateBootAnimation(Callback<Response> callback);

    /**
     * Unlike the other tasks this is a GET, and the result arrives as a raw Response whose body
     * the callback must read itself.
     */
    @GET("/v1/task/screenshot")
    void takeScreenshot(Callback<Response> callback);

    @POST("/v1/task/uninstall_app")
    void uninstallApplication(@Body QbicUninstallApplicationRequestData requestData, Callback<Response> callback);

    // UART API
    @GET("/v1/serial/enabled")
    void getUARTConfiguration(Callback<QbicUARTConfigurationResult> callback);

    @POST("/v1/serial/enabled")
    void setUARTConfiguration(@Body QbicUARTConfigurationRequestData data, Callback<Response> callback);

    /**
     * A GET here reads from the serial endpoint while sendUARTCommand posts to the same path; both
     * have typed results, unlike the other setters.
     */
    @GET("/v1/serial/command")
    void getUARTCommand(Callback<QbicUARTGetCommandResultData> callback);

    @POST("/v1/serial/command")
    void sendUARTCommand(@Body QbicUARTSendCommandRequestData data, Callback<QbicUARTSendCommandResultData> callback);
}
