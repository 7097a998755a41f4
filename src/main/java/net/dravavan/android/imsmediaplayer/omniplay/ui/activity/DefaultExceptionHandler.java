/*
 * Handles any uncaught exception by printing and logging it, recording this process's id in the
 * shared play status, and asking the app to restart the player.
 */
package net.dravavan.android.imsmediaplayer.omniplay.ui.activity;

import net.dravavan.android.imsmediaplayer.common.model.PlayStatusInfo;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUEH;

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        exception.printStackTrace();
        L.e("uncaughtException: " + exception.toString());

        PlayStatusInfo.getInstance().setProcessId(android.os.Process.myPid());

        PlayerApp.getInstance().restartPlayer(false);
    }

}
