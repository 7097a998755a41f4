/*
 * Holds a partial wake lock and counts down to a device reboot. Each start command wakes the
 * device through UIUtils, resets the shared countdown to the default and schedules a periodic
 * task. That task renews the wake lock, passes it to PlayerApp and restarts a one-second timer.
 * The timer decrements the static WAKEUP_TIME, and once the value drops below zero the service
 * stops itself if isWakeupServiceSelfStop was set; otherwise it resets the countdown and reboots
 * the device.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.AppUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class WakeupService extends Service {

    /**
     * Seconds left in the countdown; it is static so other code can read or change it. It starts
     * at twelve hours and is replaced by Constants.DEFAULT_WAKEUP_TIME on every start command.
     */
    public static long WAKEUP_TIME = TimeUnit.HOURS.toSeconds(12);
    /**
     * One-shot flag: if it is set when the countdown expires, the service stops instead of
     * rebooting and the flag is cleared.
     */
    public static boolean isWakeupServiceSelfStop = false;

    private Timer sleepTimer;
    private SleepTimerTask sleepTimerTask;
    private PowerManager.WakeLock mWakeLock;

    public WakeupService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.v(WakeupService.class.getSimpleName() + " created.");
        L.d("Wakeup service started.");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            L.i("WakeupService onStartCommand");
            UIUtils.wakeupDevice(this);

            final PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
            WAKEUP_TIME = Constants.DEFAULT_WAKEUP_TIME;

            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // First runs after 2 seconds, then every WAKEUP_TIME seconds as read at scheduling
            // time, which is the default just assigned. The executor is stored in PlayerApp.
            scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    L.i("WakeupService onStartCommand: calculating waking time");
                    mWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeupService:ims_wake_lock");
                    PlayerApp.getInstance().setPartialWakeLock(mWakeLock);
                    if (mWakeLock != null) {
                        if (!mWakeLock.isHeld()) {
                            mWakeLock.acquire();
                        }
                    }
                    if (!AppUtils.isCalculateWakeUpTimeDone()) {
                        Logging.log("Error in calculating wakeup time, setting default wakeup time", this.getClass().getName());
                    }
                    // The previous timer is cancelled before a new one is made, so only one
                    // countdown ticks at a time, once per second starting after 1 ms.
                    cancelSleepTimer();
                    sleepTimer = new Timer();
                    sleepTimerTask = new SleepTimerTask();
                    sleepTimer.schedule(sleepTimerTask, 1, TimeUnit.SECONDS.toMillis(1));
                }
            }, TimeUnit.SECONDS.toSeconds(2), WAKEUP_TIME, TimeUnit.SECONDS);
            PlayerApp.getInstance().setScheduledExecutorSleepTimerService(scheduledExecutorService);
        } catch (Exception e) {
            L.i("Error in scheduling sleep timer. " + e.getMessage());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("onDestroy");
        // Stops the countdown and clears the executor reference kept in PlayerApp.
        cancelSleepTimer();
        PlayerApp.getInstance().setScheduledExecutorSleepTimerService(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void cancelSleepTimer() {
        if (sleepTimer != null) sleepTimer.cancel();
        if (sleepTimerTask != null) sleepTimerTask.cancel();
    }

    private class SleepTimerTask extends TimerTask {
        @Override
        public void run() {
            // The countdown runs through zero: starting at 3 it logs 3, 2, 1 and 0, and acts on
            // the fifth tick, when the value is -1.
            if (WAKEUP_TIME >= 0) {
                L.v("Remaining: " + WAKEUP_TIME + " seconds  " + ((mWakeLock != null && mWakeLock.isHeld()) ? "Held" : "Release"));
                WAKEUP_TIME--;
            } else {
                cancelSleepTimer();
                if (isWakeupServiceSelfStop) {
                    isWakeupServiceSelfStop = false;
                    PlayerApp.getInstance().setScheduledExecutorSleepTimerService(null);
                    stopSelf();
                } else {
                    WAKEUP_TIME = Constants.DEFAULT_WAKEUP_TIME;
                    PlayerApp.getInstance().rebootDevice(false);
                }
            }
        }
    }

}
