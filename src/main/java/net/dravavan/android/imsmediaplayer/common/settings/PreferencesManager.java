/*
 * Holds the player's settings behind one process-wide singleton that reads and writes three
 * stores. Most per-device flags, commands and ids go to the LocalPreference singleton, and server
 * connection settings go to PlayerConfigurationalData. Generic key/value pairs and the auth-token
 * map go straight to a private SharedPreferences file. init(Context) must run before
 * getInstance(), and it also calls getInstance on several file-backed model singletons. Server URL
 * and virtual directory come from Constants unless the local-server flag is set, and the HTTPS
 * setters rewrite the global Constants.HTTP_PREFIX that getServerUrl prepends.
 */
package net.dravavan.android.imsmediaplayer.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.LocalPreference;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerLogsFile;
import net.dravavan.android.imsmediaplayer.common.model.WeatherDataBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalData;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalDataBackUp;
import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkStatus;
import net.dravavan.android.imsmediaplayer.common.utils.PlayerAppStage;

public class PreferencesManager {
    /**
     * Name of the SharedPreferences file opened by getSharedPreferences; only the generic
     * setValue/get*Value/remove methods and the auth-token map read or write it.
     */
    private static final String PREF_NAME = "net.dravavan.android.imsmediaplayer.common.SETTINGS";

    /**
     * Public keys meant for callers of the generic setValue/get*Value methods; inside this class
     * only KEY_AUTH_TOKENS is used, by getAuthTokens and setAuthTokens.
     */
    public static final String KEY_REPORT_AFTER_RESTART = "net.dravavan.android.imsmediaplayer.common.KEY_REPORT_AFTER_RESTART";
    public static final String KEY_REPORT_AFTER_REBOOT = "net.dravavan.android.imsmediaplayer.common.KEY_REPORT_AFTER_REBOOT";
    public static final String KEY_AUTH_TOKENS = "net.dravavan.android.imsmediaplayer.common.KEY_AUTH_TOKENS";
    public static final String KEY_START_TIME = "net.dravavan.android.imsmediaplayer.common.KEY_START_TIME";
    public static final String KEY_LOGGED_IN_USERNAME = "net.dravavan.android.imsmediaplayer.common.KEY_LOGGED_IN_USERNAME";
    public static final String KEY_BOOT_TIME = "net.dravavan.android.imsmediaplayer.common.KEY_BOOT_TIME";
    public static final String KEY_IS_ALERT_MODE = "net.dravavan.android.imsmediaplayer.common.KEY_IS_ALERT_MODE";
    public static final String KEY_GROUP_ID = "net.dravavan.android.imsmediaplayer.common.KEY_GROUP_ID";
    public static final String KEY_AUTH_TOKEN = "net.dravavan.android.imsmediaplayer.common.KEY_AUTH_TOKEN";
    public static final String KEY_ISBETA = "net.dravavan.android.imsmediaplayer.common.KEY_ISBETA";
    public static final String KEY_GROUP_MEMBER_ID = "net.dravavan.android.imsmediaplayer.common.KEY_GROUP_MEMBER_ID";
    public static final String KEY_FIRST_RUN = "net.dravavan.android.imsmediaplayer.common.KEY_FIRST_RUN";
    public static final String KEY_MEDIA_PLAY_BLOCK_ID = "net.dravavan.android.imsmediaplayer.common.KEY_MEDIA_PLAY_BLOCK_ID";
    public static final String KEY_LAST_VALID_DATETIME = "net.dravavan.android.imsmediaplayer.common.KEY_LAST_VALID_DATETIME";
    public static final String KEY_MACHINE_VERSION = "net.dravavan.android.imsmediaplayer.common.KEY_MACHINE_VERSION";
    public static final String KEY_MACHINE_NAME = "net.dravavan.android.imsmediaplayer.common.KEY_MACHINE_NAME";
    public static final String KEY_AUDIO_MUTE_STATE = "net.dravavan.android.imsmediaplayer.common.KEY_AUDIO_MUTE_STATE";
    public static final String KEY_TIDAL_LOGGED_DATETIME = "net.dravavan.android.imsmediaplayer.common.KEY_TIDAL_LOGGED_DATETIME";
    public static final String KEY_LAST_CHECK = "net.dravavan.android.imsmediaplayer.common.KEY_LAST_CHECK";
    public static final String KEY_LAST_PLAYED_INDEX = "net.dravavan.android.imsmediaplayer.common.KEY_LAST_PLAYED_INDEX";
    public static final String KEY_LAST_HEARTBEAT_TIME = "net.dravavan.android.imsmediaplayer.common.KEY_LAST_HEARTBEAT_TIME";

