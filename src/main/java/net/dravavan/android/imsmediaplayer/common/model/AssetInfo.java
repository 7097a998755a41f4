/*
 * Describes the device and the running app build as flat text values plus nested storage and
 * screen objects. Each field is mapped to a snake_case JSON key through Gson's SerializedName
 * annotation and has a plain getter and setter with no checks. The class is also Serializable, so
 * a filled instance can be written with Java serialization.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssetInfo implements Serializable {
    /**
     * Java serialization compares this id on read, so changing it makes instances written earlier
     * unreadable.
     */
    private static final long serialVersionUID = 7021579242031406483L;
    /**
     * Gson reads and writes the field under the annotated key, so renaming the Java field is
     * harmless, but changing the key string changes the JSON contract.
     */
    @SerializedName("machine_name")
    private String mMachineName;
    @SerializedName("device_ip")
    private String mDeviceIp;
    @SerializedName("network_type")
    private String mNetworkType;
    @SerializedName("network_adapter")
    private String mNetworkAdapter;
    @SerializedName("audio_device")
    private String mAudioDevice;
    @SerializedName("gpu_vendor")
    private String mGpuVendor;
    @SerializedName("gpu_renderer")
    private String mGpuRenderer;
    @SerializedName("storage_info")
    private StorageInfo mStorageInfo;
    @SerializedName("screen_resolution")
    private ScreenInfo mScreenResolution;
    /**
     * The Java name differs from the key, so the OS release string is read and written as
     * "device_os".
     */
    @SerializedName("device_os")
    private String mOsRelease;
    @SerializedName("cpu")
    private String mCpu;
    /**
     * The build version name likewise travels under the key "app_build", not under a name matching
     * the field.
     */
    @SerializedName("app_build")
    private String mBuildVersionName;

    public String getMachineName() {
        return mMachineName;
    }

    public void setMachineName(String machineName) {
        this.mMachineName = machineName;
    }

    public String getDeviceIp() {
        return mDeviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.mDeviceIp = deviceIp;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public void setNetworkType(String networkType) {
        this.mNetworkType = networkType;
    }

    public String getNetworkAdapter() {
        return mNetworkAdapter;
    }

    public void setNetworkAdapter(String networkAdapter) {
        this.mNetworkAdapter = networkAdapter;
    }

    public String getAudioDevice() {
        return mAudioDevice;
    }

    public void setAudioDevice(String audioDevice) {
        this.mAudioDevice = audioDevice;
    }

    public String getGpuVendor() {
        return mGpuVendor;
    }

    public void setGpuVendor(String gpuVendor) {
        this.mGpuVendor = gpuVendor;
    }

    public String getGpuRenderer() {
        return mGpuRenderer;
    }

    public void setGpuRenderer(String gpuRenderer) {
        this.mGpuRenderer = gpuRenderer;
    }

    public StorageInfo getStorageInfo() {
        return mStorageInfo;
    }

    public void setStorageInfo(StorageInfo storageInfo) {
        this.mStorageInfo = storageInfo;
    }

    public ScreenInfo getScreenResolution() {
        return mScreenResolution;
    }

    public void setScreenResolution(ScreenInfo screenResolution) {
        this.mScreenResolution = screenResolution;
    }

    public String getOsRelease() {
        return mOsRelease;
    }

    public void setOsRelease(String osRelease) {
        this.mOsRelease = osRelease;
    }

    public String getBuildVersionName() {
        return mBuildVersionName;
    }

    public void setBuildVersionName(String buildVersionName) {
        this.mBuildVersionName = buildVersionName;
    }
    public void setCpu(String cpu) {
        this.mCpu = cpu;
    }

    public String getCpu() {
        return this.mCpu;
    }
}
