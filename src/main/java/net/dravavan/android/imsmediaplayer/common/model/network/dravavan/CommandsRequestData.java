/*
 * Request body asking for the commands queued for one machine, identified only by machineName.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommandsRequestData implements Serializable {

    private static final long serialVersionUID = -4039315630189709254L;

    @SerializedName("machineName")
    private String mMachineName;

    public CommandsRequestData(String machineName) {
        this.mMachineName = machineName;
    }
}
