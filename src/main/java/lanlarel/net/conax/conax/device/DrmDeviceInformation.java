package lanlarel.net.conax.conax.device;

import android.content.Context;

import com.jaredrummler.android.device.DeviceName;

/**
 * Contains device name and identifier. The identifier is used to distinguish this device from all
 * others.
 */
public final class DrmDeviceInformation {

    // Android device id or GUID
    private final String deviceId;
    private final String deviceType;
    private final String deviceFriendlyName;

    /**
     * Values are captured once here and never change afterwards; the device type is always
     * "Android" on every device.
     */
    public DrmDeviceInformation(Context context) {
        deviceId = AndroidDeviceIdentifier.getUniqueDeviceIdentifier(context);
        deviceType = "Android";
        deviceFriendlyName = DeviceName.getDeviceName();
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceFriendlyName() {
        return deviceFriendlyName;
    }
}
