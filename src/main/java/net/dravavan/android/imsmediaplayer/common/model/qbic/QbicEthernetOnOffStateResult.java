/*
 * Response carrying the Ethernet on/off state as a string read from the key value.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicEthernetOnOffStateResult implements Serializable {

    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
