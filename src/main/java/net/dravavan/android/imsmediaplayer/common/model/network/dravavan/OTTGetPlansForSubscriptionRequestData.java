/*
 * Builds the JSON body for a request that asks for subscription plans. The constructor takes an
 * access token, a publisher ID, a SubscriptionLevel enum and a level ID, and Gson writes the four
 * fields under the keys given by their annotations. Each nested enum pairs a named level with a
 * fixed integer code.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OTTGetPlansForSubscriptionRequestData implements Serializable {

    private static final long serialVersionUID = -1959372530968341360L;

    @SerializedName("accessToken")
    private String mAccessToken;

    @SerializedName("publisherID")
    private int mPublisherID;

    @SerializedName("subscriptionLevel")
    private int mSubscriptionLevel;

    @SerializedName("subscriptionLevelID")
    private int mSubscriptionLevelID;

    public OTTGetPlansForSubscriptionRequestData(String accessToken,
                                                 int publisherID,
                                                 SubscriptionLevel subscriptionLevel,
                                                 int subscriptionLevelID) {
        this.mAccessToken = accessToken;
        this.mPublisherID = publisherID;
        // Only the enum's integer code is stored, so Channel is sent as 2. A null level throws
        // NullPointerException here.
        this.mSubscriptionLevel = subscriptionLevel.mID;
        this.mSubscriptionLevelID = subscriptionLevelID;
    }

    public enum SubscriptionDurationLevel {
        NA(0), Hours(1), Days(2), Weeks(3), Months(4), Years(5);

        private int mID;

        SubscriptionDurationLevel(int id) {
            this.mID = id;
        }
    }

    public enum SubscriptionLevel {
        Publisher(0), ContentGroup(1), Channel(2), Playblock(3), MediaFile(4);

        private int mID;

        SubscriptionLevel(int id) {
            this.mID = id;
        }
    }
}