    /**
     * Static caches of the backing singletons, assigned on every init call and lazily by
     * getLocalPreferences and getPlayerConfigurationalData if still null.
     */
    private static LocalPreference localPrefInstance;
    private static PreferencesManager sInstance;
    /**
     * The context passed to the first init call is kept for the life of the singleton; later init
     * calls do not replace it, and it is only used to open the SharedPreferences file.
     */
    private final Context mContext;
    private static PlayerConfigurationalData playerConfigurationalData;

    /**
     * Per-instance cache of the HTTPS flag, false until set; it is reloaded from the stored
     * configuration only while the local-server flag is on.
     */
    private boolean isHTTPs;

    private PreferencesManager(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the instance is created
     * once, but the static references below are refreshed on every call.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
        localPrefInstance = LocalPreference.getInstance();
        playerConfigurationalData = PlayerConfigurationalData.getInstance();
        PlayerConfigBackFile.getInstance();
        WeatherDataBackFile.getInstance();
        LocationServiceHoursBackFile.getInstance();
        PlayerConfigurationalDataBackUp.getInstance();
        CiCPlayerSettingsLocalFile.getInstance();
        PlayerLogsFile.getInstance();
    }

    /**
     * Fails fast with IllegalStateException instead of returning null when init(Context) has not
     * run yet.
     */
    public static synchronized PreferencesManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(PreferencesManager.class.getSimpleName() +
                    " is not initialized, call init(..) method first.");
        }
        return sInstance;
    }

    /**
     * Lazy fallback so accessors still work if the static cache is null; unlike init this check is
     * not synchronized.
     */
    private static LocalPreference getLocalPreferences() {
        if (localPrefInstance == null) {
            localPrefInstance = LocalPreference.getInstance();
        }
        return localPrefInstance;
    }

    public static PlayerConfigurationalData getPlayerConfigurationalData() {
        if (playerConfigurationalData == null) {
            playerConfigurationalData = PlayerConfigurationalData.getInstance();
        }
        return playerConfigurationalData;
    }

    /**
     * Opens the file on each call with MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getSharedPreferences(){
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores only an integer id; NetworkStatus.getNetworkStatus turns it back into an enum value.
     */
    public NetworkStatus getNWStatus() {
        return NetworkStatus.getNetworkStatus(getLocalPreferences().getNwStatus());
    }

    /**
     * A null status is stored as -1 so that the stored id is always an int.
     */
    public void setNWStatus(NetworkStatus nwStatus) {
        if (nwStatus == null)
            getLocalPreferences().setNwStatus(-1);
        else
            getLocalPreferences().setNwStatus(nwStatus.getID());
    }

    public long getMediaPlayBlockId() {
        return getLocalPreferences().getMediaPlayBlockId();
    }

    public void setMediaPlayBlockId(long mediaPlayBlockId) {
        getLocalPreferences().setMediaPlayBlockId(mediaPlayBlockId);
    }

    public long getLastAppUpdateAttemptTime() {
        return getLocalPreferences().getLastAppUpdateAttemptTime();
    }

    public void setLastAppUpdateAttemptTime(long lastAppUpdateAttemptTime) {
        getLocalPreferences().setLastAppUpdateAttemptTime(lastAppUpdateAttemptTime);
    }

    public int getAppUpdateFailedAttemptCount() {
        return getLocalPreferences().getAppUpdateFailedAttemptCount();
    }

    public void setAppUpdateFailedAttemptCount(int appUpdateFailedAttemptCount) {
        getLocalPreferences().setAppUpdateFailedAttemptCount(appUpdateFailedAttemptCount);
    }

    /**
     * When the local-server flag is off the stored directory is ignored and Constants.VIRTUAL_DIR
     * is returned, even if setVirtualDir stored another value.
     */
    public String getVirtualDir() {
        if (!isLocalServer()){
            return Constants.VIRTUAL_DIR;
        }
        return getPlayerConfigurationalData().getVirtualDir();
    }

    /**
     * Always stores the value, but getVirtualDir only returns it while the local-server flag is
     * on.
     */
    public void setVirtualDir(String virtualDirectory) {
        getPlayerConfigurationalData().setVirtualDir(virtualDirectory);
    }

    public String getPlayerLoginType() {
        return getPlayerConfigurationalData().getPlayerLoginType();
    }

    public void setPlayerLoginType(String loginType) {
        getPlayerConfigurationalData().setPlayerLoginType(loginType);
    }

    public boolean isLocalServer() {
        return getPlayerConfigurationalData().isLocalServer();
    }

    public void setLocalServer(boolean isLocalServer) {
        getPlayerConfigurationalData().setLocalServer(isLocalServer);
    }

    public String getServerUrl() {
        if (!isLocalServer()) {
            return Constants.HTTP_PREFIX + Constants.SERVICE_BASE_URL;
        }
        return getPlayerConfigurationalData().getServerUrl();
    }

    public void setServerUrl(String serverUrl) {
        getPlayerConfigurationalData().setServerUrl(serverUrl);
    }

    /**
     * Reading has a side effect: in local-server mode it reloads the stored flag into the field
     * and rewrites the global HTTP_PREFIX to match. Otherwise it returns the cached field and
     * leaves the prefix unchanged.
     */
    public boolean isHTTPs() {
        if (isLocalServer()) {
            isHTTPs = getPlayerConfigurationalData().isHTTPs();
            if (isHTTPs) Constants.HTTP_PREFIX = "https://";
            else Constants.HTTP_PREFIX = "http://";
        }
        return isHTTPs;
    }

    /**
     * Updates the cached field and the global prefix at once, so a following getServerUrl already
     * uses the new scheme, and then persists the flag in the configuration.
     */
    public void setHTTPs(boolean isHTTPs) {
        this.isHTTPs = isHTTPs;
        if (isHTTPs) Constants.HTTP_PREFIX = "https://";
        else Constants.HTTP_PREFIX = "http://";
        getPlayerConfigurationalData().setHTTPs(isHTTPs);
    }

    /**
     * Forwards the argument unchanged to LocalPreference.isBeta(boolean); the no-argument overload
     * below passes false.
     */
    public boolean isBeta(boolean beta) {
        return getLocalPreferences().isBeta(beta);
    }

    public boolean isBeta() {
        return isBeta(false);
    }

    /**
     * Calls LocalPreference.isBeta() directly, not this class's isBeta(false), and maps true to
     * BETA and false to PRODUCTION.
     */
    public PlayerAppStage getPlayerAppStage(){
       return getLocalPreferences().isBeta() ? PlayerAppStage.BETA : PlayerAppStage.PRODUCTION;
    }

    public void setIsBeta(boolean isBeta) {
        getLocalPreferences().setIsBeta(isBeta);
    }

    public boolean isActual24_7() {
        return getLocalPreferences().isActual24_7();
    }

    public void setActual24_7(boolean isActual24_7) {
        getLocalPreferences().setActual24_7(isActual24_7);
    }

    public boolean isRGImplemented() {
        return getLocalPreferences().isRGImplemented();
    }

    public void setIsRGImplemented(boolean isRGImplemented) {
        getLocalPreferences().setIsRGImplemented(isRGImplemented);
    }

    public boolean isLocalSave() {
        return getLocalPreferences().isLocalSave();
    }

    /**
     * The argument, despite its name, is written to the local-save flag, not the report flag.
     */
    public void setLocalSave(boolean isReport) {
        getLocalPreferences().setLocalSave(isReport);
    }

    public boolean isReport() {
        return getLocalPreferences().isReport();
    }

    public void setReport(boolean isReport) {
        getLocalPreferences().setReport(isReport);
    }

    public boolean is24_7() {
        return getLocalPreferences().is24_7();
    }

    public void set24_7(boolean is24_7) {
        getLocalPreferences().set24_7(is24_7);
    }

    public boolean isLocalPlay() {
        return getLocalPreferences().isLocalPlay();
    }

    public void setLocalPlay(boolean isLocalPlay) {
        getLocalPreferences().setLocalPlay(isLocalPlay);
    }

    public String getLoggedInUserName() {
        return getLocalPreferences().getLoggedInUserName();
    }

    public void setLoggedInUserName(String loggedInUserName) {
        getLocalPreferences().setLoggedInUserName(loggedInUserName);
    }

    public String getRestartCommand() {
        return getLocalPreferences().getRestartCommand();
    }

    public void setRestartCommand(String restartCommand) {
        getLocalPreferences().setRestartCommand(restartCommand);
    }

    public String getRebootCommand() {
        return getLocalPreferences().getRebootCommand();
    }

    public void setRebootCommand(String rebootCommand) {
        getLocalPreferences().setRebootCommand(rebootCommand);
    }

    public String getChannelChangeCommand() {
        return getLocalPreferences().getChannelChangeCommand();
    }

    public void setChannelChangeCommand(String channelChangeCommand) {
        getLocalPreferences().setChannelChangeCommand(channelChangeCommand);
    }

    public String getScreenshotCommand() {
        return getLocalPreferences().getScreenshotCommand();
    }

    public void setScreenshotCommand(String screenshotCommand) {
        getLocalPreferences().setScreenshotCommand(screenshotCommand);
    }

    public String getBetaCommand() {
        return getLocalPreferences().getBetaCommand();
    }

    public void setBetaCommand(String betaCommand) {
        getLocalPreferences().setBetaCommand(betaCommand);
    }

    public String getProductionCommand() {
        return getLocalPreferences().getProductionCommand();
    }

    public void setProductionCommand(String productionCommand) {
        getLocalPreferences().setProductionCommand(productionCommand);
    }

    public String getLiveOverrideCommand() {
        return getLocalPreferences().getLiveOverrideCommand();
    }

    public void setLiveOverrideCommand(String liveOverrideCommand) {
        getLocalPreferences().setLiveOverrideCommand(liveOverrideCommand);
    }

    public String getLocalPlayblock() {
        return getLocalPreferences().getLocalPlayblock();
    }

    public void setLocalPlayblock(String localPlayblock) {
        getLocalPreferences().setLocalPlayblock(localPlayblock);
    }

    public boolean isAudioMute() {
        return getLocalPreferences().isAudioMute();
    }

    /**
     * Forwards to LocalPreference.setAudioMuteState, while the getter above reads isAudioMute.
     */
    public void setAudioMute(boolean isAudioMute) {
        getLocalPreferences().setAudioMuteState(isAudioMute);
    }

    public String getAudioDevice() {
        return getLocalPreferences().getAudioDevice();
    }

    public void setAudioDevice(String audioDevice) {
        getLocalPreferences().setAudioDevice(audioDevice);
    }

    public boolean isAutoStart() {
        return getLocalPreferences().isAutoStart();
    }

    public void setAutoStart(boolean isAutoStart) {
        getLocalPreferences().setAutoStart(isAutoStart);
    }

    public String getMachineName() {
        return getLocalPreferences().getMachineName();
    }

    public void setMachineName(String machineName) {
        getLocalPreferences().setMachineName(machineName);
    }

    public long getGroupId() {
        return getLocalPreferences().getGroupId();
    }

    public void setGroupId(long groupId) {
        getLocalPreferences().setGroupId(groupId);
    }

    public int getTimeout() {
        return getLocalPreferences().getTimeout();
    }

    public void setTimeout(int timeout) {
        getLocalPreferences().setTimeout(timeout);
    }

    public int getAudioLevel() {
        return getLocalPreferences().getAudioLevel();
    }

    public void setAudioLevel(int audioLevel) {
        getLocalPreferences().setAudioLevel(audioLevel);
    }

    public long getGroupMemberId() {
        return getLocalPreferences().getGroupMemberId();
    }

    public void setGroupMemberId(long groupMemberId) {
        getLocalPreferences().setGroupMemberId(groupMemberId);
    }

    public long getLastCheck() {
        return getLocalPreferences().getLastCheck();
    }

    public void setLastCheck(long lastCheck) {
        getLocalPreferences().setLastCheck(lastCheck);
    }

    public boolean isFirstRun() {
        return getLocalPreferences().isFirstRun();
    }

    public void setIsFirstRun(boolean isFirstRun) {
        getLocalPreferences().setIsFirstRun(isFirstRun);
    }

    public boolean isDisableScreenSaver() {
        return getLocalPreferences().isDisableScreenSaver();
    }

    public void setIsDisableScreenSaver(boolean isDisableScreenSaver) {
        getLocalPreferences().setIsDisableScreenSaver(isDisableScreenSaver);
    }

    public long getTidalLoggedDatetime() {
        return getLocalPreferences().getTidalLoggedDatetime();
    }

    public void setTidalLoggedDatetime(long tidalLoginDatetime) {
        getLocalPreferences().setTidalLoggedDatetime(tidalLoginDatetime);
    }

    public long getStartTime() {
        return getLocalPreferences().getStartTime();
    }

    public void setStartTime(long startTime) {
        getLocalPreferences().setStartTime(startTime);
    }

    public long getBootTime() {
        return getLocalPreferences().getBootTime();
    }

    public void setBootTime(long bootTime) {
        getLocalPreferences().setBootTime(bootTime);
    }

    public int getLastPlayedIndex() {
        return getLocalPreferences().getLastPlayedIndex();
    }

    public void setLastPlayedIndex(int lastPlayedIndex) {
        getLocalPreferences().setLastPlayedIndex(lastPlayedIndex);
    }

    public boolean isReportAfterRestart() {
        return getLocalPreferences().isReportAfterRestart();
    }

    public void setIsReportAfterRestart(boolean isReportAfterRestart) {
        getLocalPreferences().setIsReportAfterRestart(isReportAfterRestart);
    }

    public boolean isReportVersion() {
        return getLocalPreferences().isReportVersion();
    }

    public void setIsReportVersion(boolean isReportVersion) {
        getLocalPreferences().setIsReportVersion(isReportVersion);
    }

    public boolean isReportChannel() {
        return getLocalPreferences().isReportChannel();
    }

    public void setReportChannel(boolean reportChannel) {
        getLocalPreferences().setReportChannel(reportChannel);
    }

    public boolean isReportAfterReboot() {
        return getLocalPreferences().isReportAfterReboot();
    }

    public void setIsReportAfterReboot(boolean isReportAfterReboot) {
        getLocalPreferences().setIsReportAfterReboot(isReportAfterReboot);
    }

    public boolean isAlertMode() {
        return getLocalPreferences().isAlertMode();
    }

    public void setIsAlertMode(boolean isAlertMode) {
        getLocalPreferences().setIsAlertMode(isAlertMode);
    }

    public long getLastHeartbeatTime() {
        return getLocalPreferences().getLastHeartbeatTime();
    }

    public void setLastHeartbeatTime(long lastHeartbeatTime) {
        getLocalPreferences().setLastHeartbeatTime(lastHeartbeatTime);
    }

    public long getLastValidDatetime() {
        return getLocalPreferences().getLastValidDatetime();
    }

    public void setLastValidDatetime(long lastValidDatetime) {
        getLocalPreferences().setLastValidDatetime(lastValidDatetime);
    }

    /**
     * The auth token is held as a double; the same double type keys the map returned by
     * getAuthTokens.
     */
    public double getAuthToken() {
        return getLocalPreferences().getAuthToken();
    }

    public void setAuthToken(double authToken) {
        getLocalPreferences().setAuthToken(authToken);
    }

    public int getLastChannelPlayedId() {
        return getLocalPreferences().getLastChannelPlayedId();
    }

    public void setLastChannelPlayedId(int lastChannelPlayedId) {
        getLocalPreferences().setLastChannelPlayedId(lastChannelPlayedId);
    }

    public String getMachineVersion() {
        return getLocalPreferences().getMachineVersion();
    }

    public void setMachineVersion(String machineVersion) {
        getLocalPreferences().setMachineVersion(machineVersion);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so no write
     * error comes back to the caller; the same holds for every setter below.
     */
    public void setValue(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * A missing key reads back as an empty string, not null.
     */
    public String getStringValue(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public void setValue(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences has no double type, so the value is stored as its raw 64-bit pattern in a
     * long; getDoubleValue reverses this, and 1.5 written here reads back as exactly 1.5.
     */
    public void setValue(String key, double value) {
        getSharedPreferences().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public void setValue(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public void setValue(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads back as false.
     */
    public boolean getBooleanValue(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    /**
     * A missing key yields the bits of -1 widened to double, so the result is -1.0. A key written
     * by setValue(key, long) is reinterpreted as a bit pattern here rather than converted, so the
     * number comes back different.
     */
    public double getDoubleValue(String key) {
        return Double.longBitsToDouble(getSharedPreferences().getLong(key, Double.doubleToLongBits(-1)));
    }

    /**
     * A missing key yields -1. A key written by setValue(key, double) returns the raw bit pattern,
     * and a key stored as an int makes SharedPreferences throw ClassCastException.
     */
    public long getLongValue(String key) {
        return getSharedPreferences().getLong(key, -1);
    }

    /**
     * A missing key yields -1. SharedPreferences throws ClassCastException if the key was stored
     * with another type, such as a long from setValue(key, long).
     */
    public int getIntValue(String key) {
        return getSharedPreferences().getInt(key, -1);
    }

    /**
     * Deletes the entry, after which the getters above return their defaults: "", false, -1 or
     * -1.0.
     */
    public void remove(String key){
        getSharedPreferences().edit().remove(key).apply();
    }

    /**
     * If the key was never written the JSON is an empty string, and Gson returns null for it, so
     * callers get null rather than an empty map. The TypeToken makes Gson parse the JSON object's
     * string keys into Double keys, so {"1.5":100} becomes a map of 1.5 to 100L.
     */
    public Map<Double , Long> getAuthTokens(){
        String json = getSharedPreferences().getString(KEY_AUTH_TOKENS, "");
        Type type = new TypeToken<Map<Double,Long>>(){}.getType();
        return new Gson().fromJson(json,type);
    }

    /**
     * The map is stored as one JSON object with Double keys written as strings; a null map is
     * written as the text "null", which getAuthTokens reads back as null.
     */
    public void setAuthTokens(Map<Double , Long> authTokens){
        String json = new Gson().toJson(authTokens);
        getSharedPreferences().edit().putString(KEY_AUTH_TOKENS, json).apply();
    }

}
