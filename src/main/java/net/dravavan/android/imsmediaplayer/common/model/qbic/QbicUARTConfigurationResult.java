/*
 * UART settings response that maps the same three string keys as the request body. A read result's
 * values therefore fit the request constructor directly, in the order enabled, baud rate, postfix.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicUARTConfigurationResult implements Serializable {

    @SerializedName("enabled")
    private String enabled;

    @SerializedName("baudrate")
    private String baudRate;

    @SerializedName("postfix")
    private String postfix;

    public String getEnabled() {
        return enabled;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public String getPostfix() {
        return postfix;
    }
}
