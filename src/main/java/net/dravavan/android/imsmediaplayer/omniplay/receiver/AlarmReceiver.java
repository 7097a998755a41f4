/*
 * Reacts to an alarm broadcast by waking the screen and, four seconds later, trying to reboot the
 * device through su. A player restart is queued as the first step of that attempt, fifteen seconds
 * out, so it runs about nineteen seconds after the broadcast unless the device has rebooted by
 * then. Devices without root only get the wake-up and the restart.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

/**
 * Class that handles reboot request
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Bound to the looper of the thread that builds the receiver; both delayed tasks run there, so
     * the waitFor calls below block that thread until su exits.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Acquiring and then at once releasing this lock only switches the screen on:
        // ACQUIRE_CAUSES_WAKEUP turns it on and ON_AFTER_RELEASE keeps it lit briefly after
        // release.
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "AlarmReceiver:ImsWakeLock");
        wakeLock.acquire();
        wakeLock.release();

        mHandler.postDelayed(() -> {
            try {
                // restart the player after 15 seconds in case the device does not reboot
                mHandler.postDelayed(() -> PlayerApp.getInstance().restartPlayer(false),
                        TimeUnit.SECONDS.toMillis(15));

                // check for root permission and warn if not rooted
                if (!SystemUtils.isRooted()) {
                    L.w("No root access, can't reboot device.");
                    // Returning here leaves the fifteen-second restart queued, so unrooted devices
                    // still restart the player.
                    return;
                }

                // reboot ELC_DS10, ELC_DS13 devices through an su shell
                if (PlayerApp.getInstance().isAppRunInELCDS10() || PlayerApp.getInstance().isAppRunInELCDS13()) {
                    Process proc = Runtime.getRuntime().exec("su");
                    OutputStream outputStream = proc.getOutputStream();
                    String str = "reboot \n";
                    outputStream.write(str.getBytes());
                    outputStream.flush();
                    outputStream.close();
                    proc.waitFor();

                } else {
                    // non elc_ds10, elc_ds13 devices normal root reboot
                    Process proc = Runtime.getRuntime()
                            .exec(new String[]{"su", "-c", "reboot"});
                    proc.waitFor();
                }
            } catch (Exception exception) {
                // The restart was queued before anything here can throw, so it still runs after a
                // failed reboot.
                L.w("Could not reboot", exception);
            }
        }, 4000);
    }

}
