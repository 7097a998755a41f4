/*
 * Keeps the media player's local settings as one in-memory object mirrored to a JSON file in the
 * internal configuration directory. Every setter stores its value and then rewrites the whole
 * file. Most getters reload the file only while their field still holds its unset value (false,
 * zero or less, or null), so a value once set is served from memory. Writes go to a temporary file
 * that is rotated into place, with the previous file kept as a backup, and reads fall back from
 * the main file to the backup and then to the temporary file. When none of the three exists, part
 * of the state is migrated from PreferencesManager and written out, and a few getters fill empty
 * values from PlayerConfigurationalData or PlayerConfigBackFile.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

import org.joda.time.DateTime;

/**
 * One shared instance is obtained through getInstance. Its fields hold the last values that were
 * either loaded from the file or set by a caller, and all file input and output for them runs
 * while holding lockObject.
 */
public class LocalPreference {
    /**
     * Created and filled from the file on the first getInstance call, then reused for the life of
     * the process.
     */
    private static LocalPreference sInstance = null;
    /**
     * Held by both writeLocalSettings and read, so a rotation of the three files never interleaves
     * with a load from them.
     */
    private final Object lockObject = new Object();
    /**
     * Base name of the main file. The backup uses the same name with ".1" appended, and the
     * temporary file uses ".2".
     */
    private String PREFERENCE_FILE = "local_preference.txt";

    /**
     * Written to the file as "" instead of null. While it is empty, getMachineName falls back to
     * other configuration sources.
     */
    private String machineName;
    private long groupId;
    private long groupMemberId;
    private long lastCheck;
    private boolean isFirstRun;
    private long tidalLoggedDatetime;
    private long startTime;
    private long bootTime;
    private int lastPlayedIndex;

    private boolean isReportVersion;
    private boolean isReportChannel;
    private boolean isReportAfterRestart;
    private boolean isReportAfterReboot;
    private boolean isAlertMode;
    private long lastHeartbeatTime;
    private long lastValidDatetime;
    /**
     * Stored as a double in both the file and PreferencesManager. A value of zero or less makes
     * getAuthToken reload the file on every call.
     */
    private double authToken;
    private String machineVersion;
    private int lastChannelPlayedId;

    private boolean isRGImplemented;
    private boolean isDisableScreenSaver;

    private boolean isAutoStart;
    /**
     * A timeout of zero or less counts as unset, so getTimeout reads the file each time it sees
     * one.
     */
    private int timeout;
    private boolean isLocalSave;

    private boolean isReport;
    /**
     * A level of 0 is treated as unset by getAudioLevel, so even a deliberate 0 is re-read from
     * the file on each call.
     */
    private int audioLevel;
    private boolean audioMuteState;
    private boolean is24_7;
    /**
     * Defaults to "1" whenever it is empty, in the getter, in the setter and when written to the
     * file.
     */
    private String audioDevice;

    private boolean isLocalServer;
    /**
     * Holds the URL with Constants.HTTP_PREFIX already prepended by setServerUrl. An empty value
     * makes getServerUrl fall back to PlayerConfigurationalData.
     */
    private String serverUrl;

    private boolean isLocalPlay;
    /**
     * Null is normalized to "" by the setter, and an empty value is returned as "".
     */
    private String localPlayblock;

    private String virtualDir;

    private String restartCommand;
    private String rebootCommand;

    private String screenshotCommand;
    private String betaCommand;
    private String productionCommand;
    private String liveOverrideCommand;
    private String channelChangeCommand;

    private boolean isBeta;
    private boolean isActual24_7;
    private boolean isHTTPs;

    private long mediaPlayBlockId;

    private String loggedInUserName;

    private long lastAppUpdateAttemptTime;

    /**
     * Persisted under the key appUpdateFailedAttemptDoneCountForToday rather than under its own
     * name, so writeLocalSettings and readLocalSettings must keep that key matched.
     */
    private int appUpdateFailedAttemptCount;

    private int nwStatus;

    /**
     * Time in milliseconds at which readLocalSettings last parsed a whole file. It is set only
     * after the parse succeeds.
     */
    private  long lastRead;
    /**
     * Time in milliseconds at which writeLocalSettings last completed every step of its rotation.
     */
    private long lastWritten;

    private static final String HTTP_PREFIX = "http://";

    /**
     * Builds the instance and loads the file once. Later calls return the same object without
     * reading, because the getters reload on their own.
     */
    public static LocalPreference getInstance(){
        if(sInstance == null){
            sInstance = new LocalPreference();
            sInstance.read();
        }
        return sInstance;
    }

