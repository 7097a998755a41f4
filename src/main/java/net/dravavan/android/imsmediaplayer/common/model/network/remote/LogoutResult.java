/*
 * Boolean outcome of a logout request under the result key; a missing key reads as false, the same
 * as a refused logout.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogoutResult implements Serializable {

    private static final long serialVersionUID = -5494533326086895329L;

    @SerializedName("result")
    private boolean mResult;

    public LogoutResult(boolean result) {
        mResult = result;
    }

    public boolean getResult() {
        return mResult;
    }
}
