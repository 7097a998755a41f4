/*
 * Parsed response for the social-info save. Gson maps OTT_SaveSubscriberBySocialInfoResult onto
 * SaveSubscriberBySocialInfo, which holds an Error object and the Data list of SubscriberInfo
 * records.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OTTSaveSubscriberBySocialInfoResult implements Serializable {

    private static final long serialVersionUID = -4601675886471927680L;

    @SerializedName("OTT_SaveSubscriberBySocialInfoResult")
    private SaveSubscriberBySocialInfo saveSubscriberBySocialInfo;

    public static class SaveSubscriberBySocialInfo implements Serializable {

        @SerializedName("Error")
        private Error mError;

        /**
         * Null when the response has no Data key, and a list even when only one subscriber is
         * returned.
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

    public SaveSubscriberBySocialInfo getSaveSubscriberBySocialInfo() {
        return saveSubscriberBySocialInfo;
    }
}
