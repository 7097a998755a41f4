/*
 * Holds the parsed response to the subscription-plans request. Gson fills the outer field from the
 * key OTT_GetPlansForSubscriptionResult, and the nested PlansForSubscription carries an Error
 * object and the Data list of SubscriptionPlan entries.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OTTGetPlansForSubscriptionResult implements Serializable {

    private static final long serialVersionUID = -6016880696217809153L;

    /**
     * Stays null if the response JSON lacks this key, so the getter can return null.
     */
    @SerializedName("OTT_GetPlansForSubscriptionResult")
    private PlansForSubscription plansForSubscription;

    public static class PlansForSubscription implements Serializable {
        @SerializedName("Error")
        private Error mError;

        @SerializedName("Data")
        private ArrayList<SubscriptionPlan> subscriptionPlans;

        public Error getError() {
            return mError;
        }

        public ArrayList<SubscriptionPlan> getSubscriptionPlans() {
            return subscriptionPlans;
        }
    }

    public PlansForSubscription getPlansForSubscription() {
        return plansForSubscription;
    }
}
