/*
 * Holds login and session values plus details of the last cast media in one shared instance,
 * persisted as a single JSON object in a text file. Each setter updates its field and rewrites the
 * whole file. The session getters call read() first, so they return what the file currently holds.
 * write() saves to a ".2" file, moves the current file to ".1" and promotes ".2"; read() falls
 * back to ".1" and then ".2" when the main file is missing. getCastMediaInfo reads the file only
 * until it has built or been given a CastMediaInfo object.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

/**
 * Local settings stored on local storages.
 */
public class PreferenceDataManager {
    /**
     * Serializes write and read, so a rotation and a parse of the same files never interleave
     * within this instance.
     */
    private final Object lockObject = new Object();

    private static PreferenceDataManager sInstance;
    /**
     * Base name of the main file. During a save, ".1" receives the previous contents and ".2" the
     * newly written ones.
     */
    private String PREFERENCE_FILE = "preference_data_manager.txt";


    /**
     * Info of the last cast media.
     */
    private CastMediaInfo castMediaInfo;
    /**
     * Flat copies of the cast media fields. These, not castMediaInfo itself, are what write()
     * saves and readLocalSettings() fills.
     */
    private int contentGroupID;
    private int channelID;
    private int playBlockID;
    private int mediaID;
    private long mediaProgress;
    private String contentGroupName;
    private String channelName;
    private String playBlockName;
    private String mediaName;

    /**
     * MediaRouterID
     */
    private String castMediaRouteID;

    /**
     * Subscriber ID of the logged-in user
     */
    private int subscriberID;

    /**
     * Access token
     */
    private String accessToken;
    private long tokenIssuedAt;

    /**
     * Player log-in type
     */
    private String playerLoginType;

    /**
     * Logged-in user name
     */
    private String loggedInUserName;


    /**
     * Plain value holder whose name getters turn null into "", so callers of those getters always
     * get a string.
     */
    public static class CastMediaInfo {
        private int contentGroupID;
        private int channelID;
        private int playBlockID;
        private int mediaID;
        private long mediaProgress;
        private String contentGroupName;
        private String channelName;
        private String playBlockName;
        private String mediaName;

        public void setContentGroupID(int contentGroupID) {
            this.contentGroupID = contentGroupID;
        }

        public void setChannelID(int channelID) {
            this.channelID = channelID;
        }

        public void setPlayBlockID(int playBlockID) {
            this.playBlockID = playBlockID;
        }

        public void setMediaID(int mediaID) {
            this.mediaID = mediaID;
        }

        public void setContentGroupName(String contentGroupName) {
            this.contentGroupName = contentGroupName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setPlayBlockName(String playBlockName) {
            this.playBlockName = playBlockName;
        }

        public void setMediaName(String mediaName) {
            this.mediaName = mediaName;
        }

        public void setMediaProgress(long mediaProgress) {
            this.mediaProgress = mediaProgress;
        }

        public int getContentGroupID() {
            return contentGroupID;
        }

        public int getChannelID() {
            return channelID;
        }

        public int getPlayBlockID() {
            return playBlockID;
        }

        public int getMediaID() {
            return mediaID;
        }

        public String getContentGroupName() {
            return contentGroupName == null? "" : contentGroupName;
        }

        public String getChannelName() {
            return channelName == null ? "" : channelName;
        }

        public String getPlayBlockName() {
            return playBlockName == null ? "" : playBlockName;
        }

        public String getMediaName() {
            return mediaName == null ? "" : mediaName;
        }

        public long getMediaProgress() {
            return mediaProgress;
        }
    }


    public static PreferenceDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceDataManager();
            // The first call loads the stored values before returning the instance. If no copy of
            // the file exists, it creates one from the defaults.
            sInstance.read();
        }

