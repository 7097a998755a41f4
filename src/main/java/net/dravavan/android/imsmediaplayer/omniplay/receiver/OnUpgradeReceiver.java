/*
 * After this app's own package is replaced by an update, wakes the device, resets the stored count
 * of failed update attempts to zero and relaunches the app from SplashActivity.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.ui.activity.SplashActivity;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.v("onReceive: " + intent);

        // On application upgrade, restart with the new updated player
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            UIUtils.wakeupDevice(PlayerApp.getInstance());
            L.v("App is uddated, resetting the app update count for the next version available ");
            L.v("3 resetting AppUpdateFailedAttemptCount");
            PreferencesManager.getInstance().setAppUpdateFailedAttemptCount(0);

            Intent intentActivity = new Intent(context, SplashActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an activity.
            intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intentActivity);
        }
    }

}
