/*
 * Error payload with a numeric code and a message, read or written by Gson under the code and
 * message keys.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiError implements Serializable {

    /**
     * Fixed so that Java serialization of an ApiError stays compatible when the class changes.
     */
    private static final long serialVersionUID = -7320953360974353456L;

    @SerializedName("code")
    private int mCode;
    @SerializedName("message")
    private String mMessage;

    public ApiError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
