/*
 * Builds the JSON body for saving a machine's asset inventory: one wrapper object whose only key,
 * "machineAsset", holds a MachineAsset tree. Gson serializes the tree by field, using each
 * @SerializedName string as the JSON key. Callers create a MachineAsset, fill it through setters,
 * attach lists of AudioCard, Channel, Monitor, Storage and ThirdPartySW objects, then hand it to
 * the wrapper's constructor. The nested types have setters but no getters, so from Java they are
 * write-only and their data leaves the app through serialization. Every type implements
 * Serializable, so the graph can also go through Java object serialization; a field value that
 * isn't Serializable would make that fail at runtime.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Produces the outer shape {"machineAsset": {...}}; all inventory data sits one level down in the
 * nested object.
 */
public class AssetSaveRequestData implements Serializable {

    /**
     * The annotation, not the Java field name, decides the JSON key, so the field can be renamed
     * freely but changing this string changes the payload. This outer key is lower camel case
     * while every key inside MachineAsset starts with a capital letter.
     */
    @SerializedName("machineAsset")
    private MachineAsset mMachineAsset;

    /**
     * Keeps the reference it is given without copying, so setter calls made later on the same
     * MachineAsset still show up when this wrapper is serialized. A null argument is accepted;
     * with Gson's default settings null fields are left out, so the result would be an empty
     * object {}.
     */
    public AssetSaveRequestData(MachineAsset machineAsset) {
        this.mMachineAsset = machineAsset;
    }

    /**
     * Returns the same instance passed to the constructor, not a copy, so changes made through it
     * affect this request.
     */
    public MachineAsset getMachineAsset() {
        return mMachineAsset;
    }

    /**
     * Flat record of host facts. Primitive fields default to false or 0 and Gson always writes
     * them, while object fields that are never set stay null and Gson leaves them out by default.
     * Example: a new MachineAsset with only setHostName("box") called serializes to HostName "box"
     * plus IsPlayerAlertReported, IsTimeAutoSet, IsTimezoneAutoSet and IsWifi all false and
     * RemoteControlPort 0.
     */
    public static class MachineAsset implements Serializable {

        /**
         * Joda DateTime values; AssetInfoTime, BootTime and MachineCurrentTime are the three time
         * fields of this type.
         */
        @SerializedName("AssetInfoTime")
        private DateTime mAssetInfoTime;

        /**
         * List fields store the caller's list by reference, so adding to that list after the
         * setter call still changes the output.
         */
        @SerializedName("AudioCards")
        private List<AudioCard> mAudioCards;

        @SerializedName("Bios")
        private String mBios;

        @SerializedName("BootTime")
        private DateTime mBootTime;

        @SerializedName("Channels")
        private List<Channel> mChannels;

        @SerializedName("Cpu")
        private String mCpu;

        @SerializedName("Dhcp")
        private String mDhcp;

        @SerializedName("Dns")
        private String mDns;

        @SerializedName("Domain")
        private String mDomain;

        @SerializedName("Gateway")
        private String mGateway;

        @SerializedName("HostName")
        private String mHostName;

        @SerializedName("Ip")
        private String mIp;

        /**
         * These four booleans can't be absent from the JSON: leaving them unset sends false, so
         * "not known" and "no" look the same.
         */
        @SerializedName("IsPlayerAlertReported")
        private boolean mIsPlayerAlertReported;

        @SerializedName("IsTimeAutoSet")
        private boolean mIsTimeAutoSet;

        @SerializedName("IsTimezoneAutoSet")
        private boolean mIsTimezoneAutoSet;

        @SerializedName("IsWifi")
        private boolean mIsWifi;

        @SerializedName("LoggedInUser")
        private String mLoggedInUser;

        @SerializedName("Mac")
        private String mMac;

        @SerializedName("MachineCurrentTime")
        private DateTime mMachineCurrentTime;

        /**
         * Timezone is a free-form string; nothing here checks its format against the DateTime
         * fields.
         */
        @SerializedName("MachineTimezone")
        private String mMachineTimezone;

        @SerializedName("Mask")
        private String mMask;

        @SerializedName("Memory")
        private String mMemory;

        @SerializedName("Monitors")
        private List<Monitor> mMonitors;

        @SerializedName("Os")
        private String mOs;

        @SerializedName("PcDescription")
        private String mPcDescription;

        @SerializedName("PcManufacturer")
        private String mPcManufacturer;

        @SerializedName("PcModel")
        private String mPcModel;

        /**
         * Unset means 0 in the payload, since an int can't be null.
         */
        @SerializedName("RemoteControlPort")
        private int mRemoteControlPort;

        @SerializedName("SOCTechnology")
        private String mSOCTechnology;

        @SerializedName("ServicePack")
        private String mServicePack;

        @SerializedName("ServiceTag")
        private String mServiceTag;

        @SerializedName("Storage")
        private List<Storage> mStorage;

        @SerializedName("ThirdPartySW")
        private List<ThirdPartySW> mThirdPartySW;

        @SerializedName("WAUOptions")
        private String mWAUOptions;

