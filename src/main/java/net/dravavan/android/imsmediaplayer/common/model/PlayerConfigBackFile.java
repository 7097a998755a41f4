/*
 * Holds one shared backup PlayerConfig and persists it under a fixed file name. getInstance
 * creates the instance and starts a background read, which delivers the stored config through
 * readObject. getPlayerConfig returns the held config or reads the file synchronously.
 * setPlayerConfig stores a config and starts an asynchronous write.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

/**
 * Backup of the player configuration saved on local storage.
 */
public class PlayerConfigBackFile implements ReadFileAsyn.OnReadFileAsyncListener {

    private static final String FILE_NAME = "player_config_backup.ser";

    private final Object lockObject = new Object();
    private static PlayerConfigBackFile sInstance;
    private PlayerConfig playerConfig;

    public static PlayerConfigBackFile getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerConfigBackFile();
            readLocalObject();
        }
        return sInstance;
    }

    private static void readLocalObject() {
        ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
        readFileAsyn.setOnReadFileAsyncListener(sInstance);
        readFileAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void writePlayerConfig() {
        synchronized (lockObject) {
            try {
                new WriteFileAsyn(FILE_NAME, playerConfig).execute();
            } catch (Exception e) {
                L.e("Player Config write Error: " + e.getMessage());
            }
        }
    }

    private PlayerConfig readPlayerConfig() {
        synchronized (lockObject) {
            try {
                ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
                // Blocks until the read task finishes. A null result clears the held config, while
                // an exception leaves it unchanged.
                playerConfig = (PlayerConfig)readFileAsyn.execute().get();
                if (playerConfig == null) {
                    L.e("Player Config read Error");
                }
            } catch (Exception e) {
                L.e("Player Config read Error: " + e.getMessage());
            }

            return playerConfig;
        }
    }

    public PlayerConfig getPlayerConfig() {
        return getPlayerConfig(false);
    }

    public PlayerConfig getPlayerConfig(boolean forceRead) {
        // With forceRead the file is reread even when a config is held. If the file is gone, the
        // call returns null but keeps the held config, so a later getPlayerConfig() still returns
        // it.
        if (playerConfig == null || forceRead) {
            File file = new File(FileUtils.getInternalConfigurationDirectory(), FILE_NAME);
            if (!file.exists()) {
                return null;
            } else {
                return readPlayerConfig();
            }
        } else {
            return playerConfig;
        }
    }

    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.playerConfig = playerConfig;
        // A null config is held in memory but not written. The file keeps the last saved config,
        // so the next getPlayerConfig() reads it back from disk.
        if (playerConfig != null)
            writePlayerConfig();
    }

    @Override
    public void readObject(Object object) {
        // Overwrites the held config, including one set through setPlayerConfig before this
        // callback arrived.
        playerConfig = (PlayerConfig)object;
    }
}
