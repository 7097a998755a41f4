/*
 * Keeps the list of MediaFileStatus entries in memory and backs it with
 * media_played_status_backup.ser through the ReadFileAsyn and WriteFileAsyn helpers. getInstance
 * creates the singleton and starts a background read that fills the list through the readObject
 * callback. getMediaPlayedStatusList returns the list while it is non-null; otherwise, if the file
 * exists, it blocks on a fresh read. setMediaPlayedStatusList replaces the list and hands it to a
 * write task.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaFileStatus;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

public class MediaPlayedStatusBackFile implements ReadFileAsyn.OnReadFileAsyncListener {

    private final Object lockObject = new Object();

    private List<MediaFileStatus> mediaFileStatuses;

    private static final String FILE_NAME = "media_played_status_backup.ser";

    private static MediaPlayedStatusBackFile sInstance;

    private void writeMediaPlayedStatusList() {
        synchronized (lockObject) {
            try {
                WriteFileAsyn writeFileAsyn = new WriteFileAsyn(FILE_NAME, mediaFileStatuses);
                writeFileAsyn.execute();
            } catch (Exception e) {
                L.e("Media played status write Error: " + e.getMessage());
            }
        }
    }

    private List<MediaFileStatus> readMediaPlayedStatusList() {
        synchronized (lockObject) {
            try {
                ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
                // Generic erasure means the cast checks only that the object is a List, not its
                // element types, and get() blocks until the task ends. A null result is stored and
                // logged.
                mediaFileStatuses = (List<MediaFileStatus>) readFileAsyn.execute().get();
                if (mediaFileStatuses == null) {
                    L.e("Media played status empty");
                }
                return mediaFileStatuses;
            } catch (Exception e) {
                L.e("Media played status read Error: " + e.getMessage());
            }
        }
        // Reached after an exception; it returns the list as it was before this read.
        return mediaFileStatuses;
    }

    public List<MediaFileStatus> getMediaPlayedStatusList() {
        if (mediaFileStatuses == null) {
            File internalConfigFile = new File(FileUtils.getInternalConfigurationDirectory(),
                    FILE_NAME);
            if (!internalConfigFile.exists()) {
                return null;
            }
            return readMediaPlayedStatusList();
        } else {
            return mediaFileStatuses;
        }
    }

    public void setMediaPlayedStatusList(List<MediaFileStatus> mediaFileStatuses) {
        // While this reference is non-null, later getters return it directly and never read the
        // file again.
        this.mediaFileStatuses = mediaFileStatuses;
        writeMediaPlayedStatusList();
    }

    public synchronized static MediaPlayedStatusBackFile getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayedStatusBackFile();
            readLocalObject();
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
        // Overwrites the list whenever the startup read completes, even if a set happened before
        // it.
        mediaFileStatuses = (List<MediaFileStatus>) object;
    }
}