        /**
         * Setters only assign; none validates, trims or copies its argument, and calling one twice
         * keeps the last value.
         */
        public void setAssetInfoTime(DateTime mAssetInfoTime) {
            this.mAssetInfoTime = mAssetInfoTime;
        }

        public void setAudioCards(List<AudioCard> mAudioCards) {
            this.mAudioCards = mAudioCards;
        }

        public void setSOCTechnology(String mSOCTechnology) {
            this.mSOCTechnology = mSOCTechnology;
        }

        /**
         * The setter names for the boolean fields drop the "Is" prefix, but the JSON keys keep it,
         * for example IsTimezoneAutoSet.
         */
        public void setTimezoneAutoSet(boolean mIsTimezoneAutoSet) {
            this.mIsTimezoneAutoSet = mIsTimezoneAutoSet;
        }

        public void setTimeAutoSet(boolean mIsTimeAutoSet) {
            this.mIsTimeAutoSet = mIsTimeAutoSet;
        }

        public void setMachineTimezone(String mMachineTimezone) {
            this.mMachineTimezone = mMachineTimezone;
        }

        public void setMachineCurrentTime(DateTime mMachineCurrentTime) {
            this.mMachineCurrentTime = mMachineCurrentTime;
        }

        public void setBios(String mBios) {
            this.mBios = mBios;
        }

        public void setBootTime(DateTime mBootTime) {
            this.mBootTime = mBootTime;
        }

        public void setChannels(List<Channel> mChannels) {
            this.mChannels = mChannels;
        }

        public void setCpu(String mCpu) {
            this.mCpu = mCpu;
        }

        public void setDhcp(String mDhcp) {
            this.mDhcp = mDhcp;
        }

        public void setDns(String mDns) {
            this.mDns = mDns;
        }

        public void setDomain(String mDomain) {
            this.mDomain = mDomain;
        }

        public void setGateway(String mGateway) {
            this.mGateway = mGateway;
        }

        public void setHostName(String mHostName) {
            this.mHostName = mHostName;
        }

        public void setIp(String mIp) {
            this.mIp = mIp;
        }

        /**
         * Sets the IsPlayerAlertReported key; like the other boolean setters, false here is the
         * same as never calling it.
         */
        public void setPlayerAlertReported(boolean mIsPlayerAlertReported) {
            this.mIsPlayerAlertReported = mIsPlayerAlertReported;
        }

        public void setWifi(boolean mIsWifi) {
            this.mIsWifi = mIsWifi;
        }

        public void setLoggedInUser(String mLoggedInUser) {
            this.mLoggedInUser = mLoggedInUser;
        }

        public void setMac(String mMac) {
            this.mMac = mMac;
        }

        public void setMask(String mMask) {
            this.mMask = mMask;
        }

        public void setMemory(String mMemory) {
            this.mMemory = mMemory;
        }

        public void setMonitors(List<Monitor> mMonitors) {
            this.mMonitors = mMonitors;
        }

        public void setOs(String mOs) {
            this.mOs = mOs;
        }

        public void setPcDescription(String mPcDescription) {
            this.mPcDescription = mPcDescription;
        }

        public void setPcManufacturer(String mPcManufacturer) {
            this.mPcManufacturer = mPcManufacturer;
        }

        public void setPcModel(String mPcModel) {
            this.mPcModel = mPcModel;
        }

        public void setRemoteControlPort(int mRemoteControlPort) {
            this.mRemoteControlPort = mRemoteControlPort;
        }

        public void setServicePack(String mServicePack) {
            this.mServicePack = mServicePack;
        }

        public void setServiceTag(String mServiceTag) {
            this.mServiceTag = mServiceTag;
        }

        public void setStorage(List<Storage> mStorage) {
            this.mStorage = mStorage;
        }

        public void setThirdPartySW(List<ThirdPartySW> mThirdPartySW) {
            this.mThirdPartySW = mThirdPartySW;
        }

        public void setWAUOptions(String mWAUOptions) {
            this.mWAUOptions = mWAUOptions;
        }

        /**
         * One entry per software item: two strings, both left out of the JSON when null.
         */
        public static class ThirdPartySW implements Serializable {

            @SerializedName("DravavanSW")
            private String mDravavanSW;

            @SerializedName("Release")
            private String mRelease;

            public void setDravavanSW(String mDravavanSW) {
                this.mDravavanSW = mDravavanSW;
            }

            public void setRelease(String mRelease) {
                this.mRelease = mRelease;
            }

        }

        /**
         * One storage location. Capacity, AllocatedSpace and CurrentSize are long, so values past
         * Integer.MAX_VALUE (2147483647) fit without overflow; nothing checks that CurrentSize
         * stays within Capacity.
         */
        public static class Storage implements Serializable {

            @SerializedName("Active")
            private boolean mActive;

            @SerializedName("AllocatedSpace")
            private long mAllocatedSpace;

            @SerializedName("Capacity")
            private long mCapacity;

            @SerializedName("CurrentSize")
            private long mCurrentSize;

            /**
             * Path and server fields are plain strings passed through unchanged; any of them may
             * be null and then omitted.
             */
            @SerializedName("HttpPath")
            private String mHttpPath;

