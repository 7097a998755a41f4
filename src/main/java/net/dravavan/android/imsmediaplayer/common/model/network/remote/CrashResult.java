/*
 * Boolean outcome of a crash report, held under the result key; getResult returns false when the
 * flag was false or never set.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CrashResult implements Serializable {

    private static final long serialVersionUID = -8829837562078912222L;

    @SerializedName("result")
    private boolean mResult;

    public CrashResult(boolean result) {
        mResult = result;
    }

    public boolean getResult() {
        return mResult;
    }
}
