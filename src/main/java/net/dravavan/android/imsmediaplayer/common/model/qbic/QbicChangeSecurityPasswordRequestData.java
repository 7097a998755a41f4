/*
 * Request body that sends a single new security password string under the JSON key value; the
 * string is fixed at construction.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicChangeSecurityPasswordRequestData implements Serializable {

    @SerializedName("value")
    private final String mValue;

    public QbicChangeSecurityPasswordRequestData(String mValue) {
        this.mValue = mValue;
    }
}
