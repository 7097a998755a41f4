/*
 * Holds one device record read from JSON, with each field bound to a fixed key through Gson's
 * @SerializedName, and implements Serializable so the whole object can be stored or passed on.
 * Most fields are private with getters only, so within this class only the constructor or
 * reflection can assign them. The power switch flag, the nested power status, the input port and
 * the thumbnail also have setters. Power details live in the nested OmniPowerStatus, which is
 * serialized with the device, while the thumbnail Bitmap is transient and is carried by neither
 * form.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class DbDevice implements Serializable {

    /**
     * Java serialization compares this value when it reads a stored object, so changing it makes
     * every DbDevice written with the old value fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = -6993670338339007780L;

    /**
     * A missing IsPowerSwitch key leaves this false, the same as an explicit false, so callers
     * cannot tell the two cases apart.
     */
    @SerializedName("IsPowerSwitch")
    private boolean mIsPowerSwitch;

    public boolean isPowerSwitch() {
        return mIsPowerSwitch;
    }

    public void setPowerSwitch(boolean powerSwitch) {
        this.mIsPowerSwitch = powerSwitch;
    }

    /**
     * Nested JSON object that is null when the key is absent or null, so callers of
     * getOmniPowerStatus must check it before reading its fields.
     */
    @SerializedName("OmniPowerStatus")
    private OmniPowerStatus mOmniPowerStatus;

    public OmniPowerStatus getOmniPowerStatus() {
        return mOmniPowerStatus;
    }

    public void setOmniPowerStatus(OmniPowerStatus omniPowerStatus) {
        this.mOmniPowerStatus = omniPowerStatus;
    }

    /**
     * 设备的IP地址
     */
    @SerializedName("MachineIP")
    private String mMachineIp;
    /**
     * Port used with mMachineIp; as an int it reads 0 when the JSON omits it, and no range check
     * is applied.
     */
    @SerializedName("RemoteControlPort")
    private int mRemoteControlPort;
    @SerializedName("IsBeta")
    private boolean mIsBeta;
    @SerializedName("AdminOnMainMonitor")
    private boolean mAdminOnMainMonitor;
    @SerializedName("ApplicationID")
    private long mApplicationID;
    @SerializedName("ApplicationStage")
    private String mApplicationStage;
    @SerializedName("AudioDevice")
    private long mAudioDevice;
    @SerializedName("AudioDeviceName")
    private String mAudioDeviceName;
    @SerializedName("AutoPosition")
    private boolean mAutoPosition;
    @SerializedName("ChannelID")
    private long mChannelID;
    @SerializedName("ChannelName")
    private String mChannelName;

    @SerializedName("InputPort")
    private String mInputPort;

    public String getInputPort() {
        return mInputPort;
    }

    public void setInputPort(String inputPort) {
        this.mInputPort = inputPort;
    }

    public boolean isBeta() {
        return mIsBeta;
    }

    public boolean isAdminOnMainMonitor() {
        return mAdminOnMainMonitor;
    }

    public long getApplicationID() {
        return mApplicationID;
    }

    public String getApplicationStage() {
        return mApplicationStage;
    }

    public long getAudioDevice() {
        return mAudioDevice;
    }

    public String getAudioDeviceName() {
        return mAudioDeviceName;
    }

    public boolean isAutoPosition() {
        return mAutoPosition;
    }

    public long getChannelID() {
        return mChannelID;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public boolean isAlert() {
        return mIsAlert;
    }

    public long getLocationID() {
        return mLocationID;
    }

    public long getMachineApplicationId() {
        return mMachineApplicationId;
    }

    public long getMachineId() {
        return mMachineID;
    }

    public String getMachineName() {
        return mMachineName;
    }

    public String getModel() {
        return mModel;
    }

    public boolean isMusicServices() {
        return mMusicServices;
    }

    /**
     * The four position values are plain ints from PositionX, PositionY, PositionW and PositionH,
     * returned without bounds checks, so negative or zero sizes pass through unchanged.
     */
    public int getPositionH() {
        return mPositionH;
    }

    public int getPositionW() {
        return mPositionW;
    }

    public int getPositionX() {
        return mPositionX;
    }

    public int getPositionY() {
        return mPositionY;
    }

    public boolean isPowerSave() {
        return mPowerSave;
    }

    public String getMachineIp() {
        return mMachineIp;
    }

    public int getRemoteControlPort() {
        return mRemoteControlPort;
    }

    /**
     * These fields are declared after the getters that read them, which Java allows; Gson matches
     * them by the annotated key, not by position.
     */
    @SerializedName("IsAlert")
    private boolean mIsAlert;
    @SerializedName("LocationID")
    private long mLocationID;
    @SerializedName("MachineApplicationId")
    private long mMachineApplicationId;
    /**
     * MachineID and MachineApplicationId are separate keys, and getMachineId returns only this
     * one.
     */
    @SerializedName("MachineID")
    private long mMachineID;
    @SerializedName("MachineName")
    private String mMachineName;
    @SerializedName("Model")
    private String mModel;
    @SerializedName("MusicServices")
    private boolean mMusicServices;
    @SerializedName("PositionH")
    private int mPositionH;
    @SerializedName("PositionW")
    private int mPositionW;
    @SerializedName("PositionX")
    private int mPositionX;
    @SerializedName("PositionY")
    private int mPositionY;
    @SerializedName("PowerSave")
    private boolean mPowerSave;
    @SerializedName("QuattroRadio")
    private boolean mQuattroRadio;
    @SerializedName("ScreenControl")
    private boolean mScreenControl;

    /**
     * This is the only declared constructor, so the class has no no-argument constructor. An
     * instance built here has only the IP and port set, and every other field keeps its Java
     * default of false, 0 or null.
     */
    @Deprecated
    public DbDevice(String machineIp, int remoteControlPort) {
        this.mMachineIp = machineIp;
        this.mRemoteControlPort = remoteControlPort;
    }

    /**
     * Power state of the device, nested under the OmniPowerStatus key. Its fields are public, so
     * they can be read or written directly as well as through the accessors. The accessors add no
     * checks beyond the empty guard in getNumber.
     */
    public static class OmniPowerStatus implements Serializable {
        private static final long serialVersionUID = -7785270001022406822L;


        @SerializedName("OPDeviceID")
        public int mOPDeviceID;

        @SerializedName("IsMasterSetCorrect")
        public boolean mIsMasterSetCorrect;
        @SerializedName("Number")
        public String mNumber;

        @SerializedName("Status")
        public int mStatus;

        @SerializedName("Temperature")
        public int mTemperature;

        @SerializedName("TemperatureControl")
        public String mTemperatureControl;
        @SerializedName("ScheduleControl")
        public String mScheduleControl;

        @SerializedName("DelayControl")
        public String mDelayControl;

        @SerializedName("RecentMessage")
        public String mRecentMessage;

        @SerializedName("LastUpdated")
        public DateTime mLastUpdated;
        @SerializedName("CommandCount")
        public int mCommandCount;
        @SerializedName("CurrentCommand")
        public String mCurrentCommand;

        public int getOPDeviceID() {
            return mOPDeviceID;
        }

        public void setOPDeviceID(int opDeviceID) {
            mOPDeviceID = opDeviceID;
        }

        public boolean isMasterSetCorrect() {
            return mIsMasterSetCorrect;
        }

        public void setMasterSetCorrect(boolean masterSetCorrect) {
            mIsMasterSetCorrect = masterSetCorrect;
        }

        public String getNumber() {
            // TextUtils.isEmpty is true for both null and a zero-length string, so a null value,
            // "" and an absent key all give "", while any other value, even "  ", is returned
            // unchanged.
            return TextUtils.isEmpty(mNumber) ? "" : mNumber;
        }

        public void setNumber(String number) {
            mNumber = number;
        }

        public int getStatus() {
            return mStatus;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public int getTemperature() {
            return mTemperature;
        }

        public void setTemperature(int temperature) {
            mTemperature = temperature;
        }

        public String getTemperatureControl() {
            return mTemperatureControl;
        }

        public void setTemperatureControl(String temperatureControl) {
            mTemperatureControl = temperatureControl;
        }

        public String getScheduleControl() {
            return mScheduleControl;
        }

        public void setScheduleControl(String scheduleControl) {
            mScheduleControl = scheduleControl;
        }

        public String getDelayControl() {
            return mDelayControl;
        }

        public void setDelayControl(String delayControl) {
            mDelayControl = delayControl;
        }

        public String getRecentMessage() {
            return mRecentMessage;
        }

        public void setRecentMessage(String recentMessage) {
            mRecentMessage = recentMessage;
        }

        public DateTime getLastUpdated() {
            return mLastUpdated;
        }

        public void setLastUpdated(DateTime lastUpdated) {
            mLastUpdated = lastUpdated;
        }

        public int getCommandCount() {
            return mCommandCount;
        }

        public void setCommandCount(int commandCount) {
            mCommandCount = commandCount;
        }

        public String getCurrentCommand() {
            return mCurrentCommand;
        }

        public void setCurrentCommand(String currentCommand) {
            mCurrentCommand = currentCommand;
        }
    }

    /**
     * Bitmap does not implement Serializable. Being transient, this field is skipped by Java
     * serialization and by Gson's default mapping despite the annotation, so after either round
     * trip it is null and must be set again with setThumbnail.
     */
    @SerializedName("Thumbnail")
    private transient Bitmap mThumbnail;

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.mThumbnail = thumbnail;
    }

}
