/*
 * Reboot request body with an optional reason string under the key reason.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicRebootRequestData  implements Serializable {

    @SerializedName("reason")
    private String reason;

    public QbicRebootRequestData(String reason) {
        this.reason = reason;
    }

    /**
     * Leaves reason null, so the body carries no reason value.
     */
    public QbicRebootRequestData() {
    }
}
