/*
 * Serializable holder for a list of per-media playback records, each with a media ID, a position
 * and a DateTime. The @SerializedName keys fix the JSON names Gson uses, independent of the Java
 * field names.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Holds a list of playing information of a media played in the past.
 */
public class PlayedEpisodeInfos implements Serializable {

    /**
     * Changing this value makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 5437289456205333373L;

    @SerializedName("playedEpisodeInfos")
    private ArrayList<PlayedEpisodeInfo> playedEpisodeInfos;

    public ArrayList<PlayedEpisodeInfo> getPlayedEpisodeInfos() {
        return playedEpisodeInfos;
    }

    public void setPlayedEpisodeInfos(ArrayList<PlayedEpisodeInfo> playedEpisodeInfos) {
        this.playedEpisodeInfos = playedEpisodeInfos;
    }

    /**
     * Static nested, so records serialize without an enclosing PlayedEpisodeInfos instance.
     */
    public static class PlayedEpisodeInfo implements Serializable {

        private static final long serialVersionUID = 7848903422743716622L;

        @SerializedName("mediaID")
        private long mediaID;

        @SerializedName("pos")
        private long pos;

        /**
         * Java serialization of a record also serializes this Joda DateTime, which is
         * Serializable.
         */
        @SerializedName("date")
        private DateTime date;

        public long getMediaID() {
            return mediaID;
        }

        public void setMediaID(long mediaID) {
            this.mediaID = mediaID;
        }

        public long getPos() {
            return pos;
        }

        public void setPos(long pos) {
            this.pos = pos;
        }

        public DateTime getDate() {
            return date;
        }

        public void setDate(DateTime date) {
            this.date = date;
        }
    }
}
