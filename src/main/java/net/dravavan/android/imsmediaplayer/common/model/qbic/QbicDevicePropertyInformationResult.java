/*
 * Response holding one device property, read back from the JSON key value as a raw string.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicDevicePropertyInformationResult implements Serializable {

    @SerializedName("value")
    String value;

    public String getValue() {
        return value;
    }
}
