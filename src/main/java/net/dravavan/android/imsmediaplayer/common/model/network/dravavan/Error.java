/*
 * Error payload holding Code and Message strings read from JSON; its setters also let code fill
 * one locally. Within this package the simple name Error means this class, not java.lang.Error.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Error implements Serializable {

    private static final long    serialVersionUID = -5293943583135030806L;

    @SerializedName("Code") private String mCode;
    @SerializedName("Message") private String mMessage;

    /**
     * Because it is transient, neither Java serialization nor Gson's default settings carry this
     * flag, so it exists only in memory.
     */
    private transient boolean    isDoLoginAgain;

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isDoLoginAgain() {
        return isDoLoginAgain;
    }

    public void setDoLoginAgain(boolean isDoLoginAgain) {
        this.isDoLoginAgain = isDoLoginAgain;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setCode(String code) {
        this.mCode = code;
    }
}
