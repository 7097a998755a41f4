/*
 * Screenshot response typed as Object, so Gson yields a generic map, list, string, number or
 * boolean that the caller must cast.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QbicScreenshotDataResult implements Serializable {

    @SerializedName("response")
    private Object response;

    public Object getResponse() {
        return response;
    }
}
