/*
 * Maps the DB_AuthenticateChannelResult flag from a response; isResult returns false when that key
 * is missing, since a boolean defaults to false.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthChannelResult implements Serializable {

    @SerializedName("DB_AuthenticateChannelResult")
    private boolean mResult;

    public boolean isResult() {
        return mResult;
    }
}
