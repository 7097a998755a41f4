/*
 * Plain serializable holder of three screen measures with a getter and setter each; Gson reads and
 * writes them as width, height and dpi. toString gives a compact form: width 1920, height 1080 and
 * dpi 320 give 1920x1080@320dpi.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Real screen size in pixels and density, filled by SystemUtils.getScreenResolution and sent as
 * AssetInfo's screen_resolution.
 */
public class ScreenInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -3064917207623383436L;

    @SerializedName("width")
    private int mWidth;

    @SerializedName("height")
    private int mHeight;

    @SerializedName("dpi")
    private int mDpi;

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getDpi() {
        return mDpi;
    }

    public void setDpi(int dpi) {
        mDpi = dpi;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight + "@" + mDpi + "dpi";
    }
}
