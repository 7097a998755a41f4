/*
 * Keeps one shared in-memory list of PlayedEpisodeInfo records and persists it under a fixed file
 * name through ReadFileAsyn and WriteFileAsyn tasks. getInstance creates the instance and starts a
 * background read, and the result lands in the list through the readObject callback. Until that
 * callback runs, getPlayedEpisodeInfos may find no list; if the file exists, it then does its own
 * blocking read. setPlayedEpisodeInfos replaces the list and starts a write, and the blocking read
 * and the write start are serialized on lockObject.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

/**
 * Stores the media playing status on to file.
 */
public class PlayedEpisodeInfoFile implements ReadFileAsyn.OnReadFileAsyncListener {

    private final static String FILE_NAME = "played_media_infos";

    private final Object lockObject = new Object();
    private static PlayedEpisodeInfoFile sInstance;
    private List<PlayedEpisodeInfos.PlayedEpisodeInfo> playedEpisodeInfos;

    private void writePlayedEpisodeInfos() {
        synchronized (lockObject) {
            try {
                // The write task is only started, not awaited, so this method returns before the
                // file is written.
                new WriteFileAsyn(FILE_NAME, playedEpisodeInfos).execute();
            } catch (Exception e) {
                L.e("Media played status write Error: " + e.getMessage());
            }
        }
    }

    private List<PlayedEpisodeInfos.PlayedEpisodeInfo> readPlayedEpisodeInfoList() {
        synchronized (lockObject) {
            try {
                ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
                @SuppressWarnings("unchecked")
                List<PlayedEpisodeInfos.PlayedEpisodeInfo> retlayedEpisodeInfos = (List<PlayedEpisodeInfos.PlayedEpisodeInfo>)readFileAsyn.execute().get();
                // A null result still replaces the field, so a failed read drops any list held
                // before it. An exception leaves the field unchanged.
                playedEpisodeInfos = retlayedEpisodeInfos;
                if (playedEpisodeInfos == null) {
                    L.e("Media played status read Error");
                }
            } catch (Exception e) {
                L.e("Media played status read Error: " + e.getMessage());
            }

            return playedEpisodeInfos;
        }
    }

    public List<PlayedEpisodeInfos.PlayedEpisodeInfo> getPlayedEpisodeInfos() {
        // Only an absent list leads to disk access, and a missing file returns null without any
        // read.
        if (playedEpisodeInfos == null) {
            File file = new File(FileUtils.getInternalConfigurationDirectory(), FILE_NAME);
            if (!file.exists()) {
                return null;
            }
            playedEpisodeInfos = readPlayedEpisodeInfoList();
        }
        return playedEpisodeInfos;
    }

    public void setPlayedEpisodeInfos(List<PlayedEpisodeInfos.PlayedEpisodeInfo> playedEpisodeInfos) {
        this.playedEpisodeInfos = playedEpisodeInfos;
        writePlayedEpisodeInfos();
    }

    public static synchronized PlayedEpisodeInfoFile getInstance() {
        if (sInstance == null) {
            sInstance = new PlayedEpisodeInfoFile();
            // This returns before the read finishes, so the list can still be null right after the
            // first call.
            readLocalObject();  // Read instance from local file
        }
        return sInstance;
    }

    private static void readLocalObject() {
        ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
        // sInstance must already be assigned here because it is registered as the listener.
        readFileAsyn.setOnReadFileAsyncListener(sInstance);
        readFileAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void readObject(Object object) {
        // Replaces the held list with whatever the read produced, including a list set through
        // setPlayedEpisodeInfos before this callback arrived.
        playedEpisodeInfos = (List<PlayedEpisodeInfos.PlayedEpisodeInfo>)object;
    }
}
