/*
 * On a screen-off broadcast, acquires a new partial wake lock so the CPU keeps running while the
 * screen is off; other broadcasts are only logged.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Class to detect any change in screen state
 */
public class ScreenStateChangeReceiver extends BroadcastReceiver {
    private boolean isScreenOn;
    private PowerManager.WakeLock mWakeLock = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("onReceive: " + intent.getAction());

        // Calling equals on the constant keeps a null action from throwing.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
            mWakeLock.acquire();
        }
    }
}
