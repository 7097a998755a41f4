/*
 * Request body that sends one UART command string under the key command; the string is fixed at
 * construction.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicUARTSendCommandRequestData implements Serializable {

    @SerializedName("command")
    private final String command;

    public QbicUARTSendCommandRequestData(String command) {
        this.command = command;
    }
}
