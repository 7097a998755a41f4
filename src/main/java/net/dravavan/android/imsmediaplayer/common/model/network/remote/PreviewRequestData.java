/*
 * Request body asking for a preview image of a given width, height and quality, sent along with an
 * auth token. All three ints are stored as given, so zero or negative sizes are not rejected; for
 * example width 320, height 180 and quality 80 serialize unchanged.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreviewRequestData extends TokenRequestData implements Serializable {

    private static final long serialVersionUID = -6074633814134500355L;

    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
    @SerializedName("quality")
    private int mQuality;

    public PreviewRequestData(double authToken, int width, int height, int quality) {
        super(authToken);
        mWidth = width;
        mHeight = height;
        mQuality = quality;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getQuality() {
        return mQuality;
    }
}
