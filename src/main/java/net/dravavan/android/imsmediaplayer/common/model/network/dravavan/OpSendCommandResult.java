/*
 * Parsed response of the send-command call, where the key OP_SendCommandResult holds a single
 * string that getResponse returns as is.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpSendCommandResult implements Serializable {

    private static final long serialVersionUID = -1828972083250498881L;

    @SerializedName("OP_SendCommandResult")
    private String response;

    public String getResponse() {
        return response;
    }
}
