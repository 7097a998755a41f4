/*
 * Keeps the shared list of PlayerLog entries and persists it under a fixed file name. getInstance
 * starts a background read that is delivered through readObject, and getPlayerLogList falls back
 * to a blocking read. Every change goes through setPlayerLogList. It drops the oldest entries when
 * the file on disk is over the size limit, then starts an asynchronous write of the list. Range
 * clearing edits the held list in place under lockObject before writing it.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerLog;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

/**
 * Player log file saved on a local storage.
 */
public class PlayerLogsFile implements ReadFileAsyn.OnReadFileAsyncListener {

    private final static String FILE_NAME = "player_log.ser";
    /**
     * 1 MiB (1,048,576 bytes), compared with the length of the file as last written rather than
     * the list about to be written. Trimming therefore takes effect one write after the file grows
     * past it.
     */
    private final static long MAX_FILE_SIZE = 1024 * 1024;
    private final static int MAX_LOG_SIZE_TO_REMOVE = 100;

    private final Object lockObject = new Object();
    private static PlayerLogsFile sInstance;
    private List<PlayerLog> playerLogs;

    private void writePlayerLogList() {
        synchronized (lockObject) {
            try {
                // Trimming runs first so that the shortened list is the one written.
                removeOldestLogsIfFileSizeExceedsLimit();
                new WriteFileAsyn(FILE_NAME, playerLogs).execute();

            } catch (Exception e) {
                L.e("playerLogss write Error: " + e.getMessage());
            }
        }
    }

    private List<PlayerLog> readPlayerLogList() {
        synchronized (lockObject) {
            try {
                ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
                @SuppressWarnings("unchecked")
                List<PlayerLog> resultPlayerlogs = (List<PlayerLog>)readFileAsyn.execute().get();
                playerLogs = resultPlayerlogs;
                if (playerLogs == null) {
                    L.e("PlayerLog read Error");
                }
            } catch (Exception e) {
                L.e("PlayerLog read Error: " + e.getMessage());
            }

            return playerLogs;
        }
    }

    private void removeOldestLogsIfFileSizeExceedsLimit() {
        try {
            synchronized (lockObject) {
                File file = new File(FileUtils.getInternalConfigurationDirectory(), FILE_NAME);
                long length = file.length();

                L.i("playerLogsFile length " + length);

                // Over the limit, the list held in memory is trimmed; it is loaded from the file
                // only when no list is held.
                if (file.exists() && length > MAX_FILE_SIZE) {
                    if (playerLogs == null) {
                        // readPlayerLogList takes lockObject again. Java monitors are reentrant,
                        // so this nested acquisition does not deadlock.
                        playerLogs = readPlayerLogList();
                    }
                    if(playerLogs != null && playerLogs.size() > MAX_LOG_SIZE_TO_REMOVE)
                    {
                        // Example: with 350 entries and the file over the limit, indices 0 to 99
                        // are removed and 250 entries are written. A list of 100 or fewer is left
                        // whole, even when the file is too large.
                        playerLogs.subList(0, MAX_LOG_SIZE_TO_REMOVE).clear();
                    }
                }
            }
        } catch (Exception e) {
            L.i("Error in getting fileSize of playerLogsFile:" + e.getMessage());
        }
    }

    public List<PlayerLog> getPlayerLogList(boolean forceRead) {
        // forceRead rereads the file even when a list is held. A missing file returns null and
        // leaves the held list as it is.
        if (playerLogs == null || forceRead) {
            File file = new File(FileUtils.getInternalConfigurationDirectory(), FILE_NAME);
            if (!file.exists()) {
                return null;
            } else {
                return readPlayerLogList();
            }
        } else {
            return playerLogs;
        }
    }

    public List<PlayerLog> getPlayerLogList() {
        return getPlayerLogList(false);
    }

    public void setPlayerLogList(List<PlayerLog> playerLogs) {
        this.playerLogs = playerLogs;
        writePlayerLogList();
    }

    public void clearPlayerLogFromLocal() {
        // An empty list rather than null, so the file is rewritten holding no entries.
        List<PlayerLog> playerLogs = new ArrayList<PlayerLog>();
        setPlayerLogList(playerLogs);
    }

    public void clearPlayerLogFromLocal(int startIndex, int endIndex) {
        synchronized (lockObject) {
            // endIndex is exclusive and must be below the size. With 10 entries, (0, 9) removes 9
            // and leaves 1, while (0, 10) removes nothing. startIndex must lie between 0 and
            // endIndex, or subList throws.
            if (playerLogs != null && playerLogs.size() > endIndex) {
                L.i("player log size before:: " + playerLogs.size());
                playerLogs.subList(startIndex, endIndex).clear();
                L.i("player log size after:: " + playerLogs.size());
            }
        }
        // The list is written whether or not anything was removed.
        setPlayerLogList(playerLogs);
    }

    public static synchronized PlayerLogsFile getInstance() {
        if (sInstance == null) {
            sInstance = new PlayerLogsFile();
            readLocalObject();  // Read instance from local file
        }
        return sInstance;
    }

    private static void readLocalObject() {
        ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
        readFileAsyn.setOnReadFileAsyncListener(sInstance);
        readFileAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void readObject(Object object) {
        playerLogs = (List<PlayerLog>)object;
    }
}
