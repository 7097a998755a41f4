/*
 * Single-field response that Gson fills from the JSON key value and exposes as a raw string.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicApplicationUpdateResult implements Serializable {

    @SerializedName("value")
    String value;

    public String getValue() {
        return value;
    }
}
