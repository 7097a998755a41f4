/*
 * Log entry for network recovery: a machine's name, location id, network type, IP address and
 * status code. There is no constructor, so an entry starts with null strings and zero ints, and
 * callers set fields one at a time. There are no getters; only serialization reads the values back
 * out.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NetworkRecoveryStatusLog implements Serializable {

    /**
     * Both constants hold the same text. Being static, they are not written by Java serialization,
     * and Gson skips static fields by default.
     */
    public static final String MODULE_NAME_NETWORK_RECOVERY = "NetworkRecovery";

    public static final String METHOD_NAME_NETWORK_RECOVERY = "NetworkRecovery";

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 6103939438894198153L;

    @SerializedName("MachineName")
    private String machineName;

    @SerializedName("LocationID")
    private int locationID;

    @SerializedName("NetworkType")
    private String networkType;

    @SerializedName("MachineIP")
    private String machineIP;

    /**
     * This stays 0 unless setNwStatus is called, so an unset status and a status of 0 look the
     * same in the output.
     */
    @SerializedName("NwStatus")
    private int nwStatus;

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public void setLocationID(int locationID) {
        this.locationID = locationID;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setMachineIP(String machineIP) {
        this.machineIP = machineIP;
    }

    public void setNwStatus(int nwStatus) {
        this.nwStatus = nwStatus;
    }
}
