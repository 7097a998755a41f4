/*
 * Response body with a single boolean under the JSON key result. If the key is missing, Gson
 * leaves mResult false, so getResult cannot tell a missing value from an explicit false.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShowIdResultData implements Serializable {

    private static final long serialVersionUID = -4099868047021364537L;
    @SerializedName("result")
    private boolean mResult;
    
    public ShowIdResultData(boolean result) {
        mResult = result;
    }

    public boolean getResult() {
        return mResult;
    }
}
