/*
 * Builds a screenshot string and posts it with the machine name as a heartbeat. The screenshot
 * comes from QbicManager when isAppRunInQbic holds and the call is off the main thread. Otherwise
 * it is the preview from PlayerApp's PlayerInfoProvider, taken on the main thread. Both waits use
 * a CountDownLatch bounded to 10 s. Only a successful send records the time and posts the event.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.PlayStatusInfo;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.HeartbeatRequestData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.HeartbeatSentEvent;
import net.dravavan.android.imsmediaplayer.omniplay.qbic.QbicManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends a heartbeat with a screenshot of what the player shows ({@code POST /db_sendomheartbeatscreen}).
 * Started periodically by PlayerApp and on demand (extra "IS_ON_DEMAND": screenshot command, app start).
 * On success the time is stored where the watchdog and the screens read it, and a
 * {@link HeartbeatSentEvent} is posted on the main thread.
 */
public class HeartbeatService extends IntentService {

    /**
     * Longest side of the sent JPEG; larger previews are scaled down, smaller ones kept.
     */
    private static final int MAX_SIDE = 800;
    private static final int JPEG_QUALITY = 70;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public HeartbeatService() {
        super(HeartbeatService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String machineName = PreferencesManager.getInstance().getMachineName();
        // Without a machine name nothing is sent, and the stored heartbeat time stays as it was.
        if (TextUtils.isEmpty(machineName)) {
            L.w("Heartbeat: machine name not found");
            return;
        }
        if (PlayerApp.getInstance().isAppRunInQbic() && Looper.myLooper() != Looper.getMainLooper()) {
            // The device takes the screenshot itself. QbicManager calls back only on success, so
            // after the timeout the player's own preview is sent instead.
            final CountDownLatch latch = new CountDownLatch(1);
            // One-element arrays let the lambdas pass values back; shot[0] stays null when the
            // wait times out first.
            final String[] shot = new String[1];
            QbicManager.getInstance().getScreenshot(screenshot -> {
                shot[0] = screenshot;
                latch.countDown();
            });
            await(latch);
            // Worst case: 10 s waiting for the device, then up to 10 s for the fallback preview.
            sendHeartbeat(machineName, shot[0] != null ? shot[0] : encode(takePreview()));
        } else {
            sendHeartbeat(machineName, encode(takePreview()));
        }
    }

    /** Asks the playing activity for its preview on the main thread and waits up to 10 s. */
    private Bitmap takePreview() {
        final Bitmap[] preview = new Bitmap[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Runnable take = () -> {
            try {
                PlayerApp.PlayerInfoProvider provider = PlayerApp.getInstance().getPlayerInfoProvider();
                // No provider, or an exception, leaves preview null, which encode turns into an
                // empty string.
                if (provider != null) preview[0] = provider.getPreview();
            } catch (Exception e) {
                L.w("Heartbeat: preview failed: " + e.getMessage());
            } finally {
                latch.countDown();
            }
        };
        // Run in place on the main thread, since posting there and then waiting would block that
        // thread for the full 10 s.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            take.run();
        } else {
            mMainHandler.post(take);
            await(latch);
        }
        return preview[0];
    }

    private static void await(CountDownLatch latch) {
        try {
            // The result is ignored: after a timeout the caller goes on with whatever was set. An
            // interrupt restores the flag and returns at once.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** JPEG scaled to at most {@link #MAX_SIDE} px, Base64 (default flags, as the Qbic path gives). Empty when there is no preview. */
    static String encode(Bitmap bitmap) {
        if (bitmap == null) return "";
        try {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            // Example: 1920x1080 gives scale 800/1920 and 800x450, while 640x480 keeps scale 1 and
            // is sent as is. max(1, ...) keeps each side at least 1 px, e.g. 4000x2 becomes 800x1.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(w, h));
            Bitmap scaled = scale < 1f
                    ? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true)
                    : bitmap;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            // DEFAULT wraps the Base64 text into lines.
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            L.w("Heartbeat: screenshot encoding failed: " + e.getMessage());
            return "";
        }
    }

    private void sendHeartbeat(String machineName, String screenData) {
        PlayerApp.getInstance().getImsContentServer().sendHeartbeat(new HeartbeatRequestData(machineName, screenData),
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        long now = System.currentTimeMillis();
                        // Saved both in the preferences and in PlayStatusInfo with the same
                        // timestamp.
                        PreferencesManager.getInstance().setLastHeartbeatTime(now);
                        PlayStatusInfo.getInstance().setLastHeartbeatTime(now);
                        L.v("Heartbeat sent");
                        // Posted through the main handler so bus subscribers get the event on the
                        // main thread.
                        mMainHandler.post(() -> PlayerApp.getInstance().getBus().post(new HeartbeatSentEvent()));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure is only logged; no retry is made here.
                        L.w("Heartbeat failed: " + error.getMessage());
                    }
                });
    }
}
