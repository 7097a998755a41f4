/*
 * Seat sensor status response that holds the pir reading as a raw string.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicSeatSensorStatusResult implements Serializable {

    @SerializedName("pir")
    private String pir;

    public String getPir() {
        return pir;
    }
}
