/*
 * Parses the OTT content groups response, which has the same shape as the channel result. Its
 * result key holds an object with an Error part and a Data list, here of ContentGroup. The getters
 * return the deserialized values unchanged, and null for any key that was missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.ContentGroup;

public class OTTContentGroupsGetByCustomerResultData implements Serializable {

    public static class OTTContentGroupsData implements Serializable {

        /**
         * Serial Version UID
         */
        private static final long serialVersionUID = 6489585956235082246L;

        @SerializedName("Error")
        private Error mError;

        /**
         * The getter returns this list itself, so a caller that edits it changes the stored
         * result.
         */
        @SerializedName("Data")
        private ArrayList<ContentGroup> mContentGroups;

        public Error getError() {
            return mError;
        }

        public ArrayList<ContentGroup> getContentGroups() {
            return mContentGroups;
        }
    }

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -5253773896257635473L;

    @SerializedName("OTT_GetContentGroupsByCustomerResult")
    private OTTContentGroupsData mOTTContentGroupData;

    public OTTContentGroupsData getOTTContentGroupData() {
        return mOTTContentGroupData;
    }
}