        return sInstance;
    }

    /**
     * info must not be null. The object itself is cached, so later edits to it show through
     * getCastMediaInfo but reach the file only at the next write().
     */
    public void setCastMediaInfo(CastMediaInfo info) {
        castMediaInfo = info;

        this.contentGroupID = info.contentGroupID;
        this.channelID = info.channelID;
        this.playBlockID = info.playBlockID;
        this.mediaID = info.mediaID;
        this.mediaProgress = info.mediaProgress;

        this.contentGroupName = info.contentGroupName;
        this.channelName = info.channelName;
        this.playBlockName = info.playBlockName;
        this.mediaName = info.mediaName;

        write();
    }

    public CastMediaInfo  getCastMediaInfo() {
        // Built once: after the first call, or after setCastMediaInfo, the cached object is
        // returned without touching the file.
        if (castMediaInfo == null) {
            // read() refreshes every field from the file, including the session values, before
            // they are copied.
            read();

            castMediaInfo = new CastMediaInfo();
            castMediaInfo.setContentGroupID(this.contentGroupID);
            castMediaInfo.setChannelID(this.channelID);
            castMediaInfo.setPlayBlockID(this.playBlockID);
            castMediaInfo.setMediaID(this.mediaID);
            castMediaInfo.setMediaProgress(this.mediaProgress);

            castMediaInfo.setContentGroupName(this.contentGroupName);
            castMediaInfo.setChannelName(this.channelName);
            castMediaInfo.setPlayBlockName(this.playBlockName);
            castMediaInfo.setMediaName(this.mediaName);
        }
        return castMediaInfo;
    }


    public String getCastMediaRouteID() {
        // Each call parses the whole file, so every get costs file I/O.
        read();
        return castMediaRouteID;
    }

    public void setCastMediaRouteID(String castMediaRouteID) {
        L.i("Debug-T7");

        this.castMediaRouteID = castMediaRouteID;
        write();
    }

    public int getSubscriberID() {
        read();
        return subscriberID;
    }

    public void setSubscriberID(int subscriberID) {
        this.subscriberID = subscriberID;
        write();
    }

    public long getTokenIssuedAt() {
        read();
        return tokenIssuedAt;
    }

    public void setTokenIssuedAt(long tokenIssuedAt) {
        this.tokenIssuedAt = tokenIssuedAt;
        write();
    }

    public String getPlayerLoginType() {
        read();
        return playerLoginType;
    }

    public void setPlayerLoginType(String playerLoginType) {
        this.playerLoginType = playerLoginType;
        write();
    }

    public String getLoggedInUserName() {
        read();
        return loggedInUserName;
    }

    public void setLoggedInUserName(String loggedInUserName) {
        this.loggedInUserName = loggedInUserName;
        write();
    }

    public String getAccessToken() {
        read();
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        write();
    }


    public void write() {
        synchronized (lockObject) {
            try
            {
                // First step: the full object is written to the ".2" file, and the live file is
                // untouched until the renames below.
                File fileTemp = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE + ".2");
                if (!fileTemp.exists()) {
                    fileTemp.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(fileTemp);
                JsonWriter jw = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));
                // One flat object. readLocalSettings dispatches on key names, so the order of keys
                // here does not matter to it.
                jw.beginObject();

                // A null token, user name or login type is written as JSON null, which
                // readLocalSettings skips, so the field keeps its current value. The names and
                // route ID are written as "" instead, so they read back as "" rather than null.
                jw.name("accessToken").value(accessToken);
                jw.name("tokenIssuedAt").value(tokenIssuedAt);
                jw.name("loggedInUserName").value(loggedInUserName);
                jw.name("playerLoginType").value(playerLoginType);
                jw.name("subscriberID").value(subscriberID);
                jw.name("contentGroupID").value(contentGroupID);
                jw.name("channelID").value(channelID);
                jw.name("playBlockID").value(playBlockID);
                jw.name("mediaID").value(mediaID);
                jw.name("contentGroupName").value(contentGroupName == null ? "" : contentGroupName);
                jw.name("channelName").value(channelName == null ? "" : channelName);
                jw.name("playBlockName").value(playBlockName == null ? "" : playBlockName);
                jw.name("mediaName").value(mediaName == null ? "" : mediaName);
                jw.name("mediaProgress").value(mediaProgress);

                jw.name("castMediaRouteID").value(castMediaRouteID == null ? "" : castMediaRouteID);

                jw.endObject();
                // Closing flushes the writer, and it must happen before the renames so the
                // promoted file holds the complete object.
                jw.close();

                // Rotation: the old ".1" is deleted, the current file becomes ".1", and ".2"
                // becomes the main file. If the process stops between the two renames, only ".1"
                // and ".2" exist, and read() then picks ".1", which holds the previous contents.
                File file2 = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE + ".1");
                if (file2.exists()) {
                    FileUtils.deleteFile(file2);
                }

                File file = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE);
                if (file.exists()) {
                    file.renameTo(file2);
                }

                fileTemp.renameTo(file);
            }
            catch (Exception ex)
            {
                L.e("PreferenceDataManager write Error: " + ex.getMessage());
            }
        }
    }

    /**
     * Looks for the main file first, then ".1", then ".2". The first one found is renamed to the
     * main name and then parsed.
     */
    private synchronized void read()  {
        synchronized (lockObject) {
            try
            {
                File file = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE);
                if (!file.exists()) {
                    File file2 = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE + ".1");
                    if (!file2.exists()) {
                        File file3 = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE + ".2");
                        if (!file3.exists()) {
                            // With no copy at all, the in-memory values are written instead, which
                            // creates the file. On a fresh instance that means 0 for the numbers,
                            // null for the token, user name and login type, and "" for the rest.
                            // write() takes lockObject again, which is allowed because Java
                            // monitors are reentrant.
                            write();
                        }
                        else {
                            file3.renameTo(file);
                            // After the rename the fallback copy is the main file, so the next
                            // read() finds it directly.
                            readLocalSettings(file);
                        }
                    }
                    else {
                        file2.renameTo(file);
                        readLocalSettings(file);
                    }

                }
                else {
                    readLocalSettings(file);
                }

            }
            catch (Exception ex)
            {
                L.e("Local Preference read Error: " + ex.getMessage());
            }
        }
    }

    /**
     * Only keys present in the file overwrite fields. A missing key leaves the field's in-memory
     * value as it is.
     */
    private void readLocalSettings(File file) {
        try
        {
            FileInputStream fos = new FileInputStream(file);
            JsonReader jr = new JsonReader(new InputStreamReader(fos, "UTF-8"));
            jr.beginObject();

            while (jr.hasNext()) {
                String name = jr.nextName();
                if (name.equals("accessToken")) {
                    if (jr.peek() == JsonToken.STRING)
                        accessToken = jr.nextString();
                    else
                        jr.skipValue();
                }
                else if (name.equals("tokenIssuedAt")) {
                    // Numeric values are read without a type check. A non-number throws: fields
                    // parsed before that key keep their new values, and later ones stay unchanged.
                    tokenIssuedAt = jr.nextLong();
                }
                else if (name.equals("loggedInUserName")) {
                    if (jr.peek() == JsonToken.STRING)
                        loggedInUserName = jr.nextString();
                    else
                        jr.skipValue();
                }
                else if (name.equals("playerLoginType")) {
                    if (jr.peek() == JsonToken.STRING)
                        playerLoginType = jr.nextString();
                    else
                        jr.skipValue();
                }
                else if (name.equals("subscriberID")) {
                    // nextInt throws for a value that does not fit an int, which ends the parse at
                    // this key.
                    subscriberID = jr.nextInt();
                }
                else if (name.equals("contentGroupID")) {
                    contentGroupID = jr.nextInt();
                }
                else if (name.equals("channelID")) {
                    channelID = jr.nextInt();
                }
                else if (name.equals("playBlockID")) {
                    playBlockID = jr.nextInt();
                }
                else if (name.equals("mediaID")) {
                    mediaID = jr.nextInt();
                }
                else if (name.equals("contentGroupName")) {
                    if (jr.peek() == JsonToken.STRING)
                        contentGroupName = jr.nextString();
                }
                else if (name.equals("channelName")) {
                    if (jr.peek() == JsonToken.STRING)
                        channelName = jr.nextString();
                }
                else if (name.equals("playBlockName")) {
                    if (jr.peek() == JsonToken.STRING)
                        playBlockName = jr.nextString();
                }
                else if (name.equals("mediaName")) {
                    if (jr.peek() == JsonToken.STRING)
                        mediaName = jr.nextString();
                }
                else if (name.equals("mediaProgress")) {
                    // mediaProgress and tokenIssuedAt are read as longs, matching how write()
                    // stores them.
                    mediaProgress = jr.nextLong();
                }
                else if (name.equals("castMediaRouteID")) {
                    if (jr.peek() == JsonToken.STRING)
                        castMediaRouteID = jr.nextString() ;
                }
                else {
                    // Unknown keys are skipped, so a file with extra keys still parses.
                    jr.skipValue();
                }
            }
            jr.endObject();
            jr.close();
        }
        catch (Exception ex)
        {
            L.e("Local Perference read Error: " + ex.getMessage());
        }
    }
}
