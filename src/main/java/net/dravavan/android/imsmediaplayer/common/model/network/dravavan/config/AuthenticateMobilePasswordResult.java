/*
 * Gson target for a mobile password check, exposing one boolean result; a missing key leaves it
 * false, the same as a rejection.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthenticateMobilePasswordResult implements Serializable {
    @SerializedName("DB_AuthenticateMobilePasswordResult")
    private boolean mResult;

    public boolean isResult() {
        return mResult;
    }
}
