/*
 * Response for the content-groups-by-customer call. The top-level key
 * OTT_GetContentGroupsByCustomerResult becomes OTTContentGroupsData, which pairs the ContentGroup
 * list under Data with an Error under Error. A caller reads getOTTContentGroupData first, and then
 * the error or the groups, and any of these can be null when the JSON leaves the key out.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.ContentGroup;

public class OTTContentGroupsGetByCustomerResultData implements Serializable {

    private static final long serialVersionUID = -5253773896257635473L;
    @SerializedName("OTT_GetContentGroupsByCustomerResult")
	private OTTContentGroupsData mOTTContentGroupData;
	
    public static class OTTContentGroupsData implements Serializable {
        private static final long serialVersionUID = 6489585956235082246L;

        @SerializedName("Data")
        private ArrayList<ContentGroup> mContentGroups;
        @SerializedName("Error")
        private net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error mError;
        
        public net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error getError() {
            return mError;
        }

        /**
         * Gives back the deserialized list object directly, not a copy; it is null rather than
         * empty when Data is absent.
         */
        public ArrayList<ContentGroup> getContentGroups() {
            return mContentGroups;
        }
    }

    public OTTContentGroupsData getOTTContentGroupData() {
        return mOTTContentGroupData;
    }

}
