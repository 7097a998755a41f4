/*
 * Holds one player's settings as Gson fills them from JSON objects whose keys match the
 * @SerializedName annotations, and hands them out through getters that turn raw values into what
 * callers use. Several getters normalize on the way out: null or empty strings come back as "",
 * integer codes become enums through lookup methods, and numbers are clamped or replaced by
 * defaults. Only a handful of fields have setters, so most values change only through a fresh
 * deserialization. The class is Serializable, and its fixed serialVersionUID is what lets a
 * serialized copy load back into this class.
 */
package net.dravavan.android.imsmediaplayer.common.model.config;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.PlayerAppStage;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;

public class PlayerConfig implements Serializable {

    /**
     * Maps the integer PlayerFamily code from the config to a named constant, and each constant
     * carries its code in mID.
     */
    public enum PlayerFamily {
        DOOR_SIGN(1),
        NORMAL(0);

        private int mID;

        PlayerFamily(int mID) {
            this.mID = mID;
        }

        public int getId() {
            return mID;
        }

        /**
         * Scans values() in order and returns the first constant whose code equals id, so 1 gives
         * DOOR_SIGN and 0 gives NORMAL. Any other code returns null.
         */
        public static PlayerFamily getPlayerFamilyByID(int id) {
            for (PlayerFamily playerFamily : PlayerFamily.values()) {
                if (playerFamily.getId() == id) {
                    return playerFamily;
                }
            }
            return null;
        }
    }

    private static final long serialVersionUID = 7648674665646601772L;

    @SerializedName("PlayerAppStage")
    private int mPlayerAppStage;

    @SerializedName("Logging")
    private String mLogging;

    @SerializedName("IsNetworkRecovery")
    private boolean mIsNetworkRecoveryON;

    @SerializedName("TypeOfPlayer")
    private String mTypeOfPlayer;

    @SerializedName("ChannelTargetHeight")
    private int mChannelTargetHeight;
    @SerializedName("ChannelTargetWidth")
    private int mChannelTargetWidth;

    @SerializedName("PlayerFamily")
    private int mPlayerFamily;

    @SerializedName("AudioDevice")
    private String mAudioDevice;

    /**
     * Holds the ScreensaverTimeout value as received, in seconds. getTimeout and setTimeout work
     * on this raw number, while getScreensaverTimeout converts it.
     */
    @SerializedName("ScreensaverTimeout")
    private int mTimeout;

    /**
     * Returns milliseconds derived from the stored seconds. Values from 1 to 4 give 5000. Zero or
     * negative, including a missing key, gives 60000. Anything else is multiplied by 1000, so 10
     * gives 10000. The stored seconds are left as they are, so every call gives the same result.
     */
    public int getScreensaverTimeout(){
        if(mTimeout < 5 && mTimeout>0){
            return 5000;
        }else if(mTimeout<=0){
            return 60000;
        }else{
            return mTimeout *1000;
        }
    }

    @SerializedName("IsTouch")
    private boolean mIsTouch;

    @SerializedName("IsSimpleTouch")
    private boolean mIsSimpleTouch;

    @SerializedName("IsRemoteControl")
    private boolean mIsRemoteControl;


    @SerializedName("IsExplicitContent")
    private boolean mIsExplicit;


    @SerializedName("IsScreenSaver")
    private boolean mIsScreenSaver;

    @SerializedName("IsDownloadInServiceHours")
    private boolean mIsDownloadInServiceHours;


    @SerializedName("IsAllowStreaming")
    private boolean mIsAllowStreaming;


    @SerializedName("LicenceUserName")
    private String mLicenceUserName;

    @SerializedName("LicencePassword")
    private String mLicencePassword;


    @SerializedName("IsPixelShift")
    private boolean mIsPixelShift;

    @SerializedName("WakeUpTimer")
    private int mWakeUpTimer;

    @SerializedName("ScreenControl")
    private boolean mScreenControl;

    @SerializedName("ChannelId")
    private long mChannelId;

    @SerializedName("ChannelName")
    private String mChannelName;

    @SerializedName("MachineID")
    private long mMachineID;


    @SerializedName("MachineApplicationId")
    private long mMachineApplicationId;

    /**
     * The JSON key UID fills the value that getMachineName returns.
     */
    @SerializedName("UID")
    private String mMachineName;


    @SerializedName("IsChannelProtected")
    private boolean mIsChannelProtected;

    @SerializedName("ChannelOrientation")
    private boolean mIsPortrait;

    @SerializedName("Audiolevel")
    private  int mAudiolevel;

    @SerializedName("ContentType")
    private  String  mContentType;

    @SerializedName("ChannelFor")
    private  String  mChannelFor;

    private double  pollingBandwidth;

    private double  pollingBandwidth2;

    @SerializedName("IsAutoAppUpdate")
    private  boolean mIsAutoAppUpdate;

    @SerializedName("IsTimeAutoSync")
    private  boolean mIsTimeAutoSync;

    @SerializedName("IsCache")
    private  boolean mIsCache;

    public boolean isSimpleTouch() {
        return mIsSimpleTouch;
    }

    public boolean isTouch() {
        return mIsTouch;
    }

    /**
     * Converts the stored code through PlayerAppStage.getPlayerAppStage on each call, so a
     * setPlayerAppStage call takes effect on the next read.
     */
    public PlayerAppStage getPlayerAppStage() {
        return PlayerAppStage.getPlayerAppStage(mPlayerAppStage);
    }

