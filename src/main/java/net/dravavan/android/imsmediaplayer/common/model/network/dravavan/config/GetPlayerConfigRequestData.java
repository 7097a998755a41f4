/*
 * Request body naming a machine by name and IP so that its player configurations can be looked up;
 * both strings are stored as given and serialized under the machineName and machineIp keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetPlayerConfigRequestData implements Serializable {
    @SerializedName("machineName")
    private String mMachineName;
    @SerializedName("machineIp")
    private String mMachineIp;

    public GetPlayerConfigRequestData(String machineName, String machineIp) {
        mMachineName = machineName;
        mMachineIp = machineIp;
    }

    public String getMachineName() {
        return mMachineName;
    }

    public String getMachineIp() {
        return mMachineIp;
    }

    /**
     * Meant for logging; the printed label is PlayerConfigRequestData, not this class's name.
     */
    @Override
    public String toString() {
        return "PlayerConfigRequestData{" +
                "mMachineName='" + mMachineName + '\'' +
                ", mMachineIp='" + mMachineIp + '\'' +
                '}';
    }
}
