package lanlarel.net.conax.conax.integration.connect.model;

import com.google.gson.annotations.SerializedName;

/**
 * Object mapping of the response from adding a device.
 */
public class AddDeviceResponse {

    @SerializedName("status")
    public String status;

    /**
     * True only when status is exactly "ok"; a missing status gives false.
     */
    public boolean isSuccess() {
        return "ok".equals(status);
    }
}
