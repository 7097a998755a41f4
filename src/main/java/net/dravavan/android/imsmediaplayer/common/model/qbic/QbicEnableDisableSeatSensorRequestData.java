/*
 * Request body that toggles the seat sensor; the flag is sent as a string under enable, not as a
 * JSON boolean.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicEnableDisableSeatSensorRequestData  implements Serializable{

    @SerializedName("enable")
    private final String enable;

    public QbicEnableDisableSeatSensorRequestData(String enable) {
        this.enable = enable;
    }
}