            /**
             * Nests a third level: MachineAsset to Storage to Partition.
             */
            @SerializedName("Partitions")
            private List<Partition> mPartitions;

            @SerializedName("PhysicalDisk")
            private String mPhysicalDisk;

            @SerializedName("ServerIp")
            private String mServerIp;

            @SerializedName("ServerName")
            private String mServerName;

            /**
             * An int identifier that defaults to 0 when never set, like the other primitives.
             */
            @SerializedName("StorageId")
            private int mStorageId;

            @SerializedName("StorageTypeName")
            private String mStorageTypeName;

            @SerializedName("UncPath")
            private String mUncPath;

            public void setActive(boolean mActive) {
                this.mActive = mActive;
            }

            public void setAllocatedSpace(long mAllocatedSpace) {
                this.mAllocatedSpace = mAllocatedSpace;
            }

            public void setCapacity(long mCapacity) {
                this.mCapacity = mCapacity;
            }

            public void setCurrentSize(long mCurrentSize) {
                this.mCurrentSize = mCurrentSize;
            }

            public void setHttpPath(String mHttpPath) {
                this.mHttpPath = mHttpPath;
            }

            public void setPartitions(List<Partition> mPartitions) {
                this.mPartitions = mPartitions;
            }

            public void setPhysicalDisk(String mPhysicalDisk) {
                this.mPhysicalDisk = mPhysicalDisk;
            }

            public void setServerIp(String mServerIp) {
                this.mServerIp = mServerIp;
            }

            public void setServerName(String mServerName) {
                this.mServerName = mServerName;
            }

            public void setStorageId(int mStorageId) {
                this.mStorageId = mStorageId;
            }

            public void setStorageTypeName(String mStorageTypeName) {
                this.mStorageTypeName = mStorageTypeName;
            }

            public void setUncPath(String mUncPath) {
                this.mUncPath = mUncPath;
            }

            /**
             * FreeSize and TotalSize are independent longs; no check keeps free below total or
             * either above zero. Volumes is one string, not a list, so several volumes have to be
             * packed into it by the caller.
             */
            public static class Partition implements Serializable {

                @SerializedName("FreeSize")
                private long mFreeSize;

                @SerializedName("TotalSize")
                private long mTotalSize;

                @SerializedName("Volumes")
                private String mVolumes;

                public void setFreeSize(long mFreeSize) {
                    this.mFreeSize = mFreeSize;
                }

                public void setTotalSize(long mTotalSize) {
                    this.mTotalSize = mTotalSize;
                }

                public void setVolumes(String mVolumes) {
                    this.mVolumes = mVolumes;
                }

            }

        }

        /**
         * One display: GPU name plus HResolution, VResolution and Monitor ints, each 0 when not
         * set; a setter can be called in any order.
         */
        public static class Monitor implements Serializable {

            @SerializedName("GPU")
            private String mGPU;

            @SerializedName("HResolution")
            private int mHResolution;

            @SerializedName("Monitor")
            private int mMonitor;

            @SerializedName("VResolution")
            private int mVResolution;

            public void setGPU(String mGPU) {
                this.mGPU = mGPU;
            }

            public void setMonitor(int mMonitor) {
                this.mMonitor = mMonitor;
            }

            public void setVResolution(int mVResolution) {
                this.mVResolution = mVResolution;
            }

            public void setHResolution(int mHResolution) {
                this.mHResolution = mHResolution;
            }

        }

        /**
         * Declares no fields, so each element serializes as an empty object; a Channels list of
         * three entries becomes three {} items.
         */
        public static class Channel implements Serializable {

        }

        /**
         * Groups a Name with a nested list of SoundCard entries, making audio data two list levels
         * deep.
         */
        public static class AudioCard implements Serializable {

            @SerializedName("Name")
            private String mName;

            @SerializedName("SoundCards")
            private List<SoundCard> mSoundCards;

            public void setName(String mName) {
                this.mName = mName;
            }

            public void setSoundCards(List<SoundCard> mSoundCards) {
                this.mSoundCards = mSoundCards;
            }

            /**
             * Holds the sound card's audio device fields: the Id and ChannelMask ints default to
             * 0, and the AudioCard, AudioDevice and DeviceId strings are omitted when null.
             */
            public static class SoundCard implements Serializable {

                @SerializedName("AudioCard")
                private String mAudioCard;

                @SerializedName("AudioDevice")
                private String mAudioDevice;

                @SerializedName("ChannelMask")
                private int mChannelMask;

                @SerializedName("DeviceId")
                private String mDeviceId;

                @SerializedName("Id")
                private int mId;

                public void setId(int mId) {
                    this.mId = mId;
                }

                public void setDeviceId(String mDeviceId) {
                    this.mDeviceId = mDeviceId;
                }

                public void setAudioDevice(String mAudioDevice) {
                    this.mAudioDevice = mAudioDevice;
                }

                public void setChannelMask(int mChannelMask) {
                    this.mChannelMask = mChannelMask;
                }

                public void setAudioCard(String mAudioCard) {
                    this.mAudioCard = mAudioCard;
                }

            }

        }

    }

}
