/*
 * Request body reporting one command's outcome: machineName, CommandType and a status boolean;
 * note that the CommandType key starts with a capital letter.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommandStatusRequestData implements Serializable {

    @SerializedName("machineName")
    private String mMachineName;

    @SerializedName("CommandType")
    private String mCommandType;

    @SerializedName("status")
    private boolean mStatus;

    public CommandStatusRequestData(String machineName, String commandType, boolean status) {
        this.mMachineName = machineName;
        this.mCommandType = commandType;
        this.mStatus = status;
    }
}
