/*
 * Parsed response for the approve-status save. Gson maps OTT_SaveSubscriberApproveStatusResult
 * onto SaveSubscriberApproveStatus, which carries an Error object and a Data array.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OTTSaveSubscriberApproveStatusResult implements Serializable {

    private static final long serialVersionUID = -1901315510536933562L;

    @SerializedName("OTT_SaveSubscriberApproveStatusResult")
    private SaveSubscriberApproveStatus saveSubscriberApproveStatus;

    public static class SaveSubscriberApproveStatus implements Serializable {

        @SerializedName("Error")
        private Error mError;

        /**
         * The elements are typed as Object, so Gson fills the list with its generic forms: JSON
         * objects become maps and numbers become Double.
         */
        @SerializedName("Data")
        private ArrayList<Object> objects;

        public Error getError() {
            return mError;
        }

        public ArrayList<Object> getObjects() {
            return objects;
        }
    }

    public SaveSubscriberApproveStatus getSaveSubscriberApproveStatus() {
        return saveSubscriberApproveStatus;
    }
}
