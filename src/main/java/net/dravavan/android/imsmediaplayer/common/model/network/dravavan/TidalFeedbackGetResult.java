/*
 * Wraps the feedback list that the response returns under the DB_TracksFeedbackGetResult key,
 * binding each entry as a TidalFeedbackData.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TidalFeedbackGetResult implements Serializable {

    @SerializedName("DB_TracksFeedbackGetResult")
    private ArrayList<TidalFeedbackData> mTidalFeedbackDatas;

    /**
     * Returns the held list itself rather than a copy, or null when the key was absent.
     */
    public ArrayList<TidalFeedbackData> getTidalFeedbackDatas() {
        return mTidalFeedbackDatas;
    }

    public void setTidalFeedbackDatas(final ArrayList<TidalFeedbackData> tidalFeedbackDatas) {
        this.mTidalFeedbackDatas = tidalFeedbackDatas;
    }

}
