/*
 * Gson model with the single status field of the add-device reply; toString prints it for logs,
 * e.g. AddDeviceResponse{status='ok'}.
 */
package lanlarel.net.conax.conax.integration.golive.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of POST /api/devices. Success is judged by the HTTP status; the body is kept for logs.
 */
public class AddDeviceResponse {

    @SerializedName("status")
    public String status;

    @Override
    public String toString() {
        return "AddDeviceResponse{status='" + status + "'}";
    }
}
