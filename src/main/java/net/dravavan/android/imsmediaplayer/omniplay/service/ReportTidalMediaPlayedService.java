/*
 * Reports the last Tidal track as played to the content server. It needs the machine application
 * id and end time from the intent, a non-negative auth token from PreferencesManager, the last
 * Tidal MediaInfo from PlayerApp and a stored PlayerConfig. At the first one missing it logs a
 * warning and returns. The track is described by that MediaInfo rather than by the intent, and the
 * send only logs its result.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.ReportTidalFileStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.TidalFileDTO;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportTidalMediaPlayedService extends IntentService {

    /**
     * Read with getLongExtra, so an id stored as an int reads back as 0 and is then cast to int.
     */
    public static final String EXTRA_KEY_MACHINE_APPLICATION_ID = "EXTRA_KEY_MACHINE_APPLICATION_ID";
    /**
     * Expected as a Serializable DateTime and cast directly.
     */
    public static final String EXTRA_KEY_END_TIME = "EXTRA_KEY_END_TIME";

    public ReportTidalMediaPlayedService() {
        super(ReportTidalMediaPlayedService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.v(ReportTidalMediaPlayedService.class.getSimpleName() + " created.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null || !intent.hasExtra(EXTRA_KEY_MACHINE_APPLICATION_ID) || !intent.hasExtra(EXTRA_KEY_END_TIME)) {
            L.w("Not all extras passed");
            return;
        }

        // A negative token counts as absent; 0 passes the check.
        double authToken = PreferencesManager.getInstance().getAuthToken();

        if (authToken < 0) {
            L.w("Auth token not found");
            return;
        }

        // Taken from app state, so the report describes whichever Tidal item PlayerApp holds when
        // the intent is handled.
        MediaInfo mediaInfo = PlayerApp.getInstance().getLastTidalMediaInfo();

        if (mediaInfo == null) {
            L.w("Mediainfo not found");
            return;
        }

        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();

        if (config == null) {
            L.w("Player config not found");
            return;
        }

        int playerId = (int) intent.getLongExtra(EXTRA_KEY_MACHINE_APPLICATION_ID, 0);
        DateTime endTime = (DateTime) intent.getSerializableExtra(EXTRA_KEY_END_TIME);

        // Media id and duration are sent as String.valueOf text; the local-file flag comes from
        // the MediaInfo and the next flag is always true.
        TidalFileDTO tidalFileDTO = new TidalFileDTO(playerId, String.valueOf(mediaInfo.getMediaID()), "0", "0", mediaInfo.getMediaTitle(),
                mediaInfo.getTrackAlbum(), mediaInfo.getTrackArtist(), String.valueOf(mediaInfo.getDuration()), mediaInfo.getTrackPopularity(), mediaInfo.isExistsLocal(), true, endTime);

        // The token travels in the request beside the DTO; failures are logged, not retried.
        PlayerApp.getInstance().getImsContentServer().reportTidalFileStatus(new ReportTidalFileStatusRequestData(authToken, tidalFileDTO), new Callback<Response>() {
            @Override
            public void success(
                    Response response,
                    Response response2) {
                L.v("Played tidal media info reported");
            }

            @Override
            public void failure(RetrofitError error) {
                L.w("reportTidalFileStatus: " + error.getMessage(), error);
            }
        });
    }
}
