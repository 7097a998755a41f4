/*
 * UART settings request. The enabled flag, baud rate and postfix are all sent as strings under
 * enabled, baudrate and postfix.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicUARTConfigurationRequestData implements Serializable {

    @SerializedName("enabled")
    private final String enabled;

    /**
     * The JSON key is lowercase baudrate, while the Java field is baudRate.
     */
    @SerializedName("baudrate")
    private final String baudRate;

    @SerializedName("postfix")
    private final String postfix;

    public QbicUARTConfigurationRequestData(String enabled, String baudRate, String postfix) {
        this.enabled = enabled;
        this.baudRate = baudRate;
        this.postfix = postfix;
    }
}
