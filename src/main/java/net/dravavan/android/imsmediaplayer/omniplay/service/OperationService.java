/*
 * Logs a verbose line for each start request and returns START_NOT_STICKY, so the system does not
 * recreate the service after killing it; onBind returns null, so nothing can bind to it.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Nothing in the player starts this service; MediaPlanUpdateService only re-sends it an intent
 * when it is already running (app stage change). It is a plain started service with no work of
 * its own.
 */
public class OperationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.v(OperationService.class.getSimpleName() + " started");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
