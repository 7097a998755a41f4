package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.List;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.PlayerActivity;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;

/**
 * Class to provide the support of auto start after the reboot/device power on
 */
public class BootReceiver extends BroadcastReceiver {

    /**
     * Launches and wakes only when no task has PlayerActivity on top. A boot broadcast while the
     * player is showing does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Start SplashActivity if PlayerActivity is not running.

        if (!isPlayerActivityRunning(context)) {
            Intent intentActivity = new Intent(context, SplashActivity.class);
            // NEW_TASK is required because a receiver context has no activity task to start into.
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intentActivity);
            unlockDevice(context);
        }
    }

    /**
     * check if the player activity is on top of a running task
     *
     * @param context context of calling activity or application
     * @return true if the player activity is running otherwise false
     */
    private boolean isPlayerActivityRunning(Context context) {
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for as many tasks as the system returns. Only the top activity of each task is
        // compared.
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo aTaskList : taskList) {
            // A task may have no top activity. The match is a case-insensitive comparison with the
            // fully qualified class name.
            if (aTaskList.topActivity != null && aTaskList.topActivity.getClassName() != null
                    && aTaskList.topActivity.getClassName().equalsIgnoreCase(PlayerActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * unlock device
     */
    private void unlockDevice(Context context) {
        // Clears the out-of-service and locked flags in PlayerApp before the keyguard and screen
        // are touched.
        PlayerApp.getInstance().setIsOutOfServeiceFragmentAttached(false);
        PlayerApp.getInstance().setDeviceLocked(false);

        // Unlock the keyguard to wake-up screen.
        KeyguardManager.KeyguardLock keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock("ImsKeyguardLock");
        // The keyguard stays disabled after this returns, since nothing here calls
        // reenableKeyguard.
        keyguardLock.disableKeyguard();

        // wake up the screen
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "BootReceiver:ImsWakeLock");
        // Same acquire-then-release pattern: the screen turns on at acquire and stays on briefly
        // after release.
        wakeLock.acquire();
        wakeLock.release();
    }

}
