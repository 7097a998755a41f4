/*
 * Device-admin receiver whose own callbacks only log; holding the admin grant is what allows the
 * screen to be locked.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Device-admin component that lets the player turn the screen off ({@code DevicePolicyManager.lockNow})
 * outside service hours. PlayerActivity asks for it, UIUtils removes it.
 */
public class TurnOffReceiver extends DeviceAdminReceiver {

    /**
     * Called by the system when the user grants or withdraws the admin rights.
     */
    @Override
    public void onEnabled(Context context, Intent intent) {
        L.i("Device admin enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        L.i("Device admin disabled");
    }
}
