/*
 * Gson fills the list from the Location_GetGroupsResult array of DbGroup entries; the getter hands
 * back that same list, or null when the key was missing.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.DbGroup;

public class GroupsResult implements Serializable {

    @SerializedName("Location_GetGroupsResult") private ArrayList<DbGroup> mGroups;

    public ArrayList<DbGroup> getGroups() {
        return mGroups;
    }

}
