/*
 * Parsed response for the files-by-playblock call. Gson maps the key
 * OTT_GetFilesByPlayblockIDResult onto OTTMediaData, which splits the payload into an Error object
 * and a Data list of MediaInfo items, read through its getters.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public class OTTMediaFilesByPlayblockResultData implements Serializable {

    private static final long serialVersionUID = 4774142863146934265L;

    @SerializedName("OTT_GetFilesByPlayblockIDResult")
    private OTTMediaData mOTTMediaData;

    public OTTMediaData getOTTMediaData() {
        return mOTTMediaData;
    }

    public static class OTTMediaData implements Serializable {

        private static final long serialVersionUID = -6775042201864700659L;

        @SerializedName("Error")
        private Error mError;

        /**
         * Null when the response carries no Data key, while an empty JSON array yields an empty
         * list instead.
         */
        @SerializedName("Data")
        private ArrayList<MediaInfo> mMediaInfos;

        public Error getError() {
            return mError;
        }

        public ArrayList<MediaInfo> getMediaInfos() {
            return mMediaInfos;
        }
    }

}