    /**
     * Unlike most getters, this one and the next two read the file on every call. The returned
     * value therefore matches the file's current content whenever the read succeeds, even when
     * that value is zero.
     */
    public int getNwStatus() { read();return nwStatus; }
    /**
     * Like every setter here, this stores the value and then rewrites the whole file through
     * write, so each call costs a full file rotation.
     */
    public void setNwStatus(int nwStatus) {
        this.nwStatus = nwStatus;
        write();
    }
    public int getAppUpdateFailedAttemptCount() { read();return appUpdateFailedAttemptCount; }
    public void setAppUpdateFailedAttemptCount(int count) {
        this.appUpdateFailedAttemptCount = count;
        write();
    }
    public long getLastAppUpdateAttemptTime() { read();return lastAppUpdateAttemptTime; }
    public void setLastAppUpdateAttemptTime(long lastAppUpdateAttemptTime) {
        this.lastAppUpdateAttemptTime = lastAppUpdateAttemptTime;
        write();
    }
    /**
     * The file is reloaded only while the field is null. After a read the field may still be null
     * or empty, and in both cases "" is returned, never null.
     */
    public String getLoggedInUserName() { if(loggedInUserName == null){read();} return TextUtils.isEmpty(loggedInUserName)?"":loggedInUserName; }
    public void setLoggedInUserName(String loggedInUserName) {
        this.loggedInUserName = TextUtils.isEmpty(loggedInUserName)?"":loggedInUserName;
        write();
    }
    /**
     * Boolean getters follow this pattern. A false field triggers a file read on every call, while
     * a true field is returned from memory, so a change in the file from true to false is not seen
     * here until some other call reloads the file or a setter replaces the value.
     */
    public boolean isHTTPs() { if(!isHTTPs){read();}return isHTTPs; }
    public void setHTTPs(boolean isHTTPs) {
        this.isHTTPs = isHTTPs;
        write();
    }
    public boolean isActual24_7() {if(!isActual24_7){read();}return isActual24_7; }
    public void setActual24_7(boolean actual24_7) {
        isActual24_7 = actual24_7;
        write();
    }
    /**
     * Once any read has loaded this key, the field is at least "", so later calls stop reading the
     * file. Null and empty are both returned as "".
     */
    public String getLiveOverrideCommand() { if(liveOverrideCommand == null){read();} return TextUtils.isEmpty(liveOverrideCommand)?"":liveOverrideCommand; }
    /**
     * The value is kept exactly as given, null included, and write stores null or empty as "" in
     * the file.
     */
    public void setLiveOverrideCommand(String liveOverrideCommand) {
        this.liveOverrideCommand = liveOverrideCommand;
        write();
    }
    public String getRestartCommand() { if(restartCommand == null){read();} return TextUtils.isEmpty(restartCommand)?"":restartCommand; }
    public void setRestartCommand(String restartCommand) {
        this.restartCommand = restartCommand;
        write();
    }
    public String getRebootCommand() { if(rebootCommand == null){read();} return TextUtils.isEmpty(rebootCommand)?"":rebootCommand; }
    public void setRebootCommand(String rebootCommand) {
        this.rebootCommand = rebootCommand;
        write();
    }
    public String getChannelChangeCommand() { if(channelChangeCommand == null){read();} return TextUtils.isEmpty(channelChangeCommand)?"":channelChangeCommand; }
    public void setChannelChangeCommand(String channelChangeCommand) {
        this.channelChangeCommand = channelChangeCommand;
        write();
    }
    public String getScreenshotCommand() { if(screenshotCommand == null){read();}return TextUtils.isEmpty(screenshotCommand)?"":screenshotCommand; }
    public void setScreenshotCommand(String screenshotCommand) {
        this.screenshotCommand = screenshotCommand;
        write();
    }
    public String getBetaCommand() { if(betaCommand == null){read();}return TextUtils.isEmpty(betaCommand)?"":betaCommand; }
    public void setBetaCommand(String betaCommand) {
        this.betaCommand = betaCommand;
        write();
    }
    public String getProductionCommand() { if(productionCommand == null){read();}return TextUtils.isEmpty(productionCommand)?"":productionCommand; }
    public void setProductionCommand(String setProductionCommand) {
        this.productionCommand = setProductionCommand;
        write();
    }
    /**
     * An empty value is not replaced in the field. PlayerConfigurationalData's virtual directory
     * is returned on each call instead, and nothing is written.
     */
    public String getVirtualDir() { if(virtualDir == null){read();} return TextUtils.isEmpty(virtualDir)? PlayerConfigurationalData.getInstance().getVirtualDir():virtualDir; }
    public void setVirtualDir(String functionalVirtualDir) {
        this.virtualDir = functionalVirtualDir;
        write();
    }
    public String getLocalPlayblock() {
        if(localPlayblock == null){read();} return TextUtils.isEmpty(localPlayblock)?"":localPlayblock;
    }
    public void setLocalPlayblock(String playblock) {
        // Null is normalized to "" here, so once this has been called getLocalPlayblock no longer
        // reloads the file.
        this.localPlayblock = TextUtils.isEmpty(playblock)?"":playblock;
        write();
    }
    public boolean isLocalPlay() {if(!isLocalPlay){read();}return isLocalPlay; }
    public void setLocalPlay(boolean localPlay) {
        isLocalPlay = localPlay;
        write();
    }
    /**
     * The file is consulted first, and the configuration value is used only if both memory and the
     * file say false.
     */
    public boolean isLocalServer() {
        if(!isLocalServer){read();}
        // The configuration value is cached in the field but not written. It therefore lasts only
        // until the next read, which overwrites it with the false stored in the file.
        if(!isLocalServer){isLocalServer = PlayerConfigurationalData.getInstance().isLocalServer();}
        return isLocalServer;
    }
    public void setLocalServer(boolean localServer) {
        isLocalServer = localServer;
        write();
    }
    /**
     * Same fallback as getVirtualDir: an empty stored URL returns PlayerConfigurationalData's
     * server URL on each call without storing it.
     */
    public String getServerUrl() {if(serverUrl == null){read();}return TextUtils.isEmpty(serverUrl)? PlayerConfigurationalData.getInstance().getServerUrl():serverUrl; }
    // Prepends the HTTP prefix to the given host
    public void setServerUrl(String serverUrl) {
        this.serverUrl = TextUtils.isEmpty(serverUrl)?"":Constants.HTTP_PREFIX+serverUrl;
        write();
    }
    /**
     * Returns "1" for a device that is null or empty, matching the default the setter and writer
     * apply.
     */
    public String getAudioDevice() { if(audioDevice == null){read();}return TextUtils.isEmpty(audioDevice)?"1":audioDevice; }
    public void setAudioDevice(String audioDevice) {
        this.audioDevice = TextUtils.isEmpty(audioDevice)?"1":audioDevice;
        write();
    }
    /**
     * Zero or less triggers a reload. If the file also holds 0, the call returns 0 after paying
     * for the read.
     */
    public int getAudioLevel() { if(audioLevel<=0){read();} return audioLevel; }
    public void setAudioLevel(int audioLevel) {
        this.audioLevel = audioLevel;
        write();
    }
    public boolean isReport() { if(!isReport){read();}return isReport; }
    public void setReport(boolean report) {
        isReport = report;
        write();
    }
    /**
     * Same rule as the other boolean getters: only a false value reaches the file, and a true
     * value is returned from memory.
     */
    public boolean is24_7() { if(!is24_7){read();}return is24_7; }
    public void set24_7(boolean is24_7) {
        this.is24_7 = is24_7;
        write();
    }
    public boolean isLocalSave() { if(!isLocalSave){read();}return isLocalSave; }
    public void setLocalSave(boolean localSave) {
        isLocalSave = localSave;
        write();
    }
    public int getTimeout() { if(timeout <=0){read();} return timeout; }
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        write();
    }
    public boolean isAutoStart() {if(!isAutoStart){read();}return isAutoStart; }
    public void setAutoStart(boolean autoStart) {
        isAutoStart = autoStart;
        write();
    }
    public boolean isRGImplemented() { if(!isRGImplemented){read();}return isRGImplemented; }
    public void setIsRGImplemented(boolean isRGImplemented) {
        this.isRGImplemented = isRGImplemented;
        write();
    }
    public boolean isDisableScreenSaver() { if(!isDisableScreenSaver){read();}return isDisableScreenSaver; }
    public void setIsDisableScreenSaver(boolean isDisableScreenSaver) {
        this.isDisableScreenSaver = isDisableScreenSaver;
        write();
    }
    /**
     * Numeric identifiers use the same rule as the booleans. An identifier of zero or less costs a
     * file read on every call.
     */
    public int getLastChannelPlayedId() { if(lastChannelPlayedId<=0){read();}return lastChannelPlayedId; }
    public void setLastChannelPlayedId(int lastChannelPlayedId) {
        this.lastChannelPlayedId = lastChannelPlayedId;
        write();
    }
    public boolean isReportVersion() { if(!isReportVersion){read();}return isReportVersion; }
    public void setIsReportVersion(boolean isReportVersion) {
        this.isReportVersion = isReportVersion;
        write();
    }
    public boolean isReportChannel() { if(!isReportChannel){read();}return isReportChannel; }
    public void setReportChannel(boolean reportChannel) {
        isReportChannel = reportChannel;
        write();
    }
    public long getMediaPlayBlockId() { if(mediaPlayBlockId<=0){read();}return mediaPlayBlockId; }
    public void setMediaPlayBlockId(long mediaPlayBlockId) {
        this.mediaPlayBlockId = mediaPlayBlockId;
        write();
    }

    /**
     * With forceFetch set, the file is always read and its value returned without the
     * configuration fallback. Without it, a false value is reloaded and, if still false, taken
     * from PlayerConfigurationalData.isBeta and cached in memory only.
     */
    public boolean isBeta(boolean forceFetch) {
        if(forceFetch){
            read(); return isBeta;
        }else{
            if(!isBeta){read();}
            if(!isBeta){isBeta = PlayerConfigurationalData.getInstance().isBeta();}
            return isBeta;
        }
    }
    public boolean isBeta() { return isBeta(false); }

    public void setIsBeta(boolean isBeta) {
        this.isBeta = isBeta;
        write();
    }
    public boolean isAudioMute() { if(!audioMuteState){read();}return audioMuteState; }
    public void setAudioMuteState(boolean audioMuteState) {
        this.audioMuteState = audioMuteState;
        write();
    }
    /**
     * Resolution order: memory, then the file while the field is null, then
     * PlayerConfigurationalData's player name, then the machine name in PlayerConfigBackFile's
     * player config.
     */
    public String getMachineName() { if(machineName == null){read();}
        if(TextUtils.isEmpty(machineName)){
            machineName = PlayerConfigurationalData.getInstance().getPlayerName();
            if(TextUtils.isEmpty(machineName) && PlayerConfigBackFile.getInstance().getPlayerConfig()!=null && !TextUtils.isEmpty(PlayerConfigBackFile.getInstance().getPlayerConfig().getMachineName())){
                machineName = PlayerConfigBackFile.getInstance().getPlayerConfig().getMachineName();
                L.v("Player name is fetched from config");
                // The name found in the backup config is copied into PlayerConfigurationalData, so
                // the next lookup there succeeds without reaching this branch.
                PlayerConfigurationalData.getInstance().setPlayerName(machineName);
            }
            // Runs whenever the name was empty after the reload, even if every source was empty as
            // well, so each such call rewrites the file.
            write();
        }
        // Returns "" rather than null when no source supplied a name.
        return TextUtils.isEmpty(machineName)?"":machineName; }

    public void setMachineName(String machineName) {
        // Null is normalized to "", so after this call getMachineName skips the reload and goes
        // straight to its fallbacks if the name is empty.
        this.machineName = TextUtils.isEmpty(machineName)?"":machineName;
        write();
    }
    /**
     * A group id of zero or less is treated as not loaded and triggers a read on each call.
     */
    public long getGroupId() { if(groupId <=0){read();} return groupId; }
    public void setGroupId(long groupId) {
        this.groupId = groupId;
        write();
    }
    public long getGroupMemberId() { if(groupMemberId <=0){read();} return groupMemberId; }
    public void setGroupMemberId(long groupMemberId) {
        this.groupMemberId = groupMemberId;
        write();
    }
    public long getLastCheck() { if(lastCheck <=0){read();} return lastCheck; }
    public void setLastCheck(long lastCheck) {
        this.lastCheck = lastCheck;
        write();
    }
    public boolean isFirstRun() { if(!isFirstRun){read();}return isFirstRun; }
    public void setIsFirstRun(boolean isFirstRun) {
        this.isFirstRun = isFirstRun;
        write();
    }
    public long getTidalLoggedDatetime() { if(tidalLoggedDatetime <=0){read();} return tidalLoggedDatetime; }
    public void setTidalLoggedDatetime(long tidalLoggedDatetime) {
        this.tidalLoggedDatetime = tidalLoggedDatetime;
        write();
    }
    public long getStartTime() { if(startTime <=0){read();} return startTime; }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        write();
    }
    public long getBootTime() { if(bootTime <=0){read();} return bootTime; }
    public void setBootTime(long bootTime) {
        this.bootTime = bootTime;
        write();
    }
    /**
     * Index 0 counts as unset, so the first position always causes a file read before it is
     * returned.
     */
    public int getLastPlayedIndex() { if(lastPlayedIndex <=0){read();} return lastPlayedIndex; }
    public void setLastPlayedIndex(int lastPlayedIndex) {
        this.lastPlayedIndex = lastPlayedIndex;
        write();
    }
    public boolean isReportAfterRestart() { if(!isReportAfterRestart){read();}return isReportAfterRestart; }
    public void setIsReportAfterRestart(boolean isReportAfterRestart) {
        this.isReportAfterRestart = isReportAfterRestart;
        write();
    }
    public boolean isReportAfterReboot() { if(!isReportAfterReboot){read();}return isReportAfterReboot; }
    public void setIsReportAfterReboot(boolean isReportAfterReboot) {
        this.isReportAfterReboot = isReportAfterReboot;
        write();
    }
    public boolean isAlertMode() { if(!isAlertMode){read();}return isAlertMode; }
    public void setIsAlertMode(boolean isAlertMode) {
        this.isAlertMode = isAlertMode;
        write();
    }
    public long getLastHeartbeatTime() { if(lastHeartbeatTime <=0){read();} return lastHeartbeatTime; }
    public void setLastHeartbeatTime(long lastHeartbeatTime) {
        this.lastHeartbeatTime = lastHeartbeatTime;
        write();
    }
    public long getLastValidDatetime() { if(lastValidDatetime <=0){read();} return lastValidDatetime; }
    public void setLastValidDatetime(long lastValidDatetime) {
        this.lastValidDatetime = lastValidDatetime;
        write();
    }
    /**
     * Compared as a double, so any value at or below zero causes a reload.
     */
    public double getAuthToken() { if(authToken <=0){read();} return authToken; }
    public void setAuthToken(double authToken) {
        this.authToken = authToken;
        write();
    }
    public String getMachineVersion() { if(machineVersion == null){read();} return TextUtils.isEmpty(machineVersion)?"":machineVersion; }
    public void setMachineVersion(String machineVersion) {
        this.machineVersion = TextUtils.isEmpty(machineVersion)?"":machineVersion;
        write();
    }

    private boolean tenSecondsElapsedReading(){
        if(DateTime.now().getMillis() - lastRead > TimeUnit.SECONDS.toMillis(30))
            return true;
        else
            return false;
    }

    private boolean tenSecondsElapsedWriting(){
        if(DateTime.now().getMillis() - lastWritten > TimeUnit.SECONDS.toMillis(30))
            return true;
        else
            return false;
    }

    /**
     * Write current state LocalPreference to a file
     */
    private void write(){
        // Every setter reaches the file through this call. The lock is taken inside
        // writeLocalSettings.
        writeLocalSettings();
    }

    /**
     * Serializes every field into one JSON object in the .2 file, then rotates the files: delete
     * .1, rename the main file to .1, and rename .2 to the main name. Any exception is logged and
     * swallowed, leaving the in-memory values set even though the file may not have been updated.
     */
    public void writeLocalSettings(){
        synchronized(lockObject){
            try {
                File localPrefFileTemp = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE+".2");
                if(!localPrefFileTemp.exists())
                    localPrefFileTemp.createNewFile();
                // FileOutputStream truncates the temporary file, so leftovers from an earlier,
                // longer write do not remain after the new object.
                FileOutputStream fout = new FileOutputStream(localPrefFileTemp);
                // UTF-8 here matches the decoding used in readLocalSettings.
                JsonWriter writer = new JsonWriter(new OutputStreamWriter(fout, "UTF-8"));
                writer.beginObject();
                writer.name("mediaPlayBlockId").value(mediaPlayBlockId);
                writer.name("isBeta").value(isBeta);
                writer.name("audioMuteState").value(audioMuteState);
                // String fields are written as "" (audioDevice as "1") instead of null, so every
                // string key in the file holds a string token.
                writer.name("machineName").value(TextUtils.isEmpty(machineName)?"":machineName);
                writer.name("groupId").value(groupId);
                writer.name("groupMemberId").value(groupMemberId);
                writer.name("lastCheck").value(lastCheck);
                writer.name("isFirstRun").value(isFirstRun);
                writer.name("tidalLoggedDatetime").value(tidalLoggedDatetime);

                writer.name("startTime").value(startTime);
                writer.name("bootTime").value(bootTime);
                writer.name("lastPlayedIndex").value(lastPlayedIndex);
                writer.name("isReportVersion").value(isReportVersion);
                writer.name("isReportChannel").value(isReportChannel);
                writer.name("isReportAfterRestart").value(isReportAfterRestart);
                writer.name("isReportAfterReboot").value(isReportAfterReboot);
                writer.name("isAlertMode").value(isAlertMode);
                writer.name("lastHeartbeatTime").value(lastHeartbeatTime);
                writer.name("lastValidDatetime").value(lastValidDatetime);
                // Written as a JSON number and read back with nextDouble.
                writer.name("authToken").value(authToken);
                writer.name("machineVersion").value(TextUtils.isEmpty(machineVersion)?"":machineVersion);
                writer.name("lastChannelPlayedId").value(lastChannelPlayedId);

                writer.name("isRGImplemented").value(isRGImplemented);
                writer.name("isDisableScreenSaver").value(isDisableScreenSaver);
                writer.name("isAutoStart").value(isAutoStart);
                writer.name("timeout").value(timeout);
                writer.name("isLocalSave").value(isLocalSave);
                writer.name("isReport").value(isReport);
                writer.name("audioLevel").value(audioLevel);
                writer.name("is24_7").value(is24_7);
                writer.name("audioDevice").value(TextUtils.isEmpty(audioDevice)?"1":audioDevice);
                writer.name("isLocalServer").value(isLocalServer);
                writer.name("serverUrl").value(TextUtils.isEmpty(serverUrl)?"":serverUrl);
                writer.name("isLocalPlay").value(isLocalPlay);
                writer.name("localPlayblock").value(TextUtils.isEmpty(localPlayblock)?"":localPlayblock);
                writer.name("virtualDir").value(TextUtils.isEmpty(virtualDir)?"":virtualDir);
                writer.name("restartCommand").value(TextUtils.isEmpty(restartCommand)?"":restartCommand);
                writer.name("rebootCommand").value(TextUtils.isEmpty(rebootCommand)?"":rebootCommand);
                writer.name("channelChangeCommand").value(TextUtils.isEmpty(channelChangeCommand)?"":channelChangeCommand);
                writer.name("screenshotCommand").value(TextUtils.isEmpty(screenshotCommand)?"":screenshotCommand);
                writer.name("betaCommand").value(TextUtils.isEmpty(betaCommand)?"":betaCommand);
                writer.name("productionCommand").value(TextUtils.isEmpty(productionCommand)?"":productionCommand);
                writer.name("liveOverrideCommand").value(TextUtils.isEmpty(liveOverrideCommand)?"":liveOverrideCommand);
                writer.name("isActual24_7").value(isActual24_7);
                writer.name("isHTTPs").value(isHTTPs);
                writer.name("loggedInUserName").value(TextUtils.isEmpty(loggedInUserName)?"":loggedInUserName);
                writer.name("lastAppUpdateAttemptTime").value(lastAppUpdateAttemptTime);
                // The key differs from the field name, and readLocalSettings matches this exact
                // key.
                writer.name("appUpdateFailedAttemptDoneCountForToday").value(appUpdateFailedAttemptCount);

                writer.name("nwStatus").value(nwStatus);
                writer.endObject();
                // Closing flushes the stream before the renames below. Renaming before the flush
                // could leave a short main file.
                writer.close();

                File bkupFile = null;
                File mainFile = null;

                bkupFile = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE+".1");
                // File.renameTo may fail when its target exists, so the old backup is deleted
                // before the main file is moved onto that name.
                if(bkupFile.exists()){FileUtils.deleteFile(bkupFile);}

                mainFile = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE);
                // If the process stops after this rename, no main file exists, and read restores
                // .1, the state from before this write; the .2 file is left behind and is
                // overwritten by the next write.
                if(mainFile.exists()){mainFile.renameTo(bkupFile);}

                // Only after this rename does the main file hold the new state.
                localPrefFileTemp.renameTo(mainFile);

                // Stamped only when every step above ran without an exception.
                lastWritten = DateTime.now().getMillis();

            }catch (Exception ex){
                L.e("LocalPreference write Error: "+ex.getMessage());
            }
        }
    }

    /**
     * Read LocalPreference from a file.
     */
    private synchronized void  read() {
        // Lookup order is the main file, then the backup (.1), then the temporary file (.2). The
        // first one found is renamed to the main name and parsed, so later reads use the main path
        // directly.
        synchronized(lockObject) {
                try {
                    File mainFile = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE);
                    if(!mainFile.exists()){
                        File bkupFile = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE+".1");
                        if(!bkupFile.exists()){
                            File tempFile = new File(FileUtils.getInternalConfigurationDirectory(), PREFERENCE_FILE+".2");
                            if(!tempFile.exists()){
                                // No preference file yet: take the values from PreferencesManager and write them into a file
                                mediaPlayBlockId = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_MEDIA_PLAY_BLOCK_ID");
                                isBeta = PreferencesManager.getInstance().getBooleanValue("net.dravavan.android.imsmediaplayer.common.KEY_ISBETA");
                                audioMuteState = PreferencesManager.getInstance().getBooleanValue("net.dravavan.android.imsmediaplayer.common.KEY_AUDIO_MUTE_STATE");
                                machineName = PreferencesManager.getInstance().getStringValue(TextUtils.isEmpty("net.dravavan.android.imsmediaplayer.common.KEY_MACHINE_NAME")?"":"net.dravavan.android.imsmediaplayer.common.KEY_MACHINE_NAME");
                                groupId = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_GROUP_ID");
                                groupMemberId = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_GROUP_MEMBER_ID");
                                lastCheck = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_LAST_CHECK");
                                isFirstRun = PreferencesManager.getInstance().getBooleanValue("net.dravavan.android.imsmediaplayer.common.KEY_FIRST_RUN");
                                tidalLoggedDatetime = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_TIDAL_LOGGED_DATETIME");

                                startTime = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_START_TIME");
                                bootTime = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_BOOT_TIME");
                                lastPlayedIndex = PreferencesManager.getInstance().getIntValue("net.dravavan.android.imsmediaplayer.common.KEY_LAST_PLAYED_INDEX");
                                isReportAfterRestart = PreferencesManager.getInstance().getBooleanValue("net.dravavan.android.imsmediaplayer.common.KEY_REPORT_AFTER_RESTART");
                                isReportAfterReboot = PreferencesManager.getInstance().getBooleanValue("net.dravavan.android.imsmediaplayer.common.KEY_REPORT_AFTER_REBOOT");
                                isAlertMode = PreferencesManager.getInstance().getBooleanValue("net.dravavan.android.imsmediaplayer.common.KEY_IS_ALERT_MODE");

                                lastHeartbeatTime = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_LAST_HEARTBEAT_TIME");
                                lastValidDatetime = PreferencesManager.getInstance().getLongValue("net.dravavan.android.imsmediaplayer.common.KEY_LAST_VALID_DATETIME");
                                authToken = PreferencesManager.getInstance().getDoubleValue("net.dravavan.android.imsmediaplayer.common.KEY_AUTH_TOKEN");
                                machineVersion = PreferencesManager.getInstance().getStringValue("net.dravavan.android.imsmediaplayer.common.KEY_MACHINE_VERSION");

                                loggedInUserName = PreferencesManager.getInstance().getStringValue("net.dravavan.android.imsmediaplayer.common.KEY_LOGGED_IN_USERNAME");
                                // This write creates the main file, so the migration runs only
                                // while none of the three files exists.
                                write();
                            }else{
                                // A leftover temporary file holds a complete write that was never
                                // renamed into place, for example after a stop between the renames
                                // in writeLocalSettings.
                                tempFile.renameTo(mainFile);
                                readLocalSettings(mainFile);
                            }
                        }else{
                            // The backup holds the state from before the last rotation started.
                            bkupFile.renameTo(mainFile);
                            readLocalSettings(mainFile);
                        }
                    }else{
                        readLocalSettings(mainFile);
                    }
                }catch(Exception ex){
                    // On error the fields keep whatever they held, so getters return their cached
                    // values.
                    L.e("Local Perference read Error: "+ex.getMessage());
                }
        }
    }

    /**
     * Reads one JSON object and assigns each known key to its field. Keys are matched by name, so
     * their order does not matter, and a key absent from the file leaves its field unchanged.
     */
    private void readLocalSettings(File localPrefFile){
        try{
            FileInputStream fin = new FileInputStream(localPrefFile);
            JsonReader reader = new JsonReader(new InputStreamReader(fin, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("mediaPlayBlockId")) {
                    this.mediaPlayBlockId = reader.nextLong();
                } else if (name.equals("isBeta")) {
                    this.isBeta = reader.nextBoolean();
                } else if (name.equals("audioMuteState")) {
                    this.audioMuteState = reader.nextBoolean();
                } else if (name.equals("machineName")) {
                    // String fields are assigned only when the next token is a string.
                    if(reader.peek() == JsonToken.STRING){
                        this.machineName = reader.nextString();
                    }
                } else if (name.equals("groupId")) {
                    this.groupId = reader.nextLong();
                } else if (name.equals("groupMemberId")) {
                    this.groupMemberId = reader.nextLong();
                } else if (name.equals("lastCheck")) {
                    this.lastCheck = reader.nextLong();
                } else if (name.equals("isFirstRun")) {
                    this.isFirstRun = reader.nextBoolean();
                } else if (name.equals("tidalLoggedDatetime")) {
                    this.tidalLoggedDatetime = reader.nextLong();
                } else if (name.equals("startTime")) {
                    this.startTime = reader.nextLong();
                } else if (name.equals("bootTime")) {
                    this.bootTime = reader.nextLong();
                } else if (name.equals("lastPlayedIndex")) {
                    this.lastPlayedIndex = reader.nextInt();
                } else if (name.equals("isReportVersion")) {
                    this.isReportVersion = reader.nextBoolean();
                } else if (name.equals("isReportChannel")) {
                    this.isReportChannel = reader.nextBoolean();
                } else if (name.equals("isReportAfterRestart")) {
                    this.isReportAfterRestart = reader.nextBoolean();
                } else if (name.equals("isReportAfterReboot")) {
                    this.isReportAfterReboot = reader.nextBoolean();
                } else if (name.equals("isAlertMode")) {
                    this.isAlertMode = reader.nextBoolean();
                } else if (name.equals("lastHeartbeatTime")) {
                    this.lastHeartbeatTime = reader.nextLong();
                } else if (name.equals("lastValidDatetime")) {
                    this.lastValidDatetime = reader.nextLong();
                } else if (name.equals("authToken")) {
                    this.authToken = reader.nextDouble();
                } else if (name.equals("machineVersion")) {
                    if(reader.peek() == JsonToken.STRING){
                        this.machineVersion = reader.nextString();
                    }
                } else if (name.equals("lastChannelPlayedId")) {
                    this.lastChannelPlayedId = reader.nextInt();
                } else if (name.equals("isRGImplemented")) {
                    this.isRGImplemented = reader.nextBoolean();
                } else if (name.equals("isDisableScreenSaver")) {
                    this.isDisableScreenSaver = reader.nextBoolean();
                } else if (name.equals("isAutoStart")) {
                    this.isAutoStart = reader.nextBoolean();
                } else if (name.equals("timeout")) {
                    this.timeout = reader.nextInt();
                } else if (name.equals("isLocalSave")) {
                    this.isLocalSave = reader.nextBoolean();
                } else if (name.equals("isReport")) {
                    this.isReport = reader.nextBoolean();
                } else if (name.equals("audioLevel")) {
                    this.audioLevel = reader.nextInt();
                } else if (name.equals("is24_7")) {
                    this.is24_7 = reader.nextBoolean();
                } else if (name.equals("audioDevice")) {
                    if(reader.peek() == JsonToken.STRING){this.audioDevice = reader.nextString();}
                } else if (name.equals("isLocalServer")) {
                    this.isLocalServer = reader.nextBoolean();
                } else if (name.equals("serverUrl")) {
                    if(reader.peek() == JsonToken.STRING){this.serverUrl = reader.nextString();}
                } else if (name.equals("isLocalPlay")) {
                    this.isLocalPlay = reader.nextBoolean();
                } else if (name.equals("localPlayblock")) {
                    if(reader.peek() == JsonToken.STRING){this.localPlayblock = reader.nextString();}
                } else if (name.equals("virtualDir")) {
                    if(reader.peek() == JsonToken.STRING){this.virtualDir = reader.nextString();}
                } else if (name.equals("restartCommand")) {
                    if(reader.peek() == JsonToken.STRING){this.restartCommand = reader.nextString();}
                } else if (name.equals("rebootCommand")) {
                    if(reader.peek() == JsonToken.STRING){this.rebootCommand = reader.nextString();}
                } else if (name.equals("screenshotCommand")) {
                    if(reader.peek() == JsonToken.STRING){this.screenshotCommand = reader.nextString();}
                } else if (name.equals("betaCommand")) {
                    if(reader.peek() == JsonToken.STRING){this.betaCommand = reader.nextString();}
                } else if (name.equals("productionCommand")) {
                    if(reader.peek() == JsonToken.STRING){this.productionCommand = reader.nextString();}
                } else if (name.equals("liveOverrideCommand")) {
                    if(reader.peek() == JsonToken.STRING){this.liveOverrideCommand = reader.nextString();}
                } else if (name.equals("channelChangeCommand")) {
                    if(reader.peek() == JsonToken.STRING){this.channelChangeCommand = reader.nextString();}
                } else if (name.equals("isActual24_7")) {
                    this.isActual24_7 = reader.nextBoolean();
                } else if (name.equals("isHTTPs")) {
                    this.isHTTPs = reader.nextBoolean();
                } else if (name.equals("loggedInUserName")) {
                    if(reader.peek() == JsonToken.STRING){this.loggedInUserName = reader.nextString();}
                } else if (name.equals("lastAppUpdateAttemptTime")) {
                    this.lastAppUpdateAttemptTime = reader.nextLong();
                } else if (name.equals("appUpdateFailedAttemptDoneCountForToday")) {
                    // Matches the key written by writeLocalSettings for
                    // appUpdateFailedAttemptCount.
                    this.appUpdateFailedAttemptCount = reader.nextInt();
                } else if (name.equals("nwStatus")) {
                    this.nwStatus = reader.nextInt();
                } else {
                    // Skipping unknown keys lets a file containing keys this code no longer
                    // handles still load.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            // Updated only after the whole object has been parsed. Fields assigned before a parse
            // error keep their new values, and the error is logged below.
            lastRead = DateTime.now().getMillis();

        }catch(Exception ex){
            L.e("Local Perference read Error: "+ex.getMessage());
        }
    }
}
