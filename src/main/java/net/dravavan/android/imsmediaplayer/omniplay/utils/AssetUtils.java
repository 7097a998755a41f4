/*
 * Builds one MachineAsset description of this device for an asset save request, reading network,
 * display, storage, app version, build, and clock settings. getAssetInfo creates the object and
 * passes it through a fixed series of private fill helpers, and each helper sets its own group of
 * fields on that one shared asset. Most values are read live from Build, Settings, the network and
 * file helpers, or the PreferencesManager singleton. The sound card and several text fields are
 * fixed values that are not read from the device.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

import net.dravavan.android.imsmediaplayer.common.model.ScreenInfo;
import net.dravavan.android.imsmediaplayer.common.model.StorageInfo;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.AssetSaveRequestData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.GpuUtils;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

import org.joda.time.DateTime;

public class AssetUtils {

    private AssetUtils(){
        // Prevent instantiation
    }

    /**
     * Each call returns a new asset, so nothing is kept between calls. The helpers that take a
     * Context read system services or content settings through it.
     */
    public static AssetSaveRequestData.MachineAsset getAssetInfo(Context context) {
        AssetSaveRequestData.MachineAsset asset = new AssetSaveRequestData.MachineAsset();
        fillSoundCardsInfo(asset);

        fillNetworkInfo(context, asset);

        fillMonitorsInfo(context, asset);

        fillStorageInfo(asset);

        fillThirdPartySwInfo(asset);

        fillDeviceInfo(asset);

        fillDatetimeZoneInfo(context, asset);

        return asset;
    }

    /**
     * Sets the timezone ID only when the default zone has a non-empty ID, so otherwise the field
     * keeps whatever the asset constructor gave it.
     */
    private static void fillDatetimeZoneInfo(Context context, AssetSaveRequestData.MachineAsset asset) {
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone != null && !TextUtils.isEmpty(timeZone.getID())) {
            asset.setMachineTimezone(timeZone.getID());
        }

        try {
            // Settings.Global.getInt without a default throws when the key is absent. If AUTO_TIME
            // is missing, the AUTO_TIME_ZONE read is skipped too and neither flag is set. A stored
            // value of 1 maps to true and any other number maps to false.
            asset.setTimeAutoSet(Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME) == 1);
            asset.setTimezoneAutoSet(Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE) == 1);
        } catch (Settings.SettingNotFoundException e) {
            L.e("Datetime Setting not found: " + e.getMessage());
        }
        // Runs outside the try, so the current time is recorded even when either setting is
        // missing.
        asset.setMachineCurrentTime(new DateTime(System.currentTimeMillis()));
    }

    /**
     * The boot time comes from the stored preference and not from the system clock, so it is only
     * as recent as the last write of that preference.
     */
    private static void fillDeviceInfo(AssetSaveRequestData.MachineAsset asset) {
        asset.setAssetInfoTime(new DateTime());
        asset.setBootTime(new DateTime(PreferencesManager.getInstance().getBootTime()));
        asset.setLoggedInUser("");
        asset.setBios("");
        asset.setCpu(Build.CPU_ABI);
        asset.setMemory("0");
        asset.setHostName(PreferencesManager.getInstance().getMachineName());
        String buildOS = Build.DISPLAY;
        String androidOS = String.format("Android %s", Build.VERSION.RELEASE);
        // For example, a DISPLAY of "ABC123" and a release of "9" give "ABC123 (Android 9)". The
        // same "Android 9" text also becomes the SOC technology.
        asset.setOs(String.format("%s (%s)", buildOS, androidOS));
        asset.setPcDescription(Build.PRODUCT);
        asset.setSOCTechnology(androidOS);

        // When PlayerApp reports this device type, the manufacturer and model are taken from
        // Build.DISPLAY if it contains a dash. Otherwise they come from SystemUtils and
        // Build.MODEL, as on all other devices.
        if(PlayerApp.getInstance().isAppRunInAOpen()){
            // special case for Aopen device
            if (!TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.length() > 0) {
                // For example, "Vendor-Model-1.2" splits into three parts, giving manufacturer
                // "Vendor" and model "Model". A DISPLAY made only of dashes splits to an empty
                // array, and then neither branch sets these fields.
                String[] manuInfo = Build.DISPLAY.split("-");
                if (manuInfo.length == 1) {
                    asset.setPcManufacturer(SystemUtils.getManufacturer(PlayerApp.getInstance()));
                    asset.setPcModel(Build.MODEL);
                } else if (manuInfo.length >= 2) {
                    asset.setPcManufacturer(manuInfo[0]);
                    asset.setPcModel(manuInfo[1]);
                }
            } else {
                asset.setPcManufacturer(SystemUtils.getManufacturer(PlayerApp.getInstance()));
                asset.setPcModel(Build.MODEL);
            }
        }else{
            asset.setPcManufacturer(SystemUtils.getManufacturer(PlayerApp.getInstance()));
            asset.setPcModel(Build.MODEL);
        }

        asset.setRemoteControlPort(8080);
        asset.setServicePack("");
        asset.setServiceTag(SystemUtils.getSerial(PlayerApp.getInstance()));
        asset.setChannels(new ArrayList<>());
        // Copies the alert-mode preference, so the report reflects whether the player is currently
        // in alert mode.
        asset.setPlayerAlertReported(PreferencesManager.getInstance().isAlertMode());

    }

    /**
     * The list always holds exactly one entry, and its release is the player app version formatted
     * as a string.
     */
    private static void fillThirdPartySwInfo(AssetSaveRequestData.MachineAsset asset) {
        AssetSaveRequestData.MachineAsset.ThirdPartySW thirdPartySW = new AssetSaveRequestData.MachineAsset.ThirdPartySW();
        thirdPartySW.setDravavanSW("Android Player");
        thirdPartySW.setRelease(String.format("%s", UIUtils.getPlayerAppVersion()));

        ArrayList<AssetSaveRequestData.MachineAsset.ThirdPartySW> thirdPartyList = new ArrayList<>();
        thirdPartyList.add(thirdPartySW);
        asset.setThirdPartySW(thirdPartyList);
    }

    /**
     * Null entries from getStorages are skipped. Each remaining storage becomes one asset Storage
     * with exactly one Partition.
     */
    private static void fillStorageInfo(AssetSaveRequestData.MachineAsset asset) {
        StorageInfo storageInfo = FileUtils.getStorageInfo();

        ArrayList<AssetSaveRequestData.MachineAsset.Storage> storageInfos = new ArrayList<>();
        for (StorageInfo.Storage storage : storageInfo.getStorages()) {
            if (storage != null) {
                storageInfos.add(getStorageInfo(storage));
            }
        }

        asset.setStorage(storageInfos);
    }

    /**
     * The capacity and the partition total both come from getTotalSize, while the current size and
     * the partition free size both come from getAvailableSize. The name fills both the physical
     * disk and the volumes fields.
     */
    private static AssetSaveRequestData.MachineAsset.Storage getStorageInfo(StorageInfo.Storage storage) {
        AssetSaveRequestData.MachineAsset.Storage storageInfo = new AssetSaveRequestData.MachineAsset.Storage();
        storageInfo.setActive(true);
        // getAllocatedSpace scans the available storages again for every storage entry, so the
        // allocated value does not depend on which storage this object describes.
        storageInfo.setAllocatedSpace(getAllocatedSpace());
        storageInfo.setCapacity(storage.getTotalSize());
        storageInfo.setCurrentSize(storage.getAvailableSize());
        storageInfo.setHttpPath("");

        AssetSaveRequestData.MachineAsset.Storage.Partition partition = new AssetSaveRequestData.MachineAsset.Storage.Partition();
        partition.setFreeSize(storage.getAvailableSize());
        partition.setTotalSize(storage.getTotalSize());
        partition.setVolumes(storage.getName());
        ArrayList<AssetSaveRequestData.MachineAsset.Storage.Partition> partitions = new ArrayList<>();
        partitions.add(partition);

        storageInfo.setPartitions(partitions);
        storageInfo.setPhysicalDisk(storage.getName());
        storageInfo.setServerIp("");
        storageInfo.setServerName("");
        storageInfo.setStorageId(0);
        storageInfo.setStorageTypeName("");
        storageInfo.setUncPath("");
        return storageInfo;
    }

    /**
     * Returns 0 when getAvailableStorages yields no files.
     */
    private static long getAllocatedSpace() {
        long allocatedSpace = 0;
        for (File storage : FileUtils.getAvailableStorages()) {
            allocatedSpace = storage.getUsableSpace();
        }
        return allocatedSpace;
    }

    /**
     * Reports a single monitor at index 0, using the resolution from SystemUtils and the GPU
     * renderer name from the GpuUtils instance for this context.
     */
    private static void fillMonitorsInfo(Context context, AssetSaveRequestData.MachineAsset asset) {
        ScreenInfo screenInfo = SystemUtils.getScreenResolution(context);

        AssetSaveRequestData.MachineAsset.Monitor monitor = new AssetSaveRequestData.MachineAsset.Monitor();
        monitor.setGPU(GpuUtils.getInstance(context).getRenderer());
        monitor.setHResolution(screenInfo.getWidth());
        monitor.setVResolution(screenInfo.getHeight());
        monitor.setMonitor(0);
        ArrayList<AssetSaveRequestData.MachineAsset.Monitor> monitors = new ArrayList<>();
        monitors.add(monitor);
        asset.setMonitors(monitors);
    }

    private static void fillNetworkInfo(Context mContext, AssetSaveRequestData.MachineAsset asset) {
        String networkType = NetworkUtils.getNetworkTypeName(mContext);
        // The type name is compared without regard to case. A null type counts as not wifi.
        boolean isWifiNetworkType = (networkType != null && networkType.equalsIgnoreCase("wifi"));
        asset.setDhcp("");
        asset.setDns(NetworkUtils.getDns(mContext, true));
        asset.setDomain("corp.example");
        asset.setGateway(NetworkUtils.getGateway(mContext));
        asset.setIp(NetworkUtils.getIPAddress(true));
        asset.setWifi(isWifiNetworkType);
        // The MAC is read from the interface that matches the connection type: "wlan0" for wifi,
        // and "eth0" for anything else, including an unknown type.
        asset.setMac(NetworkUtils.getMACAddress((isWifiNetworkType ? "wlan0" : "eth0")));
        asset.setMask(NetworkUtils.getMask(mContext));
    }

    /**
     * Builds one audio card named "Default" that holds one sound card with id 0 and empty device
     * fields. None of these values are read from the hardware.
     */
    private static void fillSoundCardsInfo(AssetSaveRequestData.MachineAsset asset) {
        AssetSaveRequestData.MachineAsset.AudioCard.SoundCard soundCard = new AssetSaveRequestData.MachineAsset.AudioCard.SoundCard();
        soundCard.setId(0);
        soundCard.setAudioCard("Default");
        soundCard.setAudioDevice("");
        soundCard.setChannelMask(0);
        soundCard.setDeviceId("");

        ArrayList<AssetSaveRequestData.MachineAsset.AudioCard.SoundCard> cards = new ArrayList<>();
        cards.add(soundCard);

        AssetSaveRequestData.MachineAsset.AudioCard audioCard = new AssetSaveRequestData.MachineAsset.AudioCard();
        audioCard.setName("Default");
        audioCard.setSoundCards(cards);

        ArrayList<AssetSaveRequestData.MachineAsset.AudioCard> audioCards = new ArrayList<>();
        audioCards.add(audioCard);
        asset.setAudioCards(audioCards);
    }
}
