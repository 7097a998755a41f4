/*
 * Parsed response for the playblocks-by-channel call. Gson maps OTT_GetPlayblocksByChannelIDResult
 * onto OTTPlayblockData, whose Error and Data fields carry the error object and the list of
 * Playblock items.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.Playblock;

public class OTTPlayblockByChannelResultData implements Serializable {

    private static final long serialVersionUID = 533556791946366123L;

    /**
     * Remains null when the key is missing from the JSON, so check it before calling
     * getPlayblocks.
     */
    @SerializedName("OTT_GetPlayblocksByChannelIDResult")
    private OTTPlayblockData mOTTPlayblockData;

    public OTTPlayblockData getOTTPlayblockData() {
        return mOTTPlayblockData;
    }

    public static class OTTPlayblockData implements Serializable {

        private static final long serialVersionUID = -1658975071753954331L;

        @SerializedName("Error")
        private Error mError;

        @SerializedName("Data")
        private ArrayList<Playblock> mPlayblocks;

        public Error getError() {
            return mError;
        }

        public ArrayList<Playblock> getPlayblocks() {
            return mPlayblocks;
        }
    }

}
