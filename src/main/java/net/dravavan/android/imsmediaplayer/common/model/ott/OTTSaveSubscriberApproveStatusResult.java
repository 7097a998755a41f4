/*
 * Response wrapper for saving a subscriber approve status. Gson fills the single top-level key
 * OTT_SaveSubscriberApproveStatusResult with a nested object that holds an Error and a Data list.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error;

public class OTTSaveSubscriberApproveStatusResult implements Serializable {

    private static final long serialVersionUID = -1901315510536933562L;

    /**
     * Stays null when the response lacks the top-level key, so getSaveSubscriberApproveStatus can
     * return null.
     */
    @SerializedName("OTT_SaveSubscriberApproveStatusResult")
    private SaveSubscriberApproveStatus saveSubscriberApproveStatus;

    public SaveSubscriberApproveStatus getSaveSubscriberApproveStatus() {
        return saveSubscriberApproveStatus;
    }

    public static class SaveSubscriberApproveStatus implements Serializable{
        @SerializedName("Error")
        private Error mError;

        /**
         * Declared as a list of Object, so Gson turns each JSON element into a generic map, list,
         * string, double or boolean that callers must cast.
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
}
