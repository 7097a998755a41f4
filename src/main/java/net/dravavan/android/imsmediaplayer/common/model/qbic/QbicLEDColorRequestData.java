/*
 * Immutable colour body: the constructor fixes the three channel values, and Gson sends them as
 * red, green and blue. Nothing here clamps them, so a caller passing 300 or -1 sends that value
 * unchanged.
 */
package net.dravavan.android.imsmediaplayer.common.model.qbic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of POST /v1/led/{type}: one colour, each channel 0-255 (0,0,0 is off).
 */
public class QbicLEDColorRequestData implements Serializable {

    @SerializedName("red")
    private final int mRed;

    @SerializedName("green")
    private final int mGreen;

    @SerializedName("blue")
    private final int mBlue;

    public QbicLEDColorRequestData(int red, int green, int blue) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
    }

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
