/*
 * Describes one played track for Gson to write to JSON under its @SerializedName keys: IDs, names,
 * duration, popularity, local and play-increment flags, and last-played time. The constructor sets
 * every field once, and since there are no getters, the values are read back through
 * serialization.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class TidalFileDTO implements Serializable {

    private static final long serialVersionUID = -7860621833472193580L;

    @SerializedName("MachineApplicationID")
    private int mMachineApplicationID;

    @SerializedName("TrackID")
    private String mTrackID;

    @SerializedName("AlbumID")
    private String mAlbumID;

    @SerializedName("ArtistID")
    private String mArtistID;

    @SerializedName("Title")
    private String mTitle;

    @SerializedName("AlbumName")
    private String mAlbumName;

    @SerializedName("ArtistName")
    private String mArtistName;

    /**
     * Duration and popularity are passed and sent as strings, and no number format is imposed
     * here.
     */
    @SerializedName("Duration")
    private String mDuration;

    @SerializedName("Popularity")
    private String mPopularity;

    @SerializedName("IsLocal")
    private boolean mIsLocal;

    @SerializedName("IsPlayIncrement")
    private boolean mIsPlayIncrement;

    /**
     * A Joda-Time DateTime, whose JSON form depends on how the Gson instance handles that type.
     */
    @SerializedName("LastPlayed")
    private DateTime mLastPlayed;

    /**
     * The parameters include eight strings in a row and then two booleans, so swapped arguments
     * still compile. Match each argument to its field by position.
     */
    public TidalFileDTO(final int machineApplicationID, final String trackID, final String albumID, final String artistID, final String title, final String albumName, final String artistName, final String duration, final String popularity,
            final boolean isLocal, final boolean isPlayIncrement, final DateTime lastPlayed) {
        this.mMachineApplicationID = machineApplicationID;
        this.mTrackID = trackID;
        this.mAlbumID = albumID;
        this.mArtistID = artistID;
        this.mTitle = title;
        this.mAlbumName = albumName;
        this.mArtistName = artistName;
        this.mDuration = duration;
        this.mPopularity = popularity;
        this.mIsLocal = isLocal;
        this.mIsPlayIncrement = isPlayIncrement;
        this.mLastPlayed = lastPlayed;
    }

}
