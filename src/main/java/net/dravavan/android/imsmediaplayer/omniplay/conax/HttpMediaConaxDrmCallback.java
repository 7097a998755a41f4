/*
 * Answers ExoPlayer's DRM provisioning and license requests with HTTP POSTs built from an
 * HttpDataSource.Factory. Before each license POST, executeKeyRequest calls
 * requestConaxAuthenticationToken. That call asks the content server for an authentication token
 * and device ID and stores them in the authenticateData and deviceID fields. The two values are
 * then written into a JSON Conax-Custom-Data header. Problems found during that lookup go to the
 * event listener as player errors. The license request still proceeds with whatever the fields
 * hold at that point, which is empty strings if no lookup has ever succeeded.
 */
package net.dravavan.android.imsmediaplayer.omniplay.conax;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DrmInfoByMachineRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DrmInfoByMachineResult;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * A {@link MediaDrmCallback} that makes requests using {@link HttpDataSource} instances.
 */
public final class HttpMediaConaxDrmCallback implements MediaDrmCallback {



    @SuppressWarnings("unused")
    private static final String TAG = "WidevineCallback";

    /**
     * Compared case-insensitively with the first comma-separated code in the server's error
     * message; also used as the message of the reported exception.
     */
    public static final String AUTHENTICATION_DATA_NOT_FOUND = "Code:AUTHENTICATIONDATA_NOTFOUND";
    public static final String DRM_ERROR_MESSAGE = "DRM_ERROR_MESSAGE";
    public static final String DRM_DEVICE_NOT_ADDED = "DRM_DEVICE_NOT_ADDED";



    /**
     * Reported when the server returns no result, no request data, or this code as its first error
     * code.
     */
    public static final String DRM_ACCOUNT_INFO_NOT_FOUND = "Code:DRMACCOUNTINFO_NOTFOUND";

    private final String defaultLicenseUrl;
    private final boolean forceDefaultLicenseUrl;
    private final Map<String, String> keyRequestProperties;
    private final HttpDataSource.Factory dataSourceFactory;
    private final ImsContentServer imsContentServer;
    private ExoPlayer.EventListener eventListener;

    /**
     * Shared between key requests: written only when a lookup returns both a non-empty token and a
     * non-empty device ID, so a failed lookup leaves the previous values in place.
     */
    private String authenticateData = "";
    private String deviceID = "";
    private Handler mHandler = new Handler();
    /**
     * Counts down across every lookup this instance makes; with 5, up to five extra lookups spaced
     * one second apart are allowed before AUTHENTICATION_DATA_NOT_FOUND is reported.
     */
    private int retry = 5;

    /**
     * @param defaultLicenseUrl      The default license URL. Used for key requests that do not specify
     *                               their own license URL.
     * @param dataSourceFactory      A factory from which to obtain {@link HttpDataSource} instances.
     */
    public HttpMediaConaxDrmCallback(String defaultLicenseUrl,
                                     HttpDataSource.Factory dataSourceFactory, ImsContentServer imsContentServer, ExoPlayer.EventListener eventListener) {
        // Honours per-request license URLs, because forceDefaultLicenseUrl is false.
        this(defaultLicenseUrl, false, dataSourceFactory, imsContentServer, eventListener);
    }

