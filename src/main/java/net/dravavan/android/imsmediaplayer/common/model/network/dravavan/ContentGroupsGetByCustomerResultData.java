/*
 * Maps the Media_DepartmentsGetByCustomerResult array into ContentGroup objects; getContentGroups
 * returns null when the key is absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.media.ContentGroup;

public class ContentGroupsGetByCustomerResultData implements Serializable {

    @SerializedName("Media_DepartmentsGetByCustomerResult")
    private ArrayList<ContentGroup> mContentGroups;

    public ArrayList<ContentGroup> getContentGroups() {
        return mContentGroups;
    }
}
