/*
 * Gson reads the integer DB_MailMachineInfoResult into mResult; a missing key leaves it at 0.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmailResult implements Serializable {

    @SerializedName("DB_MailMachineInfoResult") private int mResult;

    public int getResult() {
        return mResult;
    }
}
