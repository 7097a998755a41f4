/*
 * Fetches DRM provisioning and license responses for ExoPlayer by posting the DRM framework's
 * requests over HTTP. Before each key request it asks the content server for authentication data
 * for the configured media ID and sends it in the Authorization header. Errors from that lookup go
 * to the player's event listener and are not thrown, so the license post still runs afterwards.
 * The static factory wraps a Widevine framework DRM and a callback with no content server in an
 * offline license helper.
 */
package net.dravavan.android.imsmediaplayer.omniplay.dbdrm;

import android.net.Uri;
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

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DBDrmInfoByMediaRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.DrmInfoByMediaResult;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;

public final class DBHttpMediaDrmCallback implements MediaDrmCallback {

  /**
   * Server error messages are compared to these texts ignoring case, and the same texts become the
   * messages of the player errors raised.
   */
  public static final String AUTHENTICATION_DATA_NOT_FOUND = "KID is not available for this media";
  public static final String AUTHENTICATION_DATA_NOT_FOUND_FOR_MEDIA_ID = "No information is available for this media";

  private final HttpDataSource.Factory dataSourceFactory;
  private final boolean forceDefaultLicenseUrl;
  private final Map<String, String> keyRequestProperties;
  private final ImsContentServer imsContentServer;
  private ExoPlayer.EventListener eventListener;
  private int mediaID;
  private String defaultLicenseUrl;
  /**
   * Holds the last authentication data received. A failed lookup leaves it unchanged, so the
   * header then carries the earlier value, or nothing after "Bearer=".
   */
  private String authenticateData = "";
  /**
   * Sets how many more lookups are allowed while the server says the key is not ready. It is
   * counted down on this instance across all key requests and is never reset.
   */
  private int retry = 5;

  public DBHttpMediaDrmCallback(boolean forceDefaultLicenseUrl, HttpDataSource.Factory dataSourceFactory, ImsContentServer imsContentServer, ExoPlayer.EventListener eventListener, int mediaID) {
    this.dataSourceFactory = dataSourceFactory;
    this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
    this.keyRequestProperties = new HashMap<>();
    this.imsContentServer = imsContentServer;
    this.eventListener = eventListener;
    this.mediaID = mediaID;
  }

  public DBHttpMediaDrmCallback(HttpDataSource.Factory dataSourceFactory, ImsContentServer imsContentServer, ExoPlayer.EventListener eventListener, int mediaID) {
    this(false, dataSourceFactory, imsContentServer, eventListener, mediaID);
  }

  /**
   * With a null content server and listener, the token lookup is skipped and key requests carry
   * only the initial empty token.
   */
  public DBHttpMediaDrmCallback(boolean forceDefaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
    this(false, dataSourceFactory, null, null, 0);
  }

  public static DBOfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(
          boolean forceDefaultLicenseUrl, HttpDataSource.Factory dataSourceFactory,
          HashMap<String, String> optionalKeyRequestParameters) throws UnsupportedDrmException {
    return new DBOfflineLicenseHelper<>(
            FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
            new DBHttpMediaDrmCallback(forceDefaultLicenseUrl, dataSourceFactory),
            optionalKeyRequestParameters);

  }

  public void setLicenseURL(String url) {
    this.defaultLicenseUrl = url;
  }

  public void setKeyRequestProperty(String name, String value) {
    Assertions.checkNotNull(name);
    Assertions.checkNotNull(value);
    synchronized (keyRequestProperties) {
      keyRequestProperties.put(name, value);
    }
  }

  public void clearKeyRequestProperty(String name) {
    Assertions.checkNotNull(name);
    synchronized (keyRequestProperties) {
      keyRequestProperties.remove(name);
    }
  }

  public void clearAllKeyRequestProperties() {
    synchronized (keyRequestProperties) {
      keyRequestProperties.clear();
    }
  }

  @Override
  public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
          throws IOException {
    // Appends the framework's request data as a signedRequest query parameter, then posts an empty
    // body with no extra headers.
    String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
    return executePost(dataSourceFactory, url, new byte[0], null);
  }

