/*
 * Response for the plans-for-subscription call. The top-level key
 * OTT_GetPlansForSubscriptionResult is deserialized into PlansForSubscription, which holds the
 * SubscriptionPlan list under Data and an Error under Error. Callers step from
 * getPlansForSubscription to getError or getSubscriptionPlans, checking each step for null.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.SubscriptionPlan;

public class OTTGetPlansForSubscriptionResult implements Serializable {

    private static final long serialVersionUID = -6016880696217809153L;
    @SerializedName("OTT_GetPlansForSubscriptionResult")
    private PlansForSubscription plansForSubscription;

    public PlansForSubscription getPlansForSubscription() {
        return plansForSubscription;
    }

    /**
     * Inner wrapper pairing the plan list with an error. If Data is absent, getSubscriptionPlans
     * returns null, and the list it returns is the stored object itself.
     */
    public static class PlansForSubscription implements Serializable {

        @SerializedName("Data")
        private ArrayList<SubscriptionPlan> subscriptionPlans;
        @SerializedName("Error")
        private net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error mError;

        public net.dravavan.android.imsmediaplayer.common.model.network.dravavan.Error getError() {
            return mError;
        }

        public ArrayList<SubscriptionPlan> getSubscriptionPlans() {
            return subscriptionPlans;
        }

    }
}
