/*
 * Response for the files-by-playblock call. Gson maps the top-level key
 * OTT_GetFilesByPlayblockIDResult to OTTMediaData, which carries the MediaInfo list under Data and
 * an Error under Error. Callers read getOTTMediaData and then the error or the list, and all of
 * these are null when their keys are missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;

public class OTTMediaFilesByPlayblockResultData implements Serializable {

    private static final long serialVersionUID = 4774142863146934265L;
    @SerializedName("OTT_GetFilesByPlayblockIDResult")
	private OTTMediaData mOTTMediaData;
	
    public static class OTTMediaData implements Serializable {
        private static final long serialVersionUID = -6775042201864700659L;

        @SerializedName("Data")
        private ArrayList<MediaInfo> mMediaInfos;
        @SerializedName("Error")
        private net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error mError;
        
        public net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error getError() {
            return mError;
        }

        /**
         * Returns the stored list without copying, so changes by a caller alter this result. It is
         * null when the JSON had no Data.
         */
        public ArrayList<MediaInfo> getMediaInfos() {
            return mMediaInfos;
        }
    }

    public OTTMediaData getOTTMediaData() {
        return mOTTMediaData;
    }

}
