/*
 * Collects player and machine details in fields that Gson maps to the JSON keys named in their
 * @SerializedName annotations. Callers fill an instance through its setters and pass it on for
 * serialization. Every field has a setter, but only the machine name, group id, group member id
 * and beta flag can be read back here. Fields never set keep Java defaults: null strings, false
 * flags and zero numbers.
 */
package net.dravavan.android.imsmediaplayer.common.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Only silences IDE spell checks on the key names and has no effect at run time.
 */
@SuppressWarnings("SpellCheckingInspection")
public class PlayerConfigDTO implements Serializable {

    /**
     * Kept fixed so that a serialized instance loads back into this class.
     */
    private static final long serialVersionUID = -8761489995633192164L;

    /**
     * Serialized under the key MachineName, whereas PlayerConfig reads the machine name from the
     * key UID.
     */
    @SerializedName("MachineName")
    private String mMachineName;

    @SerializedName("AudioDevice")
    private String mAudioDevice;

    @SerializedName("IsBeta")
    private boolean mIsBeta;

    @SerializedName("IsAdminOnMainMonitor")
    private boolean mIsAdminOnMainMonitor;

    @SerializedName("IsAlert")
    private boolean mIsAlert;

    @SerializedName("IsAutoPosition")
    private boolean mIsAutoPosition;

    @SerializedName("IsScreenControl")
    private boolean mIsScreenControl;

    @SerializedName("Model")
    private String mModel;

    @SerializedName("PlayerStage")
    private int mPlayerStage;

    /**
     * The four position values accept any int, and no range or consistency check is applied before
     * they are serialized.
     */
    @SerializedName("PositionH")
    private int mPositionH;

    @SerializedName("PositionW")
    private int mPositionW;

    @SerializedName("PositionX")
    private int mPositionX;

    @SerializedName("PositionY")
    private int mPositionY;

    @SerializedName("MachineID")
    private long mMachineID;

    /**
     * The key is ChannelID with a capital D, while PlayerConfig reads ChannelId. Gson matches key
     * names case-sensitively, so the two spellings are distinct keys.
     */
    @SerializedName("ChannelID")
    private long mChannelID;

    @SerializedName("ChannelName")
    private String mChannelName;

    @SerializedName("LocationID")
    private long mLocationID;

    @SerializedName("MachineApplicationID")
    private long mMachineApplicationID;

    @SerializedName("GroupId")
    private long mGroupId;

    @SerializedName("GroupMemberId")
    private long mGroupMemberId;

    public void setAudioDevice(String audioDevice) { this.mAudioDevice = audioDevice; }

    public void setIsBeta(boolean isBeta) {
        this.mIsBeta = isBeta;
    }

    public void setAdminOnMainMonitor(boolean adminOnMainMonitor) {
        this.mIsAdminOnMainMonitor = adminOnMainMonitor;
    }

    public void setAlert(boolean alert) {
        this.mIsAlert = alert;
    }

    public void setAutoPosition(boolean autoPosition) {
        this.mIsAutoPosition = autoPosition;
    }

    public void setScreenControl(boolean screenControl) {
        this.mIsScreenControl = screenControl;
    }

    public void setModel(String model) {
    	this.mModel = model;
    }

    public void setPlayerStage(int playerStage) {
    	this.mPlayerStage = playerStage;
    }

    public void setPositionH(int positionH) {
    	this.mPositionH = positionH;
    }

    public void setPositionW(int positionW) {
    	this.mPositionW = positionW;
    }

    public void setPositionX(int positionX) {
    	this.mPositionX = positionX;
    }

    public void setPositionY(int positionY) {
    	this.mPositionY = positionY;
    }

    public void setMachineID(long machineID) {
    	this.mMachineID = machineID;
    }

    public void setChannelID(long channelID) {
    	this.mChannelID = channelID;
    }

    public void setChannelName(String channelName) {
    	this.mChannelName = channelName;
    }

    public void setLocationID(long locationID) {
    	this.mLocationID = locationID;
    }

    public void setMachineApplicationID(long machineApplicationID) {
    	this.mMachineApplicationID = machineApplicationID;
    }

    public void setMachineName(String machineName) {
    	this.mMachineName = machineName;
    }

    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }

    public void setGroupMemberId(long groupMemberId) {
        this.mGroupMemberId = groupMemberId;
    }

    public String getMachineName(){
    	return mMachineName;
    }

    public long getGroupId(){
        return mGroupId;
    }

    public long getGroupMemberId(){
        return mGroupMemberId;
    }

    /**
     * Named getIsBeta rather than isBeta. Gson reads the field and not this method, so the JSON
     * key stays IsBeta.
     */
    public boolean getIsBeta(){
    	return mIsBeta;
    }
}
