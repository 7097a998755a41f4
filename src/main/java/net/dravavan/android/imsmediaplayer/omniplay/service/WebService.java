/*
 * Runs an embedded DBServer HTTP server on port 8080 for as long as the service lives. The server
 * starts in onCreate, and PlayerApp's running flag is set only if that start succeeds. Each start
 * command only logs whether the server is alive, and onDestroy stops it and clears the flag.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.network.http.DBServer;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class WebService extends Service {
    public static final long WEBSERVICE_DELAY = TimeUnit.MINUTES.toMillis(5);
    private DBServer mServer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.v(WebService.class.getSimpleName() + " created.");
        mServer = new DBServer(this, 8080);
        try {
            mServer.start();
            PlayerApp.getInstance().setIsWebServiceRunning(true);
        } catch (IOException e) {
            L.e("Error starting web server", e);
        }
        L.d("Web server started.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command serves as a liveness probe: it logs ALIVE or DEAD but never restarts a
        // dead server.
        L.v(WebService.class.getSimpleName() + " heartbeat check! " + ((mServer != null && mServer.isAlive()) ? "ALIVE" : "DEAD"));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("onDestroy");
        if (mServer != null) {
            mServer.stop();
            L.d("Web server stopped.");
        }
        PlayerApp.getInstance().setIsWebServiceRunning(false);
    }
}
