/*
 * Response wrapper for saving a subscriber from social login info. The top-level key
 * OTT_SaveSubscriberBySocialInfoResult maps to a nested object that carries an Error and a Data
 * array of SubscriberInfo records.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.SubscriberInfo;

public class OTTSaveSubscriberBySocialInfoResult implements Serializable {

    private static final long serialVersionUID = -4601675886471927680L;

    /**
     * Null when the response has no OTT_SaveSubscriberBySocialInfoResult key.
     */
    @SerializedName("OTT_SaveSubscriberBySocialInfoResult")
    private SaveSubscriberBySocialInfo saveSubscriberBySocialInfo;

    public SaveSubscriberBySocialInfo getSaveSubscriberBySocialInfo() {
        return saveSubscriberBySocialInfo;
    }

    public static class SaveSubscriberBySocialInfo implements Serializable{
        @SerializedName("Error")
        private Error mError;

        /**
         * Gson builds each element as a SubscriberInfo; if the response omits Data, this list and
         * its getter stay null.
         */
        @SerializedName("Data")
        private ArrayList<SubscriberInfo> subscriberInfos;


        public Error getError() {
            return mError;
        }

        public ArrayList<SubscriberInfo> getSubscriberInfos() {
            return subscriberInfos;
        }
    }
}