    /**
     * @param defaultLicenseUrl        The default license URL. Used for key requests that do not specify
     *                                 their own license URL, or for all key requests if {@code forceDefaultLicenseUrl} is set to
     *                                 true.
     * @param forceDefaultLicenseUrl   Whether to use {@code defaultLicenseUrl} for key requests that
     *                                 include their own license URL.
     * @param dataSourceFactory        A factory from which to obtain {@link HttpDataSource} instances.
     */
    public HttpMediaConaxDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl,
                                     HttpDataSource.Factory dataSourceFactory, ImsContentServer imsContentServer, ExoPlayer.EventListener eventListener) {
        this.dataSourceFactory = dataSourceFactory;
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.keyRequestProperties = new HashMap<>();
        this.imsContentServer = imsContentServer;
        this.eventListener = eventListener;
    }

    public HttpMediaConaxDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl,
                                     HttpDataSource.Factory dataSourceFactory) {
        // Passing a null server and listener makes requestConaxAuthenticationToken return at once,
        // so the custom-data header carries the empty initial token and device ID.
        this(defaultLicenseUrl, forceDefaultLicenseUrl, dataSourceFactory, null, null);
    }

    private static final String CUSTOM_DATA_HEADER = "Conax-Custom-Data";
    /**
     * Two %s slots filled in order with the token and then the device ID; String.format inserts
     * them verbatim, without JSON escaping.
     */
    private static final String CUSTOM_DATA_VALUE_FORMAT = "{\"version\":\"1.0.0\",\"CxAuthenticationDataToken\":\"%s\",\"CxClientInfo\":{\"CxDeviceId\":\"%s\",\"DeviceType\":\"Handheld\",\"DrmClientVersion\":\"1.0.0\",\"DrmClientType\":\"Widevine-Android\"}}";

    /**
     * Creates an {@link OfflineConaxLicenseHelper} backed by a Widevine {@link FrameworkMediaDrm}
     * (see {@link FrameworkMediaDrm#newInstance}).
     */
    public static OfflineConaxLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(
            String defaultLicenseUrl,
            boolean forceDefaultLicenseUrl,
            HttpDataSource.Factory dataSourceFactory,
            HashMap<String, String> keyRequestProperties)
            throws UnsupportedDrmException {
        // The callback built here has no content server or listener, so licenses fetched through
        // this helper carry an empty token and device ID.
        return new OfflineConaxLicenseHelper<>(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
                new HttpMediaConaxDrmCallback(defaultLicenseUrl, forceDefaultLicenseUrl, dataSourceFactory),
                keyRequestProperties);
    }

    /**
     * Posts data to url with every request property set as a header, allows a gzip response, and
     * returns the whole response body; the stream is closed in finally even when reading throws.
     */
    private static byte[] executePost(HttpDataSource.Factory dataSourceFactory, String url, byte[] data,
                                      Map<String, String> requestProperties) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        if (requestProperties != null) {
            for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
            }
        }
        // Positions 0, 0 and C.LENGTH_UNSET request the full resource from its start; passing data
        // makes the request a POST with that body.
        DataSpec dataSpec = new DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET, null,
                DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
        try {
            byte[] out = Util.toByteArray(inputStream);
            L.v("TEST > LICENSE GOT " + out.length + " bytes");
            return out;
        } finally {
            Util.closeQuietly(inputStream);
        }
    }

    /**
     * Sets a header for key requests made by the callback.
     *
     * @param name  The name of the header field.
     * @param value The value of the field.
     */
    public void setKeyRequestProperty(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    /**
     * Clears a header for key requests made by the callback.
     *
     * @param name The name of the header field.
     */
    public void clearKeyRequestProperty(String name) {
        Assertions.checkNotNull(name);
        synchronized (keyRequestProperties) {
            keyRequestProperties.remove(name);
        }
    }

    /**
     * Clears all headers for key requests made by the callback.
     */
    public void clearAllKeyRequestProperties() {
        synchronized (keyRequestProperties) {
            keyRequestProperties.clear();
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
            throws IOException {
        // The provisioning payload travels as a query parameter, appended to the default URL as
        // text, and the POST body is left empty.
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return executePost(dataSourceFactory, url, new byte[0], null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        String url = request.getDefaultUrl();
        // For example, a key request with an empty URL, or any request when forcing is on, goes to
        // defaultLicenseUrl instead.
        if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
            url = defaultLicenseUrl;
        }
        // Built fresh for each call; the headers stored through setKeyRequestProperty are not
        // merged into it.
        Map<String, String> requestProperties = new HashMap<>();
        // Add standard request properties for supported schemes.
        String contentType = C.PLAYREADY_UUID.equals(uuid) ? "text/xml"
                : (C.CLEARKEY_UUID.equals(uuid) ? "application/json" : "application/octet-stream");
        requestProperties.put("Content-Type", contentType);
        if (C.PLAYREADY_UUID.equals(uuid)) {
            requestProperties.put("SOAPAction",
                    "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }

        // Blocks the calling thread on the server lookup, and possibly on retry sleeps, before the
        // header can be built from the fields.
        requestConaxAuthenticationToken();

        // If the lookup failed, this still formats the header from whatever the fields hold, so
        // the license POST is sent anyway.
        String token = String.format(CUSTOM_DATA_VALUE_FORMAT, authenticateData, deviceID);
        requestProperties.put(CUSTOM_DATA_HEADER, token);

        return executePost(dataSourceFactory, url, request.getData(), requestProperties);
    }

    // PRIVATE METHODS

    private void requestConaxAuthenticationToken() {
        // Without a server there is nothing to ask, and without a listener there is nowhere to
        // report errors, so both cases leave the fields untouched.
        if (imsContentServer == null)
            return;

        if (eventListener == null)
            return;

        // Synchronous call that sends the stored auth token and machine name from
        // PreferencesManager.
        DrmInfoByMachineResult drmInfoByMachineResult = imsContentServer.getDrmInfoByMachine(new DrmInfoByMachineRequestData(PreferencesManager.getInstance().getAuthToken(), PreferencesManager.getInstance().getMachineName()));
        if (drmInfoByMachineResult == null || drmInfoByMachineResult.getDrmInfoByMachineRequestData() == null) {
            eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(DRM_ACCOUNT_INFO_NOT_FOUND), 0));
            return;
        }

        // A non-empty error message takes priority over the returned data; only its first
        // comma-separated code is examined.
        if (!TextUtils.isEmpty(drmInfoByMachineResult.getDrmInfoByMachineRequestData().getErrorMessage())) {
            String errorCode = drmInfoByMachineResult.getDrmInfoByMachineRequestData().getErrorMessage();
            String[] errorCodes = errorCode.split(",");
            if (errorCodes.length > 0) {
                if (errorCodes[0] != null) {

                    // Account information is missing, so the lookup reports the error once and
                    // does not retry.
                    if (errorCodes[0].equalsIgnoreCase(DRM_ACCOUNT_INFO_NOT_FOUND)) {
                        eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(DRM_ACCOUNT_INFO_NOT_FOUND), 0));
                        return;

                    } else if (errorCodes[0].equalsIgnoreCase(AUTHENTICATION_DATA_NOT_FOUND)) {
                        // Wait one second and ask again while retries remain
                        if (retry <= 0)
                            eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(AUTHENTICATION_DATA_NOT_FOUND), 0));
                        else {
                            // Retries by recursion; for example, with retry at 5 a persistent
                            // error produces five one-second waits and six lookups in total, then
                            // the error is reported.
                            L.v("db_getdrminfobymachine Retry[" + retry + "]");
                            retry--;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupt only cuts the wait short; the retry still happens.
                                e.printStackTrace();
                            }
                            requestConaxAuthenticationToken();
                        }

                        // Returns after the recursive call, so the nested call alone decides
                        // whether the fields are updated.
                        return;
                    }
                }
            }
        } else {

            // The device ID is checked before the token, so when both are missing
            // DRM_DEVICE_NOT_ADDED is the error reported.
            if (TextUtils.isEmpty(drmInfoByMachineResult.getDrmInfoByMachineRequestData().getDeviceID()))
            {
                eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(DRM_DEVICE_NOT_ADDED), 0));
                return;
            }

            if (TextUtils.isEmpty(drmInfoByMachineResult.getDrmInfoByMachineRequestData().getAuthenticationData())) {
                eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(AUTHENTICATION_DATA_NOT_FOUND), 0));
                return;
            }

        }


        // Also reached when the error message holds an unrecognised code; in that case the data is
        // still stored if both values are present.
        if (drmInfoByMachineResult != null && drmInfoByMachineResult.getDrmInfoByMachineRequestData() != null) {
            if (drmInfoByMachineResult.getDrmInfoByMachineRequestData().getAuthenticationData() != null && !TextUtils.isEmpty(drmInfoByMachineResult.getDrmInfoByMachineRequestData().getAuthenticationData())
                    && drmInfoByMachineResult.getDrmInfoByMachineRequestData().getDeviceID() != null && !TextUtils.isEmpty(drmInfoByMachineResult.getDrmInfoByMachineRequestData().getDeviceID())) {

                authenticateData = drmInfoByMachineResult.getDrmInfoByMachineRequestData().getAuthenticationData();
                deviceID = drmInfoByMachineResult.getDrmInfoByMachineRequestData().getDeviceID();
                // Logs the device ID but hides the token, showing only whether it is empty.
                L.v("TEST > authenticateData:" + (TextUtils.isEmpty(authenticateData) ? "<empty>" : "<hidden>") + " deviceID:" + deviceID);

            } else
                L.v("TEST > authenticateData:" + (TextUtils.isEmpty(authenticateData) ? "<empty>" : "<hidden>") + " deviceID:" + deviceID);

        }




    }

}
