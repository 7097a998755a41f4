/*
 * Read-only Gson model. Primitive fields read as 0, false or 0.0 when their key is missing, and
 * objects read as null. The nested Album and Artist classes carry their own serialVersionUID, so a
 * whole track, with its album and artist, can be Java-serialized together.
 */
package net.dravavan.android.imsmediaplayer.common.model.tidal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One TIDAL track as the catalogue API returns it (an item of TidalPlaylistTracks, or
 * TidalAPI.getTrack). Duration is in seconds; album and artist are null when absent.
 */
public class TidalTrackInfo implements Serializable {

    private static final long serialVersionUID = -2590135371764623547L;

    @SerializedName("id")
    private long mId;

    @SerializedName("title")
    private String mTitle;

    /**
     * The duration is in whole seconds, so comparing it with a position in milliseconds needs a
     * factor of 1000; for example, 215 here is 215000 ms.
     */
    @SerializedName("duration")
    private int mDuration;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("explicit")
    private boolean mExplicit;

    /**
     * peak and replayGain are passed through as parsed; 0.0 means either a missing value or a real
     * zero.
     */
    @SerializedName("peak")
    private double mPeak;

    @SerializedName("replayGain")
    private double mReplayGain;

    @SerializedName("album")
    private Album mAlbum;

    @SerializedName("artist")
    private Artist mArtist;

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isExplicit() {
        return mExplicit;
    }

    public double getPeak() {
        return mPeak;
    }

    public double getReplayGain() {
        return mReplayGain;
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public Artist getArtist() {
        return mArtist;
    }

    /**
     * Only id, title and cover are mapped; Gson ignores any other album keys in the reply.
     */
    public static class Album implements Serializable {

        private static final long serialVersionUID = 5520694474133187029L;

        @SerializedName("id")
        private long mId;

        @SerializedName("title")
        private String mTitle;

        /** Image id; the picture lives under TidalAPI.TIDAL_IMAGE_RESOURCE_URL. */
        @SerializedName("cover")
        private String mCover;

        public long getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getCover() {
            return mCover;
        }
    }

    /**
     * Only id and name are mapped; name is null when absent, and id is 0.
     */
    public static class Artist implements Serializable {

        private static final long serialVersionUID = -1146950931578127314L;

        @SerializedName("id")
        private long mId;

        @SerializedName("name")
        private String mName;

        public long getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }
    }
}
