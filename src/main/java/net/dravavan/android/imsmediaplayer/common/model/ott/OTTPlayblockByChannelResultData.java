/*
 * Response for the playblocks-by-channel call. Gson maps OTT_GetPlayblocksByChannelIDResult into
 * OTTPlayblockData, which holds a Playblock list under Data and an Error under Error. A caller
 * reads getOTTPlayblockData and then the error or the playblocks, and null is possible at each
 * step when the JSON leaves a key out.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.Playblock;

public class OTTPlayblockByChannelResultData implements Serializable {

    private static final long serialVersionUID = 533556791946366123L;
    @SerializedName("OTT_GetPlayblocksByChannelIDResult")
	private OTTPlayblockData mOTTPlayblockData;
	
    public static class OTTPlayblockData implements Serializable {
        private static final long serialVersionUID = -1658975071753954331L;

        @SerializedName("Data")
        private ArrayList<Playblock> mPlayblocks;
        @SerializedName("Error")
        private net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error mError;
        
        public net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error getError() {
            return mError;
        }

        /**
         * Hands back the deserialized list itself, not a copy, or null when the response carried
         * no Data array.
         */
        public ArrayList<Playblock> getPlayblocks() {
            return mPlayblocks;
        }
    }

    public OTTPlayblockData getOTTPlayblockData() {
        return mOTTPlayblockData;
    }

}
