/*
 * Gson maps a content group from JSON into this class, with the id read from "DepartmentId". Three
 * static helpers work on lists of groups. getContentGroupsRegistered keeps groups that match an
 * active, non-background channel of type "V". isDesAndGraphicsNotInAllContentGroups reports
 * whether no group has a description or a logo. getContentGroupByID finds the first group with a
 * given id, or null.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.ChannelDTO;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class ContentGroup implements Serializable {

    private static final long serialVersionUID = 4360490218631812983L;

    /**
     * This is the id that getContentGroupsRegistered and getContentGroupByID match on.
     */
    @SerializedName(value = "DepartmentId")
    private int contentGroupID;
    @SerializedName(value = "Title")
    private String title;
    @SerializedName(value = "CustomerId")
    private String customerId;
    @SerializedName(value = "RefType")
    private String refType;
    @SerializedName(value = "Description")
    private String description;
    @SerializedName(value = "IsLogoExist")
    private boolean isLogoExist;
    @SerializedName(value = "Subscription")
    private boolean subscription;
    @SerializedName(value = "CustomerProfileId")
    private String customerProfileId;

    /**
     * Keeps the order of contentGroups. A channel matches when its group id is equal, it is
     * active, its content type is "V" in any case, and it is not a customer background. The break
     * adds a group only once, even when several channels match it. For example, groups 1 and 2
     * with one active channel for group 2 of type "v" give [group 2]. Both lists must be non-null.
     */
    public static ArrayList<ContentGroup> getContentGroupsRegistered(ArrayList<ContentGroup> contentGroups, ArrayList<ChannelDTO> availableContentGroups){
        ArrayList<ContentGroup> registeredGroups = new ArrayList<>();

        for(ContentGroup cg : contentGroups) {
            for (ChannelDTO c : availableContentGroups) {
                if (cg.getContentGroupID() == c.getContentGroupID() &&
                        c.isActive() && null != c.getContentType() && c.getContentType().equalsIgnoreCase("V") &&
                        !c.isCustomerBackground()) {

                    // add
                    registeredGroups.add(cg);
                    break;
                }
            }
        }

        return registeredGroups;
    }

    /**
     * Returns false at the first group with a non-empty description or a logo, and true otherwise.
     * An empty list gives true. For example, descriptions null and "" with no logos give true. A
     * null list throws.
     */
    public static boolean isDesAndGraphicsNotInAllContentGroups(ArrayList<ContentGroup> contentGroups){
        if(contentGroups.size() > 0){
            for (ContentGroup cg : contentGroups){
                if(!TextUtils.isEmpty(cg.getDescription()) || cg.isLogoExist()){
                    return false;
                }
            }
        }else{
            return true;
        }

        return true;
    }

    /**
     * Returns null for a null or empty list, or when nothing matches. The int id is widened to
     * long for the comparison. The first match in list order wins.
     */
    public static ContentGroup getContentGroupByID(List<ContentGroup> contentGroups, final long contentGroupID){
        if(null == contentGroups || contentGroups.size() == 0){
            return null;
        }

        com.google.common.base.Optional<ContentGroup> first = Iterables.tryFind(contentGroups, new Predicate<ContentGroup>() {
            @Override
            public boolean apply(@NullableDecl ContentGroup input) {
                // Null elements in the list are skipped rather than throwing.
                return input != null && input.getContentGroupID() == contentGroupID;
            }
        });
        return first.orNull();
    }

    public boolean isSubscription() {
        return subscription;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getCustomerProfileId() {
        return customerProfileId;
    }

    public void setCustomerProfileId(String customerProfileId) {
        this.customerProfileId = customerProfileId;
    }

    public int getContentGroupID() {
        return contentGroupID;
    }

    public void setContentGroupID(int contentGroupID) {
        this.contentGroupID = contentGroupID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLogoExist() {
        return isLogoExist;
    }
}
