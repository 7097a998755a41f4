/*
 * Response for saving played progress. The top-level key OTT_SaveMediaPlayedProgressResult is
 * unwrapped into MediaPlayedProgressStatus, which holds an Error and a boolean Data flag that the
 * caller reads after checking for a null status.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTMediaPlayedProgressResult implements Serializable {

    @SerializedName("OTT_SaveMediaPlayedProgressResult")
    private MediaPlayedProgressStatus mediaPlayedProgressStatus;

    public MediaPlayedProgressStatus getMediaPlayedProgressStatus() {
        return mediaPlayedProgressStatus;
    }

    public static class MediaPlayedProgressStatus  implements Serializable {
        @SerializedName("Error")
        private net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error mError;
        /**
         * A primitive boolean, so a missing Data key reads as false, the same as a reported
         * failure.
         */
        @SerializedName("Data")
        private boolean mData;

        public net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error getError() {
            return mError;
        }

        public boolean getData() {
            return mData;
        }
    }
}
