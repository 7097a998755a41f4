/*
 * Gson maps a playlist response into this class. The JSON "tracks" object becomes a map from a
 * Long key to the details of one track: unique id, title, artist, album, the "mp3" string, release
 * date and two float "rg" values. The outer class and the track class are both Serializable.
 */
package net.dravavan.android.imsmediaplayer.common.model.fry;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;

public class FryPlaylistTracks implements Serializable {

    private static final long serialVersionUID = 3662434411455187370L;

    /**
     * Gson fills this from the "tracks" object and turns each JSON key into a Long. LinkedTreeMap
     * iterates in insertion order, so entries come back in the order they were read.
     */
    @SerializedName(value = "tracks")
    private LinkedTreeMap<Long, FryPlaylistTrackInfo> playlist;

    public LinkedTreeMap<Long, FryPlaylistTrackInfo> getPlaylist() {
        return playlist;
    }

    /**
     * This inner class is not static, so each instance keeps a hidden reference to its enclosing
     * FryPlaylistTracks. Java serialization writes that enclosing object out along with the track.
     */
    public class FryPlaylistTrackInfo implements Serializable {

        private static final long serialVersionUID = 4972137908233947465L;

        @SerializedName(value = "unique_id")
        private String uniqueID;
        @SerializedName(value = "title")
        private String mediaTitle;
        @SerializedName(value = "artist")
        private String artist;
        @SerializedName(value = "album")
        private String album;
        @SerializedName(value = "mp3")
        private String streamURL;
        @SerializedName(value = "release_date")
        private String releaseDate;
        /**
         * If "rg_gain" or "rg_peak" is missing from the JSON, Gson leaves the field at 0.
         */
        @SerializedName(value = "rg_gain")
        private float rgGain;
        @SerializedName(value = "rg_peak")
        private float rgPeak;

        public String getMediaTitle() {
            return mediaTitle;
        }

        public String getArtist() {
            return artist;
        }

        public String getAlbum() {
            return album;
        }

        public String getStreamURL() {
            return streamURL;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public float getRgGain() {
            return rgGain;
        }

        public float getRgPeak() {
            return rgPeak;
        }

        public String getUniqueID() {
            return uniqueID;
        }
    }
}