    public void setPlayerAppStage(int playerAppStage) {
        this.mPlayerAppStage = playerAppStage;
    }

    public boolean isLogging() {
        // True only when Logging is the text "1", so null, empty, "0" or "true" all give false.
        // The isEmpty test runs first, so equalsIgnoreCase is never called on null.
        return !TextUtils.isEmpty(mLogging) && mLogging.equalsIgnoreCase("1");
    }

    public boolean isNetworkRecoveryON(){return mIsNetworkRecoveryON;}


    public String getTypeOfPlayer () {return this.mTypeOfPlayer;}

    /**
     * Parses the TypeOfPlayer string as a number and returns it only when it lies between 0.1 and
     * 60 inclusive, and anything else gives 1.0. For example "2.5" returns 2.5, while "0.05",
     * "75", null, empty or text that Utils.isNumeric rejects all return 1.0. The short-circuit
     * checks skip parseDouble in those last three cases.
     */
    public double getPollingBandwidth() {
            if(!TextUtils.isEmpty(this.mTypeOfPlayer) && Utils.isNumeric(this.mTypeOfPlayer)
                    && Double.parseDouble(mTypeOfPlayer) >= 0.1 && Double.parseDouble(mTypeOfPlayer) <= 60) {

               return Double.parseDouble(this.mTypeOfPlayer);

            }else{

                return 1.0;
            }

      }


    public int getChannelTargetHeight() {return this.mChannelTargetHeight;}
    public int getChannelTargetWidth() {return this.mChannelTargetWidth;}

    /**
     * Returns null when the stored code is neither 0 nor 1, so callers must check the result
     * before switching on it.
     */
    public PlayerFamily getPlayerFamily() {
        return PlayerFamily.getPlayerFamilyByID(mPlayerFamily);
    }

    public void setAudioDevice(String audioDevice) {
        this.mAudioDevice = audioDevice;
    }

    /**
     * Null or empty becomes "", so this getter never returns null, and neither do the licence,
     * channel name, machine name and content type getters.
     */
    public String getAudioDevice() {
        return TextUtils.isEmpty(mAudioDevice)?"":mAudioDevice;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public void setTimeout(int timeout) {
        this.mTimeout = timeout;
    }

    public boolean isScreenSaver() {
        return mIsScreenSaver;
    }

    public void setScreenSaver(boolean screenSaver) {
        mIsScreenSaver = screenSaver;
    }

    public boolean isRemoteControl() {
        return mIsRemoteControl;
    }

    public boolean isExplicit(){return mIsExplicit;}

    public boolean isDownloadInServiceHours(){return mIsDownloadInServiceHours;}

    public boolean isAllowStreaming() {
        return mIsAllowStreaming;
    }

    public void setAllowStreaming(boolean allowStreaming) {
        mIsAllowStreaming = allowStreaming;
    }

    public String getLicenceUserName() {
        return TextUtils.isEmpty(mLicenceUserName)?"":mLicenceUserName;
    }

    public String getLicencePassword() {
        return TextUtils.isEmpty(mLicencePassword)?"":mLicencePassword;
    }

    public boolean isPixelShift() {
        return mIsPixelShift;
    }

    /**
     * A zero or negative value, including a missing key, is replaced by 30 and stored, so this
     * getter writes to the object. A positive value such as 45 comes back unchanged.
     */
    public int getWakeUpTimer() {
        if (mWakeUpTimer<=0) {
            mWakeUpTimer = 30;
        }
        return mWakeUpTimer;
    }

    public boolean isScreenControl() {
        return mScreenControl;
    }


    public long getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return TextUtils.isEmpty(mChannelName)?"":mChannelName;
    }

    public void setChannelName(String channelName) {mChannelName = channelName;}

    public long getMachineID() {
        return mMachineID;
    }


    public long getMachineApplicationId() {
        return mMachineApplicationId;
    }


    public String getMachineName() {return TextUtils.isEmpty(mMachineName)?"":mMachineName;}


    public boolean isChannelProtected() {
        return mIsChannelProtected;
    }

    public boolean isPortrait() {
        return mIsPortrait;
    }

    public int getAudioLevel() {
        return this.mAudiolevel;
    }

    /**
     * Clamps to 0 through 100 before storing: -5 becomes 0, 150 becomes 100 and 40 stays 40. Gson
     * fills the field directly by reflection, so a value loaded from JSON is not clamped.
     */
    public void setAudioLevel(int mAudiolevel) {
        if(mAudiolevel < 0){
            mAudiolevel = 0;
        }else if(mAudiolevel > 100){
            mAudiolevel = 100;
        }
        this.mAudiolevel = mAudiolevel;
    }

    public String getContentType() {
        return TextUtils.isEmpty(mContentType)?"":mContentType;
    }

    /**
     * A null or empty content type maps to UNKNOWN without calling getValueById, and any other
     * string is passed to getValueById as it stands.
     */
    public MediaInfo.ContentType getMediaContentType() {
        return TextUtils.isEmpty(mContentType)?MediaInfo.ContentType.UNKNOWN: MediaInfo.ContentType.getValueById(mContentType);
    }

    /**
     * Unlike the other string getters, returns null when ChannelFor was absent from the JSON.
     */
    public String getChannelFor() {
        return this.mChannelFor;
    }


    public boolean isAutoAppUpdate() {
        return mIsAutoAppUpdate;
    }

    public boolean isTimeAutoSync() {
        return mIsTimeAutoSync;
    }

    public boolean isCache() {
        return mIsCache;
    }
}
