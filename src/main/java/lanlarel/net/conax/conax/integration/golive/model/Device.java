/*
 * Immutable request body: the constructor fixes all three values, and Gson writes them under the
 * camel-case keys shown. By Gson's default, a null argument is left out of the JSON.
 */
package lanlarel.net.conax.conax.integration.golive.model;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /api/devices.
 */
public class Device {

    @SerializedName("deviceId")
    public final String deviceId;

    @SerializedName("deviceType")
    public final String deviceType;

    @SerializedName("friendlyName")
    public final String friendlyName;

    public Device(String deviceId, String deviceType, String friendlyName) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.friendlyName = friendlyName;
    }
}
