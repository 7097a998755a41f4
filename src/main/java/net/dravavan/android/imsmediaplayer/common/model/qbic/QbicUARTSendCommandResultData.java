/*
 * Response holding the outcome of a sent UART command as a string under result.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicUARTSendCommandResultData implements Serializable {

    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }
}
