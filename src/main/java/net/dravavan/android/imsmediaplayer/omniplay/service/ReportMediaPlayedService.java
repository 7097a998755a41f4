/*
 * Handles each intent once, on the IntentService worker thread. It checks the three extras and the
 * stored PlayerConfig, builds a played record from them and sends it without waiting. It then
 * posts a flush of the statuses queued in MediaPlayedStatusBackFile to the main thread, whether or
 * not the played report succeeds. The flush works as a move-out with rollback: the list is emptied
 * and stored before the send, and if the send fails the sent items are put back and stored again.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.MediaPlayedStatusBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFileStatus;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFileStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaPlayedRequestData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports one finished playback, with its start and end times, to the content server, then the
 * play statuses kept in MediaPlayedStatusBackFile.
 */
public class ReportMediaPlayedService extends IntentService {

    /**
     * Start and end must be Serializable DateTime extras, not epoch longs; a Long here would fail
     * the cast below.
     */
    public static final String EXTRA_KEY_START_TIME = "EXTRA_KEY_START_TIME";
    public static final String EXTRA_KEY_END_TIME = "EXTRA_KEY_END_TIME";
    public static final String EXTRA_KEY_MEDIA_INFO = "EXTRA_KEY_MEDIA_INFO";

    public ReportMediaPlayedService() {
        super(ReportMediaPlayedService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.v(ReportMediaPlayedService.class.getSimpleName() + " created.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // All three extras are required; if any is missing, or the intent is null, the report is
        // dropped and the status flush is skipped as well.
        if (intent == null ||
                !intent.hasExtra(EXTRA_KEY_START_TIME) ||
                !intent.hasExtra(EXTRA_KEY_END_TIME) ||
                !intent.hasExtra((EXTRA_KEY_MEDIA_INFO))) {

            L.w("Not all extras passed");
            return;
        }

        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();

        if (config == null) {
            L.w("Player config not found");
            return;
        }

        DateTime startTime = (DateTime) intent.getSerializableExtra(EXTRA_KEY_START_TIME);
        DateTime endTime = (DateTime) intent.getSerializableExtra(EXTRA_KEY_END_TIME);
        MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra(EXTRA_KEY_MEDIA_INFO);

        // Block and channel ids are passed without the int casts that the file-status report
        // applies.
        MediaPlayedRequestData reportMediaPlayedData = new MediaPlayedRequestData(
                config.getMachineApplicationId(),
                startTime,
                endTime,
                mediaInfo.getMediaID(),
                mediaInfo.getMediaBlockId(),
                mediaInfo.getPlayBlockId(),
                config.getChannelId());

        // Fire and forget: a failed played report is logged, not queued for a later attempt.
        PlayerApp.getInstance().getImsContentServer().reportMediaPlayed(reportMediaPlayedData, new Callback<Response>() {
            @Override
            public void success(
                    Response response,
                    Response response2) {
                L.v("Played media info reported");
            }

            @Override
            public void failure(RetrofitError error) {
                L.w("reportMediaPlayed: " + error.getMessage(), error);
            }
        });

        // On the main thread, where PlayerActivity adds to the list: those sent leave it, and come
        // back if the send fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // statuses stays the working list: it is cleared and refilled in place and handed
                // back through setMediaPlayedStatusList each time.
                final List<MediaFileStatus> statuses = MediaPlayedStatusBackFile.getInstance().getMediaPlayedStatusList();
                if (statuses == null || statuses.isEmpty()) {
                    return;
                }
                // The copy is taken before clearing and serves as both the request body and what
                // the failure path restores. For example, with 3 items queued, sent holds 3 and
                // statuses 0 until a failure re-adds the 3.
                final List<MediaFileStatus> sent = new ArrayList<>(statuses);
                statuses.clear();
                MediaPlayedStatusBackFile.getInstance().setMediaPlayedStatusList(statuses);
                // Sent with the auth token from PreferencesManager; the callback runs later, so
                // items queued in the meantime end up ahead of the restored ones after a failure.
                PlayerApp.getInstance().getImsContentServer().reportMediaFileStatusList(new MediaFileStatusRequestData(
                        PreferencesManager.getInstance().getAuthToken(), sent), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        L.v("Media play statuses reported");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Re-adds at the end of the list; repeated failures keep returning the
                        // same items to the queue for the next flush.
                        statuses.addAll(sent);
                        MediaPlayedStatusBackFile.getInstance().setMediaPlayedStatusList(statuses);
                        L.w("reportMediaFileStatusList: " + error.getMessage(), error);
                    }
                });
            }
        });
    }
}
