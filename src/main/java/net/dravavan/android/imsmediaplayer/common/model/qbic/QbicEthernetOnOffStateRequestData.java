/*
 * Request body that switches Ethernet on or off, with the state sent as a string under the key
 * value.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicEthernetOnOffStateRequestData implements Serializable {

    @SerializedName("value")
    private final String value;

    public QbicEthernetOnOffStateRequestData(String value) {
        this.value = value;
    }
}
