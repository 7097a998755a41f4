/*
 * Response for the channels-by-customer call. Gson unwraps the top-level key
 * OTT_GetChannelsByCustomerResult into OTTChannelData, which holds the channel list under Data and
 * an Error object under Error. A caller goes through getOTTChannelsData and then reads getError or
 * getChannels, and each step can be null when its key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.ChannelDTO;

public class OTTChannelsGetByCustomerResultData implements Serializable {

    private static final long serialVersionUID = -3059171982870987884L;
    @SerializedName("OTT_GetChannelsByCustomerResult")
	private OTTChannelData mOTTChannelsData;
	
    public static class OTTChannelData implements Serializable {
        private static final long serialVersionUID = 1791752760862317222L;

        @SerializedName("Data")
        private ArrayList<ChannelDTO> mChannels;
        @SerializedName("Error")
        private net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error mError;
        
        public net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error getError() {
            return mError;
        }

        /**
         * Returns the stored list itself, or null if Data was missing, so callers must check for
         * null before iterating.
         */
        public ArrayList<ChannelDTO> getChannels() {
            return mChannels;
        }
    }

    public OTTChannelData getOTTChannelsData() {
        return mOTTChannelsData;
    }

}
