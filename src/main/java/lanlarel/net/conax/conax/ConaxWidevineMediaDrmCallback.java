/*
 * Answers the player's DRM key requests by fetching a license over HTTP. For each key request it
 * first gets an authentication token from the portal. It puts that token and the device id into a
 * JSON header value. It then POSTs the player's raw key request bytes to the license server URL
 * given at construction and hands back the response body bytes as the license. Both network calls
 * are synchronous and run on whatever thread the player uses to call back.
 */
package lanlarel.net.conax.conax;

import android.util.Log;

import lanlarel.net.conax.conax.device.DrmDeviceInformation;
import lanlarel.net.conax.conax.integration.Portal;
import lanlarel.net.conax.conax.integration.connect.ConnectPortal;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConaxWidevineMediaDrmCallback implements MediaDrmCallback {

    private static final String TAG = "WidevineCallback";

    private static final String CUSTOM_DATA_HEADER = "Conax-Custom-Data";

    /**
     * executeKeyRequest fills this: the first %s takes the portal token and the second the device
     * id. The rest of the JSON is fixed.
     */
    private static final String CUSTOM_DATA_VALUE_FORMAT = "{\"version\":\"1.0.0\",\"CxAuthenticationDataToken\":\"%s\",\"CxClientInfo\":{\"CxDeviceId\":\"%s\",\"DeviceType\":\"Handheld\",\"DrmClientVersion\":\"1.0.0\",\"DrmClientType\":\"Widevine-Android\"}}";

    /**
     * Static, so every instance shares one OkHttp client and its connection pool.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final DrmDeviceInformation drmDeviceInformation;

    private final String licenseServerUrl;


    public ConaxWidevineMediaDrmCallback(String licenseServerUrl, DrmDeviceInformation drmDeviceInformation) {
        this.licenseServerUrl = licenseServerUrl;
        this.drmDeviceInformation = drmDeviceInformation;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        return null;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        Log.d(TAG, "Received license callback for secure content");
        // A new token is fetched for every key request, so each license costs two round trips. An
        // IOException from the portal reaches the player before any license request is sent.
        String customData = String.format(CUSTOM_DATA_VALUE_FORMAT, requestAuthenticationToken(), drmDeviceInformation.getDeviceId());
        Log.d(TAG, "Posting encrypted license request");
        return requestLicense(request.getData(), customData);
    }

    private byte[] requestLicense(final byte[] data, final String customData) throws IOException {
        final Request licenseRequest = new Request.Builder()
                .addHeader(CUSTOM_DATA_HEADER, customData)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), data))
                .url(licenseServerUrl).build();
        // execute() blocks until the server answers, and connection failures surface as
        // IOException.
        final Response response = HTTP_CLIENT.newCall(licenseRequest).execute();

        // The response body can only be consumed once
        final byte[] licenseBytes = response.body().bytes();
        Log.v("response.body().bytes()",new String(licenseBytes));
        return licenseBytes;
    }

    /**
     * Gets the portal through ConnectPortal.getInstance(), the same lookup LoginActivity uses to
     * log in and register the device.
     */
    private String requestAuthenticationToken() throws IOException {
        final Portal connectPortal = ConnectPortal.getInstance();
        Log.d(TAG, "Requesting authentication token");
        String authenticationToken = connectPortal.getAuthenticationToken(drmDeviceInformation);
        Log.d(TAG, "Received authentication token");
        return authenticationToken;
    }
}
