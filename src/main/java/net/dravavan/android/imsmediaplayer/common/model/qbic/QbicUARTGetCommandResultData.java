/*
 * Response holding a UART command string read from the key command.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicUARTGetCommandResultData implements Serializable {

    @SerializedName("command")
    private String command;

    public String getCommand() {
        return command;
    }
}
