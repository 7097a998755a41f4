/*
 * Logs each time broadcast and forwards it as a TimeChangedEvent on the app bus without inspecting
 * its action or extras.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.TimeChangedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("onReceive: " + intent.getAction());
        PlayerApp.getInstance().getBus().post(new TimeChangedEvent());
    }
}
