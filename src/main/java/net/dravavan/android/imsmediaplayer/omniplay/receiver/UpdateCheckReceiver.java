/*
 * Turns INTENT_SEND_PROGRESS broadcasts into CheckApplicationUpdateEvent posts on the app bus,
 * copying download and install progress from the extras; broadcasts with any other action are
 * ignored.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.CheckApplicationUpdateEvent;

public class UpdateCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if ("INTENT_SEND_PROGRESS".equals(intent.getAction())) {
            // Missing extras default to downloading true, installing false, and zero for file
            // size, total and progress.
            CheckApplicationUpdateEvent progressEvent = new CheckApplicationUpdateEvent(
                    intent.getBooleanExtra("EXTRA_KEY_IS_DOWNLOADING", true),
                    intent.getBooleanExtra("EXTRA_KEY_IS_INSTALLING", false),
                    intent.getLongExtra("EXTRA_KEY_FILESIZE", 0),
                    intent.getLongExtra("EXTRA_KEY_TOTAL", 0),
                    intent.getIntExtra("EXTRA_KEY_PROGRESS", 0));
            PlayerApp.getInstance().getBus().post(progressEvent);
        }
    }
}
