/*
 * Boolean outcome of a configuration save under the result key; getResult returns false both on an
 * explicit false and when the key is missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SaveConfigResult implements Serializable {

    private static final long serialVersionUID = -6202682047391682650L;

    @SerializedName("result")
    private boolean mResult;

    public SaveConfigResult(boolean result) {
        mResult = result;
    }

    public boolean getResult() {
        return mResult;
    }
}
