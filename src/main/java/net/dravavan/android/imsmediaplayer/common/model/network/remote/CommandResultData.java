/*
 * Result of a command request: a single boolean under the result key, false by default, so a
 * response lacking the key reads as failure.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommandResultData implements Serializable {

    private static final long serialVersionUID = 1211246406785308329L;

    @SerializedName("result")
    private boolean mResult;

    public CommandResultData(boolean result) {
        mResult = result;
    }

    public boolean isResult() {
        return mResult;
    }
}
