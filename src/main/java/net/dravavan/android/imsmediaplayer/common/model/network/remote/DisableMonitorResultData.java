/*
 * Boolean outcome of a disable-monitor request under the result key; Gson leaves it false when the
 * key is absent, matching an explicit false.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DisableMonitorResultData implements Serializable {

    private static final long serialVersionUID = 1221205144638737991L;

    @SerializedName("result")
    private boolean mResult;

    public DisableMonitorResultData(boolean result) {
        mResult = result;
    }

    public boolean isResult() {
        return mResult;
    }
}
