/*
 * Gson fills the list from the Location_GetGroupMembersResult array of DbMember entries;
 * getMembers returns that list itself, or null if the key was absent.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.DbMember;

public class GroupMembersResult implements Serializable {

    private static final long    serialVersionUID = -7484371227449789577L;

    @SerializedName("Location_GetGroupMembersResult") private ArrayList<DbMember> mMembers;

    public ArrayList<DbMember> getMembers() {
        return mMembers;
    }
}
