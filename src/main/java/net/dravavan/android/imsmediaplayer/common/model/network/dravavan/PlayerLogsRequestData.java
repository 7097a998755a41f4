/*
 * Request body for a batch of PlayerLog entries, sent with an auth token and a machine ID under
 * the keys authToken, machineID and logs.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PlayerLogsRequestData implements Serializable {

    @SerializedName("authToken")
    private double authToken;

    @SerializedName("machineID")
    private double machineID;

    @SerializedName("logs")
    private List<PlayerLog> playerLogs;

    public PlayerLogsRequestData(double authToken, int machineId, List<PlayerLog> playerLogs) {
        this.authToken = authToken;
        // The int machine ID is widened to double to fit the field.
        this.machineID = machineId;
        this.playerLogs = playerLogs;
    }
}
