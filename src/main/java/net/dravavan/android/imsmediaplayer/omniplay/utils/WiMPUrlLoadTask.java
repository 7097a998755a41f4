/*
 * Makes one blocking TIDAL track-stream request and reduces the outcome to one string: a playable
 * URL, one of four refusal constants, or null. HTTP refusals are mapped by status code in
 * refusalFor, while network and other errors give null. Callers can therefore tell a refusal from
 * TIDAL apart from a failure to reach it. Refusals share the return slot with URLs, so callers
 * compare against the constants with equals.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.text.TextUtils;

import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.model.media.WIMPTrackStream;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.network.api.TidalAPI;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

import retrofit.RetrofitError;

/**
 * Looks up the stream URL of a TIDAL track with the stored TIDAL session (blocking; call it off
 * the main thread). The answer is the first URL TIDAL gives, or one of the refusal words the audio
 * fragments turn into messages, or null when there is no session or TIDAL could not be reached.
 */
public class WiMPUrlLoadTask {

    /** HTTP 403: the subscription may not stream this track. */
    public static final String STREAM_NOT_ALLOWED = "STREAM_NOT_ALLOWED";
    /** Any other refusal, or an answer without a URL. */
    public static final String ASSET_NOT_PLAYED = "ASSET_NOT_PLAYED";
    /** HTTP 404: the track is not available where the player is. */
    public static final String ASSET_NOT_EXITS_IN_GEO_LOC = "ASSET_NOT_EXITS_IN_GEO_LOC";
    /** HTTP 401: the session or the subscription is not valid. */
    public static final String INVALID_SUBSCRIPTION = "INVALID_SUBSCRIPTION";

    /** Application token sent as X-Tidal-Token, as MediaPlanUpdateService sends it. */
    static final String TIDAL_TOKEN = "YOUR_TIDAL_TOKEN";

    public static String getTidalUrl(int trackId) {
        TidalSessionResult session = TidalSessionBackFile.getInstance().getTidalSession();
        // A missing session or empty session id returns null before any request is made, the same
        // as an unreachable service.
        if (session == null || TextUtils.isEmpty(session.getSessionId())) {
            L.w("TIDAL stream: no session");
            return null;
        }
        try {
            WIMPTrackStream stream = PlayerApp.getInstance().getTidalAPI().getTrackStreamUrl(trackId, TIDAL_TOKEN,
                    session.getSessionId(), TidalAPI.ASSET_PRESENTATION, TidalAPI.AUDIO_QUALITY_HIGH, TidalAPI.URL_USAGE_MODE);
            String[] urls = stream == null ? null : stream.getUrls();
            // Only the first URL is used. A reply without a usable first URL counts as the refusal
            // ASSET_NOT_PLAYED, not null.
            if (urls == null || urls.length == 0 || TextUtils.isEmpty(urls[0])) return ASSET_NOT_PLAYED;
            return urls[0];
        } catch (RetrofitError e) {
            // Only HTTP-kind errors that carry a response have a status; network, conversion and
            // unexpected errors give null.
            if (e.getKind() == RetrofitError.Kind.HTTP && e.getResponse() != null) {
                String refusal = refusalFor(e.getResponse().getStatus());
                L.w("TIDAL stream of " + trackId + " refused: " + refusal);
                return refusal;
            }
            L.w("TIDAL stream of " + trackId + " failed: " + e.getMessage());
            return null;
        } catch (Exception e) {
            L.w("TIDAL stream of " + trackId + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The status TidalSessionBackFile.UNAUTHORIZED maps to INVALID_SUBSCRIPTION. For example, 403
     * gives STREAM_NOT_ALLOWED and 500 falls to ASSET_NOT_PLAYED.
     */
    static String refusalFor(int httpStatus) {
        switch (httpStatus) {
            case TidalSessionBackFile.UNAUTHORIZED:
                return INVALID_SUBSCRIPTION;
            case 403:
                return STREAM_NOT_ALLOWED;
            case 404:
                return ASSET_NOT_EXITS_IN_GEO_LOC;
            default:
                return ASSET_NOT_PLAYED;
        }
    }
}
