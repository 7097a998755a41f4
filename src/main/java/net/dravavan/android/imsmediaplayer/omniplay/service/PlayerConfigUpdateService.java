/*
 * Runs on the IntentService worker thread, one queued intent at a time. It reads the machine name
 * extra, asks PlayerConfigGet.fetchAndStore for that machine's config, logs whether one came back,
 * and hands a PlayerConfigUpdateEvent to the application bus on the main looper. The service keeps
 * no state between intents.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayerConfigUpdateEvent;
import net.dravavan.android.imsmediaplayer.omniplay.utils.PlayerConfigGet;

/**
 * Polled by SplashActivity's repeating alarm while the named player has no config: fetches the
 * config for the machine name in {@link #EXTRA_KEY_MACHINE_NAME}, stores it as Splash does and
 * posts {@link PlayerConfigUpdateEvent} (available or not) on the main thread. Splash cancels the
 * alarm once a config is available.
 */
public class PlayerConfigUpdateService extends IntentService {

    public static final String EXTRA_KEY_MACHINE_NAME = "EXTRA_KEY_MACHINE_NAME";
    /**
     * One minute, 60000 ms, for spacing the repeated requests.
     */
    public static final long REPEAT_DELAY = TimeUnit.MINUTES.toMillis(1);

    public PlayerConfigUpdateService() {
        super(PlayerConfigUpdateService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without the extra, gives a null machine name, which goes on to
        // fetchAndStore and into the event unchanged.
        final String machineName = intent == null ? null : intent.getStringExtra(EXTRA_KEY_MACHINE_NAME);
        PlayerConfig config = PlayerConfigGet.fetchAndStore(machineName);
        final boolean available = config != null;
        L.v("Player config for " + machineName + (available ? " found" : " not found"));
        // onHandleIntent runs off the main thread, so the bus post is handed to the main looper;
        // machineName and available are final locals captured by the lambda.
        new Handler(Looper.getMainLooper()).post(() ->
                PlayerApp.getInstance().getBus().post(new PlayerConfigUpdateEvent(available, machineName)));
    }
}
