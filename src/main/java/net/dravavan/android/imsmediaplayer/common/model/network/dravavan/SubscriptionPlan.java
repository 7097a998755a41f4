/*
 * Models one subscription plan as Gson binds it from JSON. Each public field takes the value of
 * the key named in its @SerializedName, and the getters return those fields unchanged. Two fields
 * use level types declared inside OTTGetPlansForSubscriptionRequestData, so Gson converts their
 * JSON values with whatever mapping those types carry. Prices, durations and dates are stored as
 * received, with no parsing, rounding or range checks.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.ott.OTTGetPlansForSubscriptionRequestData.SubscriptionDurationLevel;
import net.dravavan.android.imsmediaplayer.common.model.ott.OTTGetPlansForSubscriptionRequestData.SubscriptionLevel;

/**
 * Subscription Plan
 */
public class SubscriptionPlan implements Serializable {
    /**
     * Fixed stream version for Java serialization, so a saved plan still reads back after
     * recompiling as long as field changes stay compatible. Changing this number makes older
     * serialized plans unreadable.
     */
    private static final long serialVersionUID = 3985211398636128886L;

    @SerializedName("SubscriptionPlanID")
    public int                                                        mSubscriptionPlanID;

    /**
     * The level object and its numeric ID are bound separately. Nothing here keeps them in step,
     * so each reflects only what the JSON sent.
     */
    @SerializedName("SubscriptionLevel")
    public SubscriptionLevel                                          mSubscriptionLevel;

    @SerializedName("SubscriptionLevelID")
    public int                                                        mSubscriptionLevelID;

    @SerializedName("CustomerID")
    public int                                                        mCustomerID;

    @SerializedName("CRMID")
    public String                                                     mCRMID;

    /**
     * Bound as a String, so Gson takes either a quoted or a bare numeric JSON value here.
     * SubscriberInfo binds its ERPID key to a long instead.
     */
    @SerializedName("ERPID")
    public String                                                     mERPID;

    @SerializedName("Name")
    public String                                                     mName;

    @SerializedName("UnitLabelID")
    public int                                                        mUnitLabelID;

    @SerializedName("UnitLabel")
    public String                                                     mUnitLabel;

    /**
     * A double, so an amount such as 9.99 is held as the nearest binary value. Display and
     * comparison code should format or round it rather than test for exact equality.
     */
    @SerializedName("Price")
    public double                                                     mPrice;

    @SerializedName("CurrencyCode")
    public String                                                     mCurrencyCode;

    /**
     * A bare double read as sent. This class attaches no unit to it and does no conversion with
     * the duration level below.
     */
    @SerializedName("Duration")
    public double                                                     mDuration;

    @SerializedName("SubscriptionDurationLevel")
    public SubscriptionDurationLevel                                  mSubscriptionDurationLevel;

    @SerializedName("Devices")
    public int                                                        mDevices;

    @SerializedName("IsRecurring")
    public boolean                                                    mIsRecurring;

    @SerializedName("IsInherit")
    public boolean                                                    mIsInherit;

    @SerializedName("IsFree")
    public boolean                                                    mIsFree;

    /**
     * The from and to dates stay raw strings. Their format, and whether one comes before the
     * other, is left to whatever code parses them.
     */
    @SerializedName("FromDate")
    public String                                                     mFromDate;

    @SerializedName("ToDate")
    public String                                                     mToDate;

    @SerializedName("Description")
    public String                                                     mDescription;

    @SerializedName("IsDeleted")
    public boolean                                                    mIsDeleted;

    @SerializedName("UpdatedBy")
    public int                                                        mUpdatedBy;

    @SerializedName("PublisherName")
    public String                                                     mPublisherName;

    public int getSubscriptionPlanID() {
        return mSubscriptionPlanID;
    }

    public SubscriptionLevel getSubscriptionLevel() {
        return mSubscriptionLevel;
    }

    public int getSubscriptionLevelID() {
        return mSubscriptionLevelID;
    }

    public int getCustomerID() {
        return mCustomerID;
    }

    public String getCRMID() {
        return mCRMID;
    }

    public String getERPID() {
        return mERPID;
    }

    public String getName() {
        return mName;
    }

    public int getUnitLabelID() {
        return mUnitLabelID;
    }

    public String getUnitLabel() {
        return mUnitLabel;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public double getDuration() {
        return mDuration;
    }

    public SubscriptionDurationLevel getSubscriptionDurationLevel() {
        return mSubscriptionDurationLevel;
    }

    public int getDevices() {
        return mDevices;
    }

    /**
     * The boolean accessors use the is prefix and return each flag as read, which is false when
     * its key was absent.
     */
    public boolean isRecurring() {
        return mIsRecurring;
    }

    public boolean isInherit() {
        return mIsInherit;
    }

    public boolean isFree() {
        return mIsFree;
    }

    public String getFromDate() {
        return mFromDate;
    }

    public String getToDate() {
        return mToDate;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public int getUpdatedBy() {
        return mUpdatedBy;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

}
