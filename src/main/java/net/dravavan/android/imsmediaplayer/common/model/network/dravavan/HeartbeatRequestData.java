/*
 * Request body pairing a machine name with a screen data string, written as machineName and
 * screenData. There are no getters, so only Gson's reflection reads the fields.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HeartbeatRequestData implements Serializable {

    @SerializedName("machineName")
    private String mMachineName;
    @SerializedName("screenData")
    private String mScreenData;

    public HeartbeatRequestData(String machineName, String screenData) {
        this.mMachineName = machineName;
        this.mScreenData = screenData;
    }
}
