/*
 * Wraps one TidalFeedbackData so that Gson nests it under the feedback key of the request body.
 * The wrapped object has no getter.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TidalFeedbackSaveRequest implements Serializable {

    @SerializedName("feedback")
    private TidalFeedbackData mTidalFeedbackData;

    private static final long serialVersionUID = -4581822639198023048L;

    public TidalFeedbackSaveRequest(final TidalFeedbackData tidalFeedbackData) {
        this.mTidalFeedbackData = tidalFeedbackData;
    }

}
