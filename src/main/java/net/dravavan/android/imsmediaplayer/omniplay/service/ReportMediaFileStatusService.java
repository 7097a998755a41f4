/*
 * Reports to the content server whether one media item exists locally, working on the
 * IntentService worker thread. It reads the MediaInfo from the intent and the machine and channel
 * ids from the stored PlayerConfig, and returns early if either is missing. With a last-played
 * time it builds a full status, with play and start times and block ids, and sends it through the
 * list call. With or without that time, the status it built, short or full, is then sent through
 * the single-status call. Both sends use Retrofit callbacks that only log, so the handler returns
 * before any answer arrives.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;

import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFileStatus;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFileStatusRequestData;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportMediaFileStatusService extends IntentService {

    /**
     * Serializable MediaInfo; the only extra that must be present.
     */
    public static final String EXTRA_KEY_MEDIA_INFO = "EXTRA_KEY_MEDIA_INFO";
    /**
     * Play time in epoch milliseconds as a long; whether this extra is present decides between the
     * full and the short status.
     */
    public static final String EXTRA_KEY_LAST_PLAYED = "EXTRA_KEY_LAST_PLAYED";
    /**
     * Start time in epoch milliseconds as a long; it is read only with the last-played extra, and
     * if absent it becomes 0, the epoch instant.
     */
    public static final String EXTRA_KEY_START_TIME = "EXTRA_KEY_START_TIME";

    public ReportMediaFileStatusService() {
        super(ReportMediaFileStatusService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.v(ReportMediaFileStatusService.class.getSimpleName() + " created.");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null || !intent.hasExtra(EXTRA_KEY_MEDIA_INFO)) {
            L.w("Not all extras passed");
            return;
        }

        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();

        if (config == null) {
            L.w("Player config not found");
            return;
        }

        MediaInfo mediaInfo = (MediaInfo) intent.getSerializableExtra(EXTRA_KEY_MEDIA_INFO);

        MediaFileStatus mediaFileStatus;

        if (intent.hasExtra(EXTRA_KEY_LAST_PLAYED)){
            // hasExtra has proved the key exists, but getLongExtra still gives 0 if the value was
            // not stored as a long.
            DateTime playedTime = new DateTime(intent.getLongExtra(EXTRA_KEY_LAST_PLAYED, 0));
            DateTime startTime = new DateTime(intent.getLongExtra(EXTRA_KEY_START_TIME, 0));

            mediaFileStatus = new MediaFileStatus(
                    config.getMachineApplicationId(),
                    mediaInfo.getMediaID(),
                    mediaInfo.isExistsLocal(),
                    playedTime, true, startTime,
                    (int) mediaInfo.getMediaBlockId(),
                    (int) mediaInfo.getPlayBlockId(),
                    (int) config.getChannelId()
            );
            // Sent as a one-item list; this does not replace the single-status send below, which
            // also runs for this same status.
            PlayerApp.getInstance().getImsContentServer().reportMediaFileStatusList(new MediaFileStatusRequestData(mediaFileStatus), new Callback<Response>() {
                @Override
                public void success(
                        Response response,
                        Response response2) {
                    L.v("Media file status reported reported");
                }

                @Override
                public void failure(RetrofitError error) {
                    L.w("reportMediaFileStatus: " + error.getMessage(), error);
                }
            });
        }else{
            // Without a play time only presence is reported: machine id, media id and whether the
            // file is local.
            mediaFileStatus = new MediaFileStatus(
                                            config.getMachineApplicationId(),
                                            mediaInfo.getMediaID(),
                                            mediaInfo.isExistsLocal()
            );
        }

        // Asynchronous: onHandleIntent returns before the server answers, and a failure is only
        // logged, so nothing is retried or queued.
        PlayerApp.getInstance().getImsContentServer().reportMediaFileStatus(new MediaFileStatusRequestData(mediaFileStatus), new Callback<Response>() {
            @Override
            public void success(
                    Response response,
                    Response response2) {
                L.v("Media file status reported reported");
            }

            @Override
            public void failure(RetrofitError error) {
                L.w("reportMediaFileStatus: " + error.getMessage(), error);
            }
        });
    }
}
