/*
 * Read-only mirror of the request body. The fields are primitive, so a channel missing from the
 * reply reads as 0, the same as a channel that is off.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of GET /v1/led/{type}: the current colour, same keys as QbicLEDColorRequestData.
 */
public class QbicLEDColorResult implements Serializable {

    @SerializedName("red")
    private int mRed;

    @SerializedName("green")
    private int mGreen;

    @SerializedName("blue")
    private int mBlue;

    public int getRed() {
        return mRed;
    }

    public int getGreen() {
        return mGreen;
    }

    public int getBlue() {
        return mBlue;
    }
}