  @Override
  public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
    String url = request.getDefaultUrl();
    // For example, if the request has no URL and setLicenseURL was called, the post goes to that
    // URL instead.
    if (forceDefaultLicenseUrl || TextUtils.isEmpty(url)) {
      url = defaultLicenseUrl;
    }
    Map<String, String> requestProperties = new HashMap<>();
    requestProperties.put("Content-Type", "application/octet-stream");

    // Blocks the calling thread. It may sleep one second per retry, up to five seconds in all.
    requestConaxAuthenticationToken();

    requestProperties.put("Authorization", "Bearer=" + authenticateData);
    return executePost(dataSourceFactory, url, request.getData(), requestProperties);
  }

  private void requestConaxAuthenticationToken() {
    // Without both a server and a listener there is nowhere to fetch from or report to, so the
    // cached token is used unchanged.
    if (this.imsContentServer != null && this.eventListener != null) {

      DBDrmInfoByMediaRequestData requestData = new DBDrmInfoByMediaRequestData(PreferencesManager.getInstance().getAuthToken(), this.mediaID);
      DrmInfoByMediaResult requestResult = imsContentServer.getDBDrmInfoByMachine(requestData);

      if (requestResult != null && requestResult.getDrmInfoByMachineRequestData() != null) {
        if (!TextUtils.isEmpty(requestResult.getDrmInfoByMachineRequestData().getErrorMessage())){
          // Three cases: no data for the media ends playback at once, a missing key is retried,
          // and any other message is passed on as it stands.
          if (requestResult.getDrmInfoByMachineRequestData().getErrorMessage().equalsIgnoreCase(AUTHENTICATION_DATA_NOT_FOUND_FOR_MEDIA_ID)) {
            this.eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(AUTHENTICATION_DATA_NOT_FOUND_FOR_MEDIA_ID), 0));
          } else if (requestResult.getDrmInfoByMachineRequestData().getErrorMessage().equalsIgnoreCase(AUTHENTICATION_DATA_NOT_FOUND)) {
            // Starting from 5, five "not found" answers each cause a one-second wait and a new
            // lookup. The sixth such answer reports the error.
            if (retry <= 0) {
              this.eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(AUTHENTICATION_DATA_NOT_FOUND), 0));
              return;
            }
            // The key may not be ready yet on the server; wait and ask again.
            L.v("db_getdrminfobymedia Retry[" + retry + "]");
            retry--;
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            // The recursive call does the whole lookup again and may set the token. The return
            // that follows only stops this level from reading the earlier result.
            requestConaxAuthenticationToken();
          } else {
            this.eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(requestResult.getDrmInfoByMachineRequestData().getErrorMessage()), 0));
          }
          return;
        }
        // An answer with no error message but empty authentication data is still treated as a
        // missing key.
        if (TextUtils.isEmpty(requestResult.getDrmInfoByMachineRequestData().getAuthenticationData())) {
          this.eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(AUTHENTICATION_DATA_NOT_FOUND), 0));
        } else {
          this.authenticateData = requestResult.getDrmInfoByMachineRequestData().getAuthenticationData();
          L.v("TEST > authenticateData received");
        }
      } else {
        // A null result, or one without request data, is reported like a media with no
        // information.
        this.eventListener.onPlayerError(ExoPlaybackException.createForRenderer(new Exception(AUTHENTICATION_DATA_NOT_FOUND_FOR_MEDIA_ID), 0));
      }
    }
  }

  private static byte[] executePost(HttpDataSource.Factory dataSourceFactory, String url,
                                    byte[] data, Map<String, String> requestProperties) throws IOException {
    // A new data source is made for each call, so headers set here never leak into other requests.
    HttpDataSource dataSource = dataSourceFactory.createDataSource();
    if (requestProperties != null) {
      for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
        dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
      }
    }
    // Passing the body makes this a POST. It reads from position 0 with unset length, so the whole
    // response is read, and gzip is allowed.
    DataSpec dataSpec = new DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET, null,
            DataSpec.FLAG_ALLOW_GZIP);
    DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
    try {
      byte[] response = Util.toByteArray(inputStream);
      L.v("TEST > LICENSE GOT" + new String(response));
      return response;
    } finally {
      // Closes the stream even when reading throws, while the IOException still goes to the
      // caller.
      Util.closeQuietly(inputStream);
    }
  }
}
