/*
 * Keeps a small set of playback status values (process ID, last played index and several
 * timestamps) in one singleton and mirrors them to statusplay.txt in the media storage directory
 * as a flat JSON object. Each setter changes memory and calls write(), and each getter calls
 * read() first. Disk access is throttled to once per 30 seconds in each direction: a set inside
 * that window only marks the object dirty. While it is dirty, read() tries to flush instead of
 * loading, so unsaved values are not replaced by older file contents.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

import org.joda.time.DateTime;

public class PlayStatusInfo {
    private int processId;
    /**
     * -1 holds until a set or a file read supplies an index.
     */
    private int lastPlayedIndex = -1;
    private long lastHeartbeatTime;
    private long lastCommandCheckTime;
    private long freeSpaceAvailable;
    private long lastPlayedProgressTime;
    private long lastDownloadProgressTime;

    private final Object lockObject = new Object();

    /**
     * Times of the last successful load and save. Both start at 0, so the first read and the first
     * write each go to disk at once.
     */
    private long lastRead;
    private long lastWritten;
    /**
     * Set when the throttle skips a write and cleared only by a successful write; volatile so that
     * read() on another thread sees the change.
     */
    private volatile boolean dirty;

    private static PlayStatusInfo sInstance;

    /**
     * Every getter first calls read(). While a set is still unwritten, read() writes it instead of
     * loading the file; otherwise a read that goes through overwrites the in-memory values.
     */
    public long getLastHeartbeatTime() {
        read();
        return lastHeartbeatTime;
    }

    public void setLastHeartbeatTime(long lastHeartbeatTime) {
        this.lastHeartbeatTime = lastHeartbeatTime;
        write();
    }

    public int getProcessId() {
        read();
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
        write();
    }

    public int getLastPlayedIndex() {
        read();
        return lastPlayedIndex;
    }

    public void setLastPlayedIndex(int lastPlayedIndex) {
        this.lastPlayedIndex = lastPlayedIndex;
        write();
    }

    public long getLastCommandCheckTime() {
        read();
        return lastCommandCheckTime;
    }

    public void setLastCommandCheckTime(long lastCommandCheckTime) {
        this.lastCommandCheckTime = lastCommandCheckTime;
        write();
    }

    public long getLastPlayedProgressTime() {
        read();
        return lastPlayedProgressTime;
    }

    public void setLastPlayedProgressTime(long lastPlayedProgressTime) {
        this.lastPlayedProgressTime = lastPlayedProgressTime;
        write();
    }

    public long getLastDownloadProgressTime() {
        read();
        return lastDownloadProgressTime;
    }

    public void setLastDownloadProgressTime(long lastDownloadProgressTime) {
        this.lastDownloadProgressTime = lastDownloadProgressTime;
        write();
    }

    private boolean tenSecondsElapsedReading() {
        // True when more than 30000 ms have passed since lastRead. With lastRead at 1000, now at
        // 31000 gives false and 31001 gives true.
        return DateTime.now().getMillis() - lastRead > TimeUnit.SECONDS.toMillis(30);
    }

    private boolean tenSecondsElapsedWriting() {
        // Same 30-second test against lastWritten, used to throttle saves.
        return DateTime.now().getMillis() - lastWritten > TimeUnit.SECONDS.toMillis(30);
    }
    private void write() {
        // Inside the window the value stays only in memory and reaches disk on a later set or get
        // after the window ends. For example, saved at t and set again at t+5 s: dirty; a get at
        // t+12 s still skips the save; a get at t+31 s writes.
        if (!tenSecondsElapsedWriting()) {
            dirty = true;
            return;
        }
        synchronized (lockObject) {
            try {
                File internalConfigFile = new File(FileUtils.getMediaStorageDirectory(), "statusplay.txt");
                if (!internalConfigFile.exists()) {
                    internalConfigFile.createNewFile();
                }
                // Opened without append, so each save replaces the file with all six persisted
                // values.
                FileOutputStream fos = new FileOutputStream(internalConfigFile);
                JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));

                writer.beginObject();
                writer.name("processId");
                writer.value(processId);
                writer.name("lastPlayedIndex");
                writer.value(lastPlayedIndex);
                writer.name("lastPlayedProgressTime");
                writer.value(lastPlayedProgressTime);
                writer.name("lastDownloadProgressTime");
                writer.value(lastDownloadProgressTime);
                writer.name("lastCommandCheckTime");
                writer.value(lastCommandCheckTime);
                writer.name("lastHeartbeatTime");
                writer.value(lastHeartbeatTime);
                writer.endObject();
                writer.close();
                // Updated only after a full write, so after an exception dirty stays true and the
                // next getter retries.
                lastWritten = DateTime.now().getMillis();
                dirty = false;
            } catch (Exception e) {
                L.e("PlayStatusInfo write Error: " + e.getMessage());
            }
        }
    }

    private synchronized void read() {
        // A pending save wins over loading. write() may still be inside its window and leave dirty
        // set; either way the getter returns the in-memory value.
        if (dirty) {
            write();
            return;
        }
        if (!tenSecondsElapsedReading()) {
            return;
        }
        synchronized (lockObject) {
            try {
                File internalConfigFile = new File(FileUtils.getMediaStorageDirectory(), "statusplay.txt");
                // When the file is missing, lastRead is not advanced, so the next getter checks
                // for it again.
                if (internalConfigFile.exists()) {
                    FileInputStream fis = new FileInputStream(internalConfigFile);
                    JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        // Keys found replace the in-memory values, and absent keys leave them
                        // unchanged. Unknown keys are skipped, so extra fields in the file do not
                        // stop the parse.
                        if (name.equals("processId")) {
                            processId = reader.nextInt();
                        } else if (name.equals("lastPlayedIndex")) {
                            lastPlayedIndex = reader.nextInt();
                        } else if (name.equals("lastPlayedProgressTime")) {
                            lastPlayedProgressTime = reader.nextLong();
                        } else if (name.equals("lastDownloadProgressTime")) {
                            lastDownloadProgressTime = reader.nextLong();
                        } else if (name.equals("lastCommandCheckTime")) {
                            lastCommandCheckTime = reader.nextLong();
                        } else if (name.equals("lastHeartbeatTime")) {
                            lastHeartbeatTime = reader.nextLong();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    reader.close();
                    lastRead = DateTime.now().getMillis();
                }
            } catch (Exception e) {
                L.e("PlayStatusInfo read Error: " + e.getMessage());
            }
        }
    }

    private PlayStatusInfo() {
        // The four timestamps start at the construction time, so before any set or file read their
        // getters return that time rather than 0.
        long now = DateTime.now().getMillis();
        lastHeartbeatTime = now;
        lastCommandCheckTime = now;
        lastDownloadProgressTime = now;
        lastPlayedProgressTime = now;
        freeSpaceAvailable = 8589934592L; // 8 * 1024 * 1024 * 1024;
    }

    public static PlayStatusInfo getInstance() {
        if (sInstance == null) {
            sInstance = new PlayStatusInfo();
        }
        return sInstance;
    }
}
