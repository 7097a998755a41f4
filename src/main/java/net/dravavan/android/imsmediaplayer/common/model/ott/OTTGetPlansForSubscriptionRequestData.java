/*
 * Request body asking for subscription plans. It names a publisher, a subscription level and the
 * ID of the item at that level, for example Channel with a channel ID. The constructor takes the
 * SubscriptionLevel enum but stores its numeric ID, so the JSON carries an integer under
 * subscriptionLevel.
 */
package net.dravavan.android.imsmediaplayer.common.model.ott;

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

    /**
     * Maps each level to the integer sent to the service, from Publisher 0 up to MediaFile 4. The
     * constructor reads mID directly, which works because nested classes can reach each other's
     * private members.
     */
    public enum SubscriptionLevel {
        Publisher(0),
        ContentGroup(1),
        Channel(2),
        Playblock(3),
        MediaFile(4);
        
        private int mID;
        
        private SubscriptionLevel(int id) {
            mID = id;
        }
    }
    
    /**
     * Maps duration units to integers, from NA 0 through Years 5; for example Weeks stands for 3.
     */
    public enum SubscriptionDurationLevel {
        NA(0),
        Hours(1), 
        Days(2),
        Weeks(3),
        Months(4),
        Years(5);
        
        private int mID;
        
        private SubscriptionDurationLevel(int id) {
            mID = id;
        }
    }
    
    public OTTGetPlansForSubscriptionRequestData(String accessToken, int publisherID,
            SubscriptionLevel level, int subscriptionLevelID) {
        mAccessToken = accessToken;
        mPublisherID = publisherID;
        // Converts the enum to its wire value; passing Channel stores 2. A null level throws a
        // NullPointerException here.
        mSubscriptionLevel = level.mID;
        mSubscriptionLevelID = subscriptionLevelID;
    }
}
