/*
 * Parses the OTT channel query response. Its result key holds an object with an Error part and a
 * Data list of channels. The outer getter returns that object, and its own getters return the
 * error and the list as deserialized, each null when absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.ChannelDTO;

public class OTTChannelsGetByCustomerResultData implements Serializable {

    public static class OTTChannelData implements Serializable {
        /**
         * Serial Version UID
         */
        private static final long serialVersionUID = 1791752760862317222L;

        /**
         * Under Java's name rules, Error means a class named Error in this package if one exists,
         * and java.lang.Error otherwise. The content-groups result uses the same name.
         */
        @SerializedName("Error")
        private Error mError;

        @SerializedName("Data")
        private ArrayList<ChannelDTO> mChannels;

        public Error getError() {
            return mError;
        }

        public ArrayList<ChannelDTO> getChannels() {
            return mChannels;
        }
    }

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -3059171982870987884L;

    @SerializedName("OTT_GetChannelsByCustomerResult")
    private OTTChannelData mOTTChannelsData;

    public OTTChannelData getOTTChannelsData() {
        return mOTTChannelsData;
    }
}
