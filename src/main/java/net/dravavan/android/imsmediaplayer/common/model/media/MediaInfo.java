/*
 * Holds one playable media item, filled either from JSON through Gson (keys given by the
 * SerializedName annotations) or from a database row, and decides whether and when that item may
 * play. Persistence is driven by the Columns enum: the full Cursor constructor reads every column
 * by name, toContentValues writes them back, and updateMediaInLocal sends an item either to a
 * content provider or into the CiC widget settings file. getMediaType derives the type from the
 * type ID and file name, and the local-file, streaming, audio and scheduling checks all build on
 * it. getScheduledMediaInfos and getValidMediaToBePlayed combine release and expiry dates, weekly
 * open days and hours, alert mode and player settings to accept or reject an item. Two instances
 * are equal when their media IDs match, and list lookups and in-place replacements rely on that.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.R;
import net.dravavan.android.imsmediaplayer.common.model.CiCPlayerSettingsLocalFile;
import net.dravavan.android.imsmediaplayer.common.model.CiCWidgetSettings;
import net.dravavan.android.imsmediaplayer.common.model.PlayedEpisodeInfos;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.db.ColumnMetadata;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Serializable allows plain Java serialization. Cloneable lets clone use Object.clone, which
 * copies fields shallowly. Fields without a SerializedName annotation, such as mInnerId or
 * timeToPlayText, are still mapped by Gson under their Java field names.
 */
public class MediaInfo implements Serializable, Cloneable {

    /**
     * Java checks this value when deserializing. Keeping it fixed lets instances written earlier
     * be read again, as long as the field changes stay compatible.
     */
    private static final long serialVersionUID = -7726242810857183375L;
	public static final String MPD_SUFFIX="manifest.mpd";
	/**
	 * A SHA-1 digest written as hexadecimal is 20 bytes shown as 40 characters. The sha1_hash
	 * column holds mMediaBarCode.
	 */
	public static final int SHA1_LENGTH=40;
	public static final String MPD_SUFFIX_WITH_SLASH="/manifest.mpd";
	public static String EXTERNAL_STORAGE_PATH;
	public static boolean IS_EXTERNAL_STORAGE_MOUNTED;


    /**
     * getExpirationDate moves any expiration date before the year 2000 forward to this year,
     * keeping its month and day. An expiry date that was never set therefore never ends playback
     * in practice.
     */
    private static final int DEFAULT_MEDIA_EXPIRE_YEAR = 2099;

    /**
     * getMediaType checks these database type IDs after the Tidal and Fry IDs and before it looks
     * at the file name. 21 gives DB_DRM, 22 gives DB_ISM and 20 gives DB_BROADCAST.
     */
    private static final int DB_DRM_MEDIA_TYPE_ID = 21;
    private static final int DB_STREAM_MEDIA_TYPE_ID = 22;
    private static final int DB_BROADCAST_MEDIA_TYPE_ID = 20;

    /**
     * Tidal (10) and Fry (11) media use generated local file names, wimp_<id>.m4a and
     * fry_<id>.oga, instead of mFileName, and isExistsOnServer always reports true for them.
     * getMediaType maps ID 12 to VG_TV_VIDEO.
     */
    public static final int FRY_MEDIATYPEID = 11;
    public static final int TIDAL_MEDIATYPEID = 10;
	public static final int VGTV_MEDIA_TYPE_ID = 12;


    public static final String EXTENSION_MPD = "mpd";
    public static final String EXTENSION_ISM = "ism";
    private static final String EXTENSION_ISML = "isml";
    public static final String EXTENSION_ISM_WITH_SLASH= EXTENSION_ISM+"/";
    public static final String EXTENSION_ISML_WITH_SLASH= EXTENSION_ISML+"/";
    private static final String EXTENSION_PDF = "pdf";
    private static final String EXTENSION_FLV = "flv";
    private static final String EXTENSION_SWF = "swf";
    /**
     * getMediaType compares these lists with the lower-cased text after the last dot of a non-link
     * file name, so "MP4" matches "mp4". SWF and FLV are in the video list but get their own
     * MediaType values before the general VIDEO case is used.
     */
    private static final String[] VIDEO_TYPES = {"wmv", "mpg", "mov", "avi", "mp4", "mpeg", "vob", "m2ts", EXTENSION_ISM, EXTENSION_FLV, EXTENSION_SWF, EXTENSION_ISM, "mkv"};
    private static final String[] VIDEO_DRM_TYPES = {EXTENSION_ISML, EXTENSION_ISML_WITH_SLASH};
    private static final String[] AUDIO_TYPES = {"mpa", "wma", "wav", "mp3", "m4a"};
    private static final String[] IMAGE_TYPES = {"jpg", "png", "jpeg"};
    private static final String[] DOCUMENT_TYPES = {EXTENSION_PDF};

    private static final String PROTOCOL_RTSP = "rtsp://";
    private static final String PROTOCOL_RTP = "rtp://";
    private static final String PROTOCOL_UDP = "udp://";
    private static final String PROTOCOL_RTMP = "rtmp://";

    /**
     * getMediaType treats a link as YOUTUBE when its lower-cased file name contains this text. The
     * test runs after the RTSP and RTP prefix tests and before the ISM, UDP, RTMP and DRM tests.
     */
    private static final String YOUTUBE_PLAYER = "ytplayer";
    /**
     * getManifestFormattedURL appends these suffixes to ISM stream URLs. The ENC forms request the
     * mpd-time-csf format with cenc encryption. The WITH_SLASH forms add a leading "/" for URLs
     * that end directly in the .ism name.
     */
    public static final String EXTENSION_FORMAT_MPD = "(format=mpd-time-csf)";
    public static final String EXTENSION_FORMAT_ENC = "(format=mpd-time-csf,encryption=cenc)";
    public static final String EXTENSION_MANIFEST ="manifest";
    public static final String EXTENSION_MANIFEST_WITH_FORMAT_MPD = "manifest"+EXTENSION_FORMAT_MPD;
    public static final String EXTENSION_MANIFEST_WITH_FORMAT_WITH_SLASH_MPD = "/"+EXTENSION_MANIFEST_WITH_FORMAT_MPD;
    public static final String EXTENSION_MANIFEST_WITH_FORMAT_ENC = EXTENSION_MANIFEST + EXTENSION_FORMAT_ENC;
    public static final String EXTENSION_MANIFEST_WITH_FORMAT_WITH_SLASH_ENC = "/" + EXTENSION_MANIFEST_WITH_FORMAT_ENC;

    /**
     * Row id from the _id column. Only the full Cursor constructor and setInnerId set it.
     * toContentValues leaves it out, so the AUTOINCREMENT primary key assigns it on insert.
     */
    private long mInnerId;

    @SerializedName("MediaID")
    private long mMediaID;

    @SerializedName("MediaTitle")
    private String mMediaTitle;

    @SerializedName("MediaTypeID")
    private int mMediaTypeID;

    @SerializedName("MediaBlockId")
    private long mMediaBlockId;

    @SerializedName("Duration")
    private double mDuration;

    @SerializedName("FileName")
    private String mFileName;

    @SerializedName("FileSize")
    private long mFileSize;

    /**
     * Stored as 1 or 0 in is_exists_on_server. isExistsOnServer returns true for Tidal and Fry
     * type IDs no matter what this field holds.
     */
    @SerializedName("IsExistsOnServer")
    private boolean mIsExistsOnServer;
    @SerializedName("IsExistsLocal")
    private boolean mIsExistsLocal;

    /**
     * Runtime fields with no database column. toContentValues never writes them, so they are lost
     * on a database round trip.
     */
    private boolean isLiveStream;
    private String streamURL;
    private String nrkError;
    private MediaInfo mMediaInfo;
    private String error;

    @SerializedName("PlayBlockId")
    private long mPlayBlockId;

    @SerializedName("PlayBlockSequence")
    private int mPlayBlockSequence;

    @SerializedName("PlayBlockTitle")
    private String mPlayBlockTitle;

    @SerializedName("Active")
    private boolean mActive;

    @SerializedName("IsOnRain")
    private boolean isOnRain;
    @SerializedName("IsRainControl")
    private boolean isRainControl;
    @SerializedName("IsTemperatureControl")
    private boolean isTemperatureControl;
    @SerializedName("IsTemperatureGTEqual")
    private boolean isTemperatureGTEqual;
    @SerializedName("Temperature")
    private int temperature;
    /**
     * getReleaseDate and getExpirationDate call methods on these directly, so both must be
     * non-null first. The full Cursor constructor always builds them from stored text, and
     * toContentValues writes fixed fallback dates when they are null.
     */
    @SerializedName("ReleaseDate")
    private DateTime mReleaseDate;
    @SerializedName("ExpirationDate")
    private DateTime mExpirationDate;
    @SerializedName("Monday")
    private boolean mMonday;
    @SerializedName("Tuesday")
    private boolean mTuesday;
    @SerializedName("Wednesday")
    private boolean mWednesday;
    @SerializedName("Thursday")
    private boolean mThursday;
    @SerializedName("Friday")
    private boolean mFriday;
    @SerializedName("Saturday")
    private boolean mSaturday;
    @SerializedName("Sunday")
    private boolean mSunday;
    @SerializedName("MFFromTime")
    private long mMFFromTime;
    @SerializedName("MFToTime")
    private long mMFToTime;

    /**
     * StretchMode id: 0 keep, 1 crop, 2 stretch. getStretchMode turns it into the enum and returns
     * null for any other number.
     */
    @SerializedName("StretchMode")
    private int mStretchMode;

    /**
     * Held in seconds. getPlayedProgressPosition returns milliseconds, so a stored 12.5 comes back
     * as 12500.0.
     */
    @SerializedName("PlayedProgressPosition")
    private double mPlayedProgressPosition;


    @SerializedName("IsPlayblockAlert")
    private boolean mIsPlayblockAlert;
    @SerializedName("IsPlayblockExclusive")
    private boolean mIsPlayblockExclusive;

    @SerializedName("LocalFilePath")
    private String mLocalFilePath;

    /**
     * Stored in the sha1_hash column and read back from it, so this value is the hash text under
     * another name.
     */
    @SerializedName("MediaBarCode")
    private String mMediaBarCode;

    @SerializedName("NoMediaFiles")
    private int mNoMediaFiles;

    /**
     * Cache for getMediaType. Once set, by Gson, setMediaType or the file-extension branch, it is
     * returned as it is, and the type ID and file name are no longer consulted. isAudioMediaFile
     * and isVideoMediaFile read this field directly rather than through getMediaType.
     */
    @SerializedName("MediaType")
    private MediaType mMediaType;

    @SerializedName("TrackArtist")
    private String mTrackArtist;

    @SerializedName("TrackAlbum")
    private String mTrackAlbum;

    @SerializedName("TrackCover")
    private String mTrackCover;

    @SerializedName("trackPlayTime")
    private long mTrackPlayTime;

    /**
     * Kept as text. For Tidal media, getValidMediaToBePlayed parses it as an integer and rejects
     * values from 1 to 30.
     */
    @SerializedName("TrackPopularity")
    private String mTrackPopularity;

    @SerializedName("PlayOrderDescription")
    private String mPlayOrderDescription;

    @SerializedName("TrackReplayGain")
    private double mTrackReplayGain;

    @SerializedName("TrackPeak")
    private double mTrackPeak;

    @SerializedName("isExplicit")
    private boolean mIsExplicit;

    @SerializedName("Description")
    private String mDescription;


    @SerializedName("UseAudio")
    private boolean mIsUseAudio;


    /**
     * getValidMediaToBePlayed uses this flag to split media between the two paths: alarm playback
     * accepts only override media, and normal playback rejects it.
     */
    @SerializedName("IsLiveOverride")
    private boolean mIsLiveOverride;
    @SerializedName("UrlNote")
    private String mUrl;



    // Database columns
    public enum Columns implements ColumnMetadata {
        /**
         * getIndex returns ordinal(), so declaration order fixes each column's index: _ID is 0,
         * MEDIA_ID is 1, and so on. Inserting or reordering a constant shifts the index of every
         * later column for any code that reads a cursor by index.
         */
        _ID("_id", "integer PRIMARY KEY AUTOINCREMENT"),
        MEDIA_ID("media_id", "integer"),
        MEDIA_TITLE("media_title", "text"),
        MEDIA_TYPE_ID("media_type_id", "integer"),
        MEDIA_BLOCK_ID("media_block_id", "integer"),
        DURATION("duration", "real"),
        FILE_NAME("file_name", "text"),
        FILE_SIZE("file_size", "integer"),
        EXISTS_ON_SERVER("is_exists_on_server", "integer"),
        EXISTS_LOCAL("is_exists_local", "integer"),
        PLAY_BLOCK_ID("play_blockId", "integer"),
        PLAY_BLOCK_SEQUENCE("play_block_sequence", "integer"),
        PLAY_BLOCK_TITLE("play_block_title", "text"),
        IS_ON_RAIN("is_on_rain", "integer"),
        IS_RAIN_CONTROL("is_rain_control", "integer"),
        IS_TEMPERATURE_CONTROL("is_temperature_control", "integer"),
        IS_TEMPERATURE_GT_EQUAL("is_temperature_gt_equal", "integer"),
        TEMPERATURE("temperature", "integer"),
        /**
         * Dates are written as DateTime.toString text in ISO-8601 form and parsed back by the
         * DateTime constructor in the full Cursor constructor.
         */
        RELEASE_DATE("release_date", "text"),
        EXPIRATION_DATE("expiration_date", "text"),
        MONDAY("monday", "integer"),
        TUESDAY("tuesday", "integer"),
        WEDNESDAY("wednesday", "integer"),
        THURSDAY("thursday", "integer"),
        FRIDAY("friday", "integer"),
        SATURDAY("saturday", "integer"),
        SUNDAY("sunday", "integer"),
        FROM_TIME("from_time", "integer"),
        TO_TIME("to_time", "integer"),
        STRETCH_MODE("stretch_mode", "integer"),
        ALERT_MODE("alert_mode", "integer"),
        EXCLUSIVE("exclusive", "integer"),
        LOCAL_FILE_PATH("local_file_path", "text"),
        SHA1_HASH("sha1_hash", "text"),
        NO_MEDIA_FILES("no_media_files", "integer"),
        MEDIA_ARTISTS("media_artists", "text"),
        MEDIA_ALBUM("media_album", "text"),
        MEDIA_COVER("media_cover", "text"),
        MEDIA_POPULARITY("media_popularity", "text"),
        MEDIA_PLAY_ORDER_DES("media_play_des", "text"),
        MEDIA_REPLAY_GAIN("media_replay_gain", "real"),
        MEDIA_PEAK("media_peak", "real"),
        IS_EXPLICIT("is_explicit", "integer"),
        DESCRIPTION("description", "text"),
        IS_USEAUDIO("is_use_audio", "integer"),
        IS_LIVEOVERRIDE("is_live_override", "integer"),
        Url("url", "text"),

        /**
         * The full Cursor constructor also reads these trailing columns through
         * getColumnIndexOrThrow. A table or projection that lacks any of them makes that
         * constructor throw.
         */
        LAST_UPDATED_RATING_TIME("last_updated_rating_time", "text"),
        IS_FIRST_CALL("is_first_call","integer"),
        ISM_FILE_PATH("ism_file_path","text"),
        YEAR("year","text"),
        AVAILABILITY("availability","integer");


        private final String mName;
        private final String mType;

        Columns(String column, String type) {
            mName = column;
            mType = type;
        }

        @Override
        public int getIndex() {
            // The position in the enum declaration. For example, MEDIA_TITLE is the third
            // constant, so it returns 2.
            return ordinal();
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getType() {
            return mType;
        }
    }



    /**
     * Expands to "media_id = ? AND play_blockId = ?". updateMediaInLocal builds the same clause
     * inline and binds the media ID first and the playblock ID second.
     */
    public static final String WHERE_UPDATE_MEDIA_INFO =Columns.MEDIA_ID.getName()+" = ? AND "+Columns.PLAY_BLOCK_ID.getName()+" = ?";




    /**
     * Orders by SeqNo, lowest first. Items with equal SeqNo compare as 0, and Collections.sort is
     * stable, so they keep their input order.
     */
    private static class EpisodeSortedBySequence implements Comparator<MediaInfo> {
        @Override
        public int compare(MediaInfo event1, MediaInfo event2) {
            if (event1.getSeqNo() != event2.getSeqNo()) {
                return event1.getSeqNo() - event2.getSeqNo();
            }
            return 0;
        }
    }

    /**
     * Runtime flags with no database column; neither toContentValues nor either Cursor constructor
     * touches them.
     */
    private boolean isCiCMedia;
    private boolean isNew;
    public String getDownloadURL() {
        return mDownloadURL;
    }

    @SerializedName("DownloadURL")
    private String mDownloadURL;
    @SerializedName("SeqNo")
    private int mSeqNo;

    @SerializedName("Subscription")
    private boolean mSubscription;
    @SerializedName("IsSubscribed")
    private boolean mIsSubscribed;



    /**
     * Leaves every field at its default, including null release and expiration dates.
     * getReleaseDate and getExpirationDate need those dates set by a setter or by deserialization
     * before they are called.
     */
    public MediaInfo() {
    }

    /**
     * Reads only five columns: media ID, type ID, file name and the two existence flags. Every
     * other field stays at its default, so the dates are null and the date getters cannot be used
     * on such an instance.
     */
    public MediaInfo(Cursor cursor, boolean isCiC) {
        mMediaID = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.MEDIA_ID.getName()));
        mMediaTypeID = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.MEDIA_TYPE_ID.getName()));
        mFileName = cursor.getString(cursor.getColumnIndexOrThrow(Columns.FILE_NAME.getName()));
        // Flags are stored as integers, and only the value 1 becomes true; any other stored number
        // gives false.
        mIsExistsOnServer = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.EXISTS_ON_SERVER.getName())) == 1;
        mIsExistsLocal = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.EXISTS_LOCAL.getName())) == 1;
    }

    /**
     * Reads every Columns entry by name, so column order in the cursor does not matter, but a
     * missing column makes getColumnIndexOrThrow throw IllegalArgumentException. _ID and MEDIA_ID
     * are read with getInt and widened to long.
     */
    public MediaInfo(Cursor cursor) {
        mInnerId = cursor.getInt(cursor.getColumnIndexOrThrow(Columns._ID.getName()));
        mMediaID = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.MEDIA_ID.getName()));
        mMediaTitle = cursor.getString(cursor.getColumnIndexOrThrow(Columns.MEDIA_TITLE.getName()));
        mMediaTypeID = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.MEDIA_TYPE_ID.getName()));

        mMediaBlockId = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.MEDIA_BLOCK_ID.getName()));
        mDuration = cursor.getDouble(cursor.getColumnIndexOrThrow(Columns.DURATION.getName()));
        mFileName = cursor.getString(cursor.getColumnIndexOrThrow(Columns.FILE_NAME.getName()));
        mFileSize = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.FILE_SIZE.getName()));

        mIsExistsOnServer = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.EXISTS_ON_SERVER.getName())) == 1;
        mIsExistsLocal = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.EXISTS_LOCAL.getName())) == 1;
        mPlayBlockId = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.PLAY_BLOCK_ID.getName()));
        mPlayBlockSequence = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.PLAY_BLOCK_SEQUENCE.getName()));
        mPlayBlockTitle = cursor.getString(cursor.getColumnIndexOrThrow(Columns.PLAY_BLOCK_TITLE.getName()));

        isOnRain = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_ON_RAIN.getName())) == 1;
        isRainControl = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_RAIN_CONTROL.getName())) == 1;
        isTemperatureControl = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_TEMPERATURE_CONTROL.getName())) == 1;
        isTemperatureGTEqual = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_TEMPERATURE_GT_EQUAL.getName())) == 1;
        temperature = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.TEMPERATURE.getName()));
        // Text written by toContentValues is parsed back here. The 1966 fallback dates come back
        // as real dates. The release date then has negative millis, which the release checks treat
        // as no limit. The expiration date has a year below 2000, which getExpirationDate shifts
        // to 2099.
        mReleaseDate = new DateTime(cursor.getString(cursor.getColumnIndexOrThrow(Columns.RELEASE_DATE.getName())));
        mExpirationDate = new DateTime(cursor.getString(cursor.getColumnIndexOrThrow(Columns.EXPIRATION_DATE.getName())));
        mMonday = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.MONDAY.getName())) == 1;
        mTuesday = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.TUESDAY.getName())) == 1;
        mWednesday = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.WEDNESDAY.getName())) == 1;
        mThursday = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.THURSDAY.getName())) == 1;
        mFriday = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.FRIDAY.getName())) == 1;
        mSaturday = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.SATURDAY.getName())) == 1;
        mSunday = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.SUNDAY.getName())) == 1;
        mMFFromTime = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.FROM_TIME.getName()));
        mMFToTime = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.TO_TIME.getName()));
        mStretchMode = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.STRETCH_MODE.getName()));
        mIsPlayblockAlert = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.ALERT_MODE.getName())) == 1;
        mIsPlayblockExclusive = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.EXCLUSIVE.getName())) == 1;
        mLocalFilePath = cursor.getString(cursor.getColumnIndexOrThrow(Columns.LOCAL_FILE_PATH.getName()));
        mMediaBarCode = cursor.getString(cursor.getColumnIndexOrThrow(Columns.SHA1_HASH.getName()));
        mNoMediaFiles = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.NO_MEDIA_FILES.getName()));
        mTrackAlbum = cursor.getString(cursor.getColumnIndexOrThrow(Columns.MEDIA_ALBUM.getName()));
        mTrackCover = cursor.getString(cursor.getColumnIndexOrThrow(Columns.MEDIA_COVER.getName()));
        mTrackArtist = cursor.getString(cursor.getColumnIndexOrThrow(Columns.MEDIA_ARTISTS.getName()));
        mTrackPopularity = cursor.getString(cursor.getColumnIndexOrThrow(Columns.MEDIA_POPULARITY.getName()));
        mPlayOrderDescription = cursor.getString(cursor.getColumnIndexOrThrow(Columns.MEDIA_PLAY_ORDER_DES.getName()));
        mTrackReplayGain = cursor.getDouble(cursor.getColumnIndexOrThrow(Columns.MEDIA_REPLAY_GAIN.getName()));
        mTrackPeak = cursor.getDouble(cursor.getColumnIndexOrThrow(Columns.MEDIA_PEAK.getName()));
        mIsExplicit = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_EXPLICIT.getName())) == 1;
        mDescription = cursor.getString(cursor.getColumnIndexOrThrow(Columns.DESCRIPTION.getName()));
        mIsUseAudio = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_USEAUDIO.getName())) == 1;
        mIsLiveOverride=cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_LIVEOVERRIDE.getName())) == 1;
        mUrl = cursor.getString(cursor.getColumnIndexOrThrow(Columns.Url.getName()));
        // When the stored value came from the toContentValues fallback, this parses the 1970-01-01
        // 00:00 text written there.
        mLastUpdatedRatingTime = new DateTime(cursor.getString(cursor.getColumnIndexOrThrow(Columns.LAST_UPDATED_RATING_TIME.getName())));
        mIsFirstCall=cursor.getInt(cursor.getColumnIndexOrThrow(Columns.IS_FIRST_CALL.getName())) == 1;
        mISMFileName = cursor.getString(cursor.getColumnIndexOrThrow(Columns.ISM_FILE_PATH.getName()));
        mYear = cursor.getString(cursor.getColumnIndexOrThrow(Columns.YEAR.getName()));
        mAvailability = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.AVAILABILITY.getName()));
    }





    /**
     * @return the next playing ISO week day (1 = Monday), or 0 if no day is selected
     */
    private static int getNextPlayDay(Playblock.PlayBlockScheduleDTO pb) {
        final int today = DateTime.now().getDayOfWeek();// 1 -7, 1 = Monday as ISO standard
        // Days are added in ascending ISO order, 1 for Monday to 7 for Sunday, so the first entry
        // greater than today is the nearest later open day this week.
        List<Integer> dayList = new ArrayList<>();
        // selected day list on this week
        if (pb.isMonday()) dayList.add(1);
        if (pb.isTuesday()) dayList.add(2);
        if (pb.isWednesday()) dayList.add(3);
        if (pb.isThursday()) dayList.add(4);
        if (pb.isFriday()) dayList.add(5);
        if (pb.isSaturday()) dayList.add(6);
        if (pb.isSunday()) dayList.add(7);

        int next = 0;
        // Worked example: with Monday and Friday open the list is [1,5]. On a Wednesday (3) the
        // loop returns 5. On a Saturday (6) nothing is greater, so the result wraps to 1. Today
        // itself never matches the strict test, so with only Wednesday open, a Wednesday call
        // returns 3 through the wrap-around.
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i) > today) {
                return dayList.get(i);
            }
        }
        // No later day this week, wrap around to the first selected day
        if (dayList.size() != 0) next = dayList.get(0);

        // 0 means the schedule has no open day at all. getScheduledMediaInfos then leaves the
        // entry out of its result.
        return next;
    }


    /**
     * Gets the valid played episode for from list by passed episode id
     *
     * @param playedEpInfos list to find played episode info from
     * @param epID          episode id to find played episode for
     * @return played episode info if found, null otherwise
     */
    public static PlayedEpisodeInfos.PlayedEpisodeInfo getPlayedEpisodeInfoByID(List<PlayedEpisodeInfos.PlayedEpisodeInfo>
                                                                     playedEpInfos, final long epID) {
        // A null or empty list returns null without searching.
        if (playedEpInfos == null || playedEpInfos.size() == 0) return null;

        // Iterables.tryFind returns the first element, in list order, that passes the predicate,
        // and orNull turns a missing match into null. Null elements never match.
        PlayedEpisodeInfos.PlayedEpisodeInfo episodeInfo =
                Iterables.tryFind(playedEpInfos, new Predicate<PlayedEpisodeInfos.PlayedEpisodeInfo>() {
                    @Override
                    public boolean apply(@NullableDecl PlayedEpisodeInfos.PlayedEpisodeInfo playedEpisodeInfo) {
                        return playedEpisodeInfo != null && playedEpisodeInfo.getMediaID() == epID;
                    }
                }).orNull();

        return episodeInfo;
    }

    /**
     * Same first-match search over media, comparing only the media ID. When one media ID appears
     * in several playblocks, the earlier entry is returned.
     */
    public static MediaInfo getMediaInfoByID(List<MediaInfo> mediaInfos, final long epID) {
        if (mediaInfos == null || mediaInfos.size() == 0) return null;

        MediaInfo mediaInfo =
                Iterables.tryFind(mediaInfos, new Predicate<MediaInfo>() {
                    @Override
                    public boolean apply(@NullableDecl MediaInfo playedEpisodeInfo) {
                        return playedEpisodeInfo != null && playedEpisodeInfo.getMediaID() == epID;
                    }
                }).orNull();

        return mediaInfo;
    }


    public static List<MediaInfo> getMediaInfosByPBID(List<MediaInfo> mediaInfos, final long pbID) {
        Collection<MediaInfo> filteredMedias;
        try {
            if (mediaInfos == null || mediaInfos.size() == 0) return new ArrayList<>();
            // Collections2.filter gives a live view backed by mediaInfos. Copying it into a new
            // ArrayList at the end runs the predicate and detaches the result from later changes
            // to the source. The method never returns null: null input, empty input or an
            // exception here all give an empty list.
            filteredMedias = Collections2.filter(mediaInfos, new Predicate<MediaInfo>() {
                @Override
                public boolean apply(MediaInfo info) {
                    return info != null && info.getPlayBlockId() == pbID;
                }
            });
        } catch (Exception e) {
            L.v("Error in filtering media infos by PBID " + e.getMessage());
            filteredMedias = null;
        }

        if (filteredMedias == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(filteredMedias);
    }

    /**
     * Returns the playblock ID of the first media whose availability equals the type's id (7 for
     * TOUCH_MENU, 8 for SHOW_REEL), narrowed to int. 0 covers no match, empty input and any caught
     * error alike.
     */
    public static int getPlayblockIDByAvailability(List<MediaInfo> mediaInfos, final AvailabilityType availabilityType) {
        try {
            if (mediaInfos == null || mediaInfos.size() == 0) return 0;
            MediaInfo info = Iterables.tryFind(mediaInfos, new Predicate<MediaInfo>() {
                @Override
                public boolean apply(@NullableDecl MediaInfo info) {
                    return info != null && info.getAvailability()== availabilityType.getId();
                }
            }).orNull();

            if (info != null) {
                // This PBID will be returned having MediaAvailability as required.
                return (int) info.getPlayBlockId();
            }
        } catch (Exception e) {
            L.v("Error in getting PBID by availability: " + e.getMessage());
        }
        return 0;
    }


    /**
     * @return the next playing ISO week day (1 = Monday), or 0 if no day is selected
     */
    private static int getNextPlayDay(ScheduleDTO schedule) {
        final int today = DateTime.now().getDayOfWeek();// 1 -7, 1 = Monday as ISO standard
        List<Integer> dayList = new ArrayList<>();
        // selected day list on this week
        if (schedule.isMonOpen()) dayList.add(1);
        if (schedule.isTueOpen()) dayList.add(2);
        if (schedule.isWedOpen()) dayList.add(3);
        if (schedule.isThuOpen()) dayList.add(4);
        if (schedule.isFriOpen()) dayList.add(5);
        if (schedule.isSatOpen()) dayList.add(6);
        if (schedule.isSunOpen()) dayList.add(7);

        int next = 0;
        // Same nearest-later-day search with wrap-around as the playblock overload, but driven by
        // the ScheduleDTO open flags; 0 again means no open day.
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i) > today) {
                return dayList.get(i);
            }
        }
        // No later day this week, wrap around to the first selected day
        if (dayList.size() != 0) next = dayList.get(0);

        return next;
    }

    /**
     * Sorts a new copy, so the caller's list keeps its order. A null list throws
     * NullPointerException from the ArrayList copy constructor.
     */
    public static ArrayList<MediaInfo> sortEpisodesBySequence(List<MediaInfo> episodes) {
        ArrayList<MediaInfo> sortedEpisodes = new ArrayList<>(episodes);
        Collections.sort(sortedEpisodes, new EpisodeSortedBySequence());
        return sortedEpisodes;
    }

    /**
     * A missing schedule counts as unrestricted play; otherwise the schedule's 24/7 flag decides.
     */
    private static boolean isFilePlayIn24x7(Playblock.PlayBlockScheduleDTO schedule) {
        if (schedule == null) {
            // Always play file if the schedule is NULL
            return true;
        }
        return schedule.is24_7();
    }

    private static boolean isFilePlayIn24x7(ScheduleDTO scheduleDTO) {
        if (scheduleDTO == null) {
            // Always play file if the schedule is NULL
            return true;
        }
        return scheduleDTO.is24_7();
    }

    /**
     * Gets the first and last play time (seconds of day) of today
     *
     * @param schedule  The schedule info object
     * @param playDay   The ISO day of week (1 = Monday)
     * @return  the first and last play seconds of day of today, null indicating not to play today
     */
    private static Pair<Long, Long> getTodayPlayFromAndToTime(Playblock.PlayBlockScheduleDTO schedule, int playDay) {
        String fromTime;
        String toTime;

        // A playDay outside 1 to 7 reaches default and returns null, the same result as a closed
        // day. For an open day, the open and close strings go to Utils, which turns them into
        // seconds of the day for timeCheck.
        switch (playDay) {
            case 1:
                if (!schedule.isMonday()) return null;
                fromTime = schedule.getMonOpenTime();
                toTime = schedule.getMonCloseTime();
                break;
            case 2:
                if (!schedule.isTuesday()) return null;
                fromTime = schedule.getTueOpenTime();
                toTime = schedule.getTueCloseTime();
                break;
            case 3:
                if (!schedule.isWednesday()) return null;
                fromTime = schedule.getWedOpenTime();
                toTime = schedule.getWedCloseTime();
                break;
            case 4:
                if (!schedule.isThursday()) return null;
                fromTime = schedule.getThuOpenTime();
                toTime = schedule.getThuCloseTime();
                break;
            case 5:
                if (!schedule.isFriday()) return null;
                fromTime = schedule.getFriOpenTime();
                toTime = schedule.getFriCloseTime();
                break;
            case 6:
                if (!schedule.isSaturday()) return null;
                fromTime = schedule.getSatOpenTime();
                toTime = schedule.getSatCloseTime();
                break;
            case 7:
                if (!schedule.isSunday()) return null;
                fromTime = schedule.getSunOpenTime();
                toTime = schedule.getSunCloseTime();
                break;
            default:
                return null;
        }

        // Convert open and close times to seconds of day
        long from = Utils.getTodayOpenSHSeconds(fromTime);
        long to = Utils.getTodayCloseSHSeconds(toTime);

        return new Pair<>(from, to);
    }

    /**
     * Gets the first and last play time (seconds of day) of today
     *
     * @param schedule  The schedule info object
     * @param playDay   The ISO day of week (1 = Monday)
     * @return  the first and last play seconds of day of today, null indicating not to play today
     */
    private static Pair<Long, Long> getTodayPlayFromAndToTime(ScheduleDTO schedule, int playDay) {
        String fromTime;
        String toTime;

        // Same day switch as the playblock overload, reading the ScheduleDTO open flags and time
        // strings. null again means closed today or an invalid day number.
        switch (playDay) {
            case 1:
                if (!schedule.isMonOpen()) return null;
                fromTime = schedule.getMonOpenTime();
                toTime = schedule.getMonCloseTime();
                break;
            case 2:
                if (!schedule.isTueOpen()) return null;
                fromTime = schedule.getTueOpenTime();
                toTime = schedule.getTueCloseTime();
                break;
            case 3:
                if (!schedule.isWedOpen()) return null;
                fromTime = schedule.getWedOpenTime();
                toTime = schedule.getWedCloseTime();
                break;
            case 4:
                if (!schedule.isThuOpen()) return null;
                fromTime = schedule.getThuOpenTime();
                toTime = schedule.getThuCloseTime();
                break;
            case 5:
                if (!schedule.isFriOpen()) return null;
                fromTime = schedule.getFriOpenTime();
                toTime = schedule.getFriCloseTime();
                break;
            case 6:
                if (!schedule.isSatOpen()) return null;
                fromTime = schedule.getSatOpenTime();
                toTime = schedule.getSatCloseTime();
                break;
            case 7:
                if (!schedule.isSunOpen()) return null;
                fromTime = schedule.getSunOpenTime();
                toTime = schedule.getSunCloseTime();
                break;
            default:
                return null;
        }

        // Convert open and close times to seconds of day
        long from = Utils.getTodayOpenSHSeconds(fromTime);
        long to = Utils.getTodayCloseSHSeconds(toTime);

        return new Pair<>(from, to);
    }

    /**
     * Checks the schedule of the media
     *
     * @param entry            media info to check for schedule
     * @param checkPlayedEpFor true to also check the current time against today's play window
     * @param pb               playblock whose schedule is used when the media uses the playblock schedule
     * @return true if the media can be played today (and now, if the time is checked), otherwise false
     */
    public static boolean canPlayWithDay(MediaInfo entry, boolean checkPlayedEpFor, Playblock pb) {
        // The entry's own flag picks the schedule: the playblock schedule through pb, which must
        // then be non-null, or the entry's ScheduleDTO. A 24/7 or missing schedule returns true
        // before any time check, and a day closed today returns false even when checkPlayedEpFor
        // is false.
        final int today = DateTime.now().getDayOfWeek(); // 1 stands for Monday
        long from = -1;
        long to = -1;
        if (entry.isUseScheduleFromPlayBlock()) {
            Playblock.PlayBlockScheduleDTO schedule = pb.getPlayBlockScheduleDTO();
            if (isFilePlayIn24x7(schedule)) return true;

            Pair<Long, Long> playTime = getTodayPlayFromAndToTime(schedule, today);
            if (playTime == null) return false;
            from = playTime.first;
            to = playTime.second;
        } else {
            ScheduleDTO schedule = entry.getScheduleDTO();
            if (isFilePlayIn24x7(schedule)) return true;


            Pair<Long, Long> playTime = getTodayPlayFromAndToTime(schedule, today);
            if (playTime == null) return false;
            from = playTime.first;
            to = playTime.second;
        }
        // With checkPlayedEpFor false the open day alone decides, and the computed window is not
        // used.
        if (!checkPlayedEpFor) return true;

        return timeCheck(from, to);
    }

    public static boolean isFutureMediaFile(MediaInfo info) {

        // getReleaseDate is already cut to midnight, so a release later today stops counting as
        // future once the day begins. A release at or before the epoch, such as the 1966 fallback,
        // has millis of 0 or less and means no release limit.
        return info.getReleaseDate().getMillis() > 0 && DateTime.now().isBefore(info.getReleaseDate().getMillis());
    }

    /**
     * Reads getExpireDate, the ExpireDate field, not the ExpirationDate used by
     * getValidMediaToBePlayed. A null ExpireDate counts as not expired.
     */
    public static boolean isExpiredMediaFile(MediaInfo info) {
        // No day is added here, unlike getExpirationDate, so this expiry check passes the exact
        // stored instant.
        return info.getExpireDate() != null && info.getExpireDate().getMillis() > 0 && DateTime.now().isAfter(info.getExpireDate().getMillis());
    }

    /**
     * Checks for the valid air time and exact time to load the episode
     *
     * @param from seconds of time from which episode loads
     * @param to   seconds of time to which episode loads
     * @return true if episode is valid to be loaded in current time, otherwise false
     */
    private static boolean timeCheck(long from, long to) {
        // Both bounds are inclusive. Example: from 28800 (08:00) to 64800 (18:00). At exactly
        // 08:00:00 the second of the day is 28800 and passes; at 18:00:01 it is 64801 and fails.
        return DateTime.now().getSecondOfDay() >= from && DateTime.now().getSecondOfDay() <= to;
    }

    /**
     * Returns entries that can play now or have a known upcoming time. Entries are changed in
     * place, through the future flag and timeToPlayText, and the same objects are returned, not
     * copies. A null source gives an empty list.
     */
    public static ArrayList<MediaInfo> getScheduledMediaInfos(ArrayList<MediaInfo> sourceMediaEntries, Playblock pb, Context context) {

        ArrayList<MediaInfo> scheduledEntries = new ArrayList<>();

        if (sourceMediaEntries == null) return scheduledEntries;

        try {
            for (MediaInfo entry : sourceMediaEntries) {
                // Only DB_DRM, DB_ISM, DB_BROADCAST, VIDEO, IMAGE and LINK items pass. Audio, PDF,
                // YouTube, Tidal and other types are skipped, and getMediaType may cache the
                // detected type on each entry.
                if (entry.getMediaType() != MediaType.DB_DRM && entry.getMediaType() != MediaType.DB_ISM &&
                        entry.getMediaType() != MediaType.DB_BROADCAST && entry.getMediaType() != MediaType.VIDEO
                        && entry.getMediaType() != MediaType.IMAGE && entry.getMediaType() != MediaType.LINK)
                    continue;

                // File is expired
                if (isExpiredMediaFile(entry)) {
                    continue;
                }

                // An entry released later is kept, marked future, with text from
                // Utils.getFutureDateInDetail. No schedule check is done for it.
                if (isFutureMediaFile(entry)) {
                    entry.setFutureFile(true);
                    String timeText = Utils.getFutureDateInDetail(entry.getReleaseDate().getMillis(), context);
                    entry.setTimeToPlayText(timeText);
                    scheduledEntries.add(entry);
                    continue;
                }
                // The playblock schedule is used only when pb is non-null and the entry asks for
                // it. With a null pb, the entry's own ScheduleDTO applies even when that flag is
                // set.
                if (pb != null && entry.isUseScheduleFromPlayBlock()) {
                    if (isFilePlayIn24x7(pb.getPlayBlockScheduleDTO())) {
                        scheduledEntries.add(entry);
                        continue;
                    }
                    // If the schedule is open today, the entry is either inside the window and
                    // plays now, or it is marked future with a "today at" text built from the
                    // window start in seconds of day.
                    final Pair<Long, Long> todayPlayTime = getTodayPlayFromAndToTime(pb.getPlayBlockScheduleDTO(), DateTime.now().getDayOfWeek());
                    if (todayPlayTime != null) {// currently this playlist can be played today
                        // check if now is inside today's play window
                        if (timeCheck(todayPlayTime.first, todayPlayTime.second)) {
                            scheduledEntries.add(entry);
                            continue;
                        }
                        entry.setFutureFile(true);
                        // if this MediaEntry is not today played mark play on info as today at HH:MM
                        String timeText = context.getString(R.string.today_play_at_text, Utils.secondToHHmmFormat(todayPlayTime.first)).toLowerCase();
                        entry.setTimeToPlayText(timeText);
                        scheduledEntries.add(entry);
                        continue;
                    }
                    // Closed today: the entry is marked future, and the next open day gives a
                    // "tomorrow" text when Utils.isTomorrow agrees, or a weekday name otherwise.
                    // When getNextPlayDay returns 0 the entry is not added, though its future flag
                    // is already set.
                    entry.setFutureFile(true);
                    int day = getNextPlayDay(pb.getPlayBlockScheduleDTO());
                    if (day > 0) {// a play day is set
                        String timeText;
                        if (Utils.isTomorrow(day)) {
                            timeText = context.getString(R.string.tomorrow_play_text);
                        } else {
                            timeText = context.getString(R.string.future_date_play_text, Utils.convertIntToStringDay(day));
                        }
                        entry.setTimeToPlayText(timeText);
                        scheduledEntries.add(entry);
                    }

                } else {
                    // Same three-way decision (24/7, open today, next open day), driven by the
                    // entry's own ScheduleDTO.
                    if (isFilePlayIn24x7(entry.getScheduleDTO())) {
                        scheduledEntries.add(entry);
                        continue;
                    }
                    final Pair<Long, Long> todayPlayTime = getTodayPlayFromAndToTime(entry.getScheduleDTO(), DateTime.now().getDayOfWeek());
                    if (todayPlayTime != null) {// currently this playlist can be played today
                        // check if now is inside today's play window
                        if (timeCheck(todayPlayTime.first, todayPlayTime.second)) {
                            scheduledEntries.add(entry);
                            continue;
                        }
                        entry.setFutureFile(true);
                        // if this MediaEntry is not today played mark play on info as today at HH:MM
                        String timeText = context.getString(R.string.today_play_at_text, Utils.secondToHHmmFormat(todayPlayTime.first)).toLowerCase();
                        entry.setTimeToPlayText(timeText);
                        scheduledEntries.add(entry);
                        continue;
                    }
                    entry.setFutureFile(true);
                    int day = getNextPlayDay(entry.getScheduleDTO());
                    if (day > 0) {// a play day is set
                        String timeText;

                        if (Utils.isTomorrow(day)) {
                            timeText = context.getString(R.string.tomorrow_play_text);
                        } else {
                            timeText = context.getString(R.string.future_date_play_text, Utils.convertIntToStringDay(day));
                        }
                        entry.setTimeToPlayText(timeText);
                        scheduledEntries.add(entry);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early; entries collected before it are still returned.
            L.v("Error in getting scheduled media: " + e.getMessage());
        }


        return scheduledEntries;
    }
	
	
	
	/**
	 * Examples: a URL ending "x.ism" gets "/manifest(format=mpd-time-csf,encryption=cenc)"
	 * appended; one ending "x.ism/" gets the same text without the slash; one ending "manifest"
	 * gets only the bracketed format. A URL that already ends in the bracketed format matches none
	 * of these and comes back unchanged. Matching is case-sensitive, and url must be non-null.
	 */
	public static String getManifestFormattedURL(String url){
    	
    	   	
    	if(url.endsWith(EXTENSION_ISM))
    	{
    		url+="/"+EXTENSION_MANIFEST_WITH_FORMAT_ENC; 
    		return url;
    	}else if(url.endsWith(EXTENSION_ISM_WITH_SLASH))
    	{
    		url+=EXTENSION_MANIFEST_WITH_FORMAT_ENC; 
    		return url;
    	}else if(url.endsWith(EXTENSION_MANIFEST))
    	{
    		url+="(format=mpd-time-csf,encryption=cenc)"; 
    		return url;
    	}else
    		return url;		 	
    	
    }


    /**
     * @param mediaInfo media info to update in local
     */
    public static void updateMediaInLocal(MediaInfo mediaInfo) {
        // Passes isCiCMedia as true, so only the CiC widget settings file is updated and no
        // context or URI is needed. A media item without a widget ID changes nothing.
        updateMediaInLocal(null, mediaInfo, true, null);
    }

    /**
     * Update the media details in phone's local persistent memory.
     *
     * @param mediaInfo       media details to update
     * @param context         context to get playlist DB object
     * @param isCiCMedia  whether this is CiC media info or media info
     */
    public static void updateMediaInLocal(Context context, MediaInfo mediaInfo, boolean isCiCMedia, Uri playlist_details_uri) {
        try {
            if (isCiCMedia) {
                // The plan entry is matched through equals, which compares media IDs, and replaced
                // by this instance. The whole widget list is then written back through
                // setCiCWidgetsSettings. If no widget or plan holds the media, nothing is written.
                if (mediaInfo.getCicWidgetID() != null) {
                    ArrayList<CiCWidgetSettings> widgetsSettings = CiCPlayerSettingsLocalFile.getInstance().getCiCWidgetsSettings();
                    if (widgetsSettings != null && widgetsSettings.size() > 0) {
                        CiCWidgetSettings widgetSettings = CiCWidgetSettings.getCiCWidgetSettingsByWidgetID(widgetsSettings, mediaInfo.getCicWidgetID());
                        if (widgetSettings != null && widgetSettings.getCiCMediaPlan() != null && widgetSettings.getCiCMediaPlan().contains(mediaInfo)) {
                            widgetSettings.getCiCMediaPlan().set(widgetSettings.getCiCMediaPlan().indexOf(mediaInfo), mediaInfo);
                            widgetsSettings.set(widgetsSettings.indexOf(widgetSettings), widgetSettings);
                            CiCPlayerSettingsLocalFile.getInstance().setCiCWidgetsSettings(widgetsSettings);
                        }
                    }
                }
            } else {
                // Non-CiC path: the content URI is the given base with the media ID appended. The
                // where clause limits the update to rows with this media ID and playblock ID.
                // context and playlist_details_uri must be non-null here; any failure is logged
                // and swallowed.
                Uri uri = ContentUris.withAppendedId(playlist_details_uri, mediaInfo.getMediaID());
                final String where = Columns.MEDIA_ID.getName() + " = ? AND " + Columns.PLAY_BLOCK_ID.getName() + " = ?";
                final String[] args = {Integer.toString((int) mediaInfo.getMediaID()), Integer.toString((int) mediaInfo.getPlayBlockId())};
                // update returns the number of rows changed. 0 means no matching row, and no
                // insert is tried.
                int updatedRows = context.getContentResolver().update(uri, mediaInfo.toContentValues(), where, args);
                L.d("Updated " + updatedRows + " rows.");
            }
        } catch (Exception e) {
            L.v("Error in updating media in local: " + e.getMessage());
        }
    }

    /**
     * Checks for the media to determine if it can be played or not
     *
     * @param mediaInfo        media info object to check for validity
     * @return the media info if able to play otherwise null
     */
    public static MediaInfo getValidMediaToBePlayed(MediaInfo mediaInfo, boolean isAlarm, PlayerConfig playerConfig, boolean alertmode) {
        // Each check returns null early, so the order is: override match, local availability,
        // alert mode, release, expiry, weekday, Tidal explicit and popularity, temperature, rain.
        // Alarm playback accepts only live-override media, and normal playback rejects it.
        if (isAlarm) {
            if (!mediaInfo.isLiveOverride()) {
                L.v("Media is not live override");
                return null;
            }
        } else {
            if (mediaInfo.isLiveOverride()) {
                L.v("Media is live override but not allowed to override");
                return null;
            }
        }

        // Availability rules apply only to items that are not web or network URLs, and YouTube
        // counts as not such a URL here. YouTube, DB broadcast, DB DRM and NRK types need
        // streaming allowed. PDF, image, video, FLV and VG TV items need their local file to
        // exist, whatever the streaming setting.
        if (!mediaInfo.isWebOrNetworkURL() && mediaInfo.isStreamingAllowedMediaFile() && !playerConfig.isAllowStreaming()) {
            return null;
        } else if (!mediaInfo.isWebOrNetworkURL() &&
                (mediaInfo.getMediaType() == MediaType.PDF || mediaInfo.getMediaType() == MediaType.IMAGE || mediaInfo.isVideoMediaFile() || mediaInfo.getMediaType() == MediaType.VG_TV_VIDEO)
                && (!mediaInfo.getLocalFile().exists())) {
            return null;
        } else if (!mediaInfo.isWebOrNetworkURL() && (mediaInfo.isAudioMediaFile()
                && !mediaInfo.getLocalFile().exists()
                && !playerConfig.isAllowStreaming())) {
            // isAudioMediaFile reads the stored mMediaType. A Tidal or Fry item whose type comes
            // only from its type ID, without the field being set, is not held to this
            // missing-file-without-streaming rule.
            return null;
		} else if (!mediaInfo.isWebOrNetworkURL() && (mediaInfo.getMediaType() == MediaType.VG_TV_VIDEO
				&& !mediaInfo.getLocalFile().exists()
				&& !playerConfig.isAllowStreaming())) {
			return null;
		}

        // Alert check
        if (PreferencesManager.getInstance().isAlertMode()) {
            // Alert mode comes from PreferencesManager. When it is on and alertmode is true, only
            // exclusive media pass. When it is off, any alert or exclusive media is rejected.
            L.v("Player is in Alert mode.");
            if (alertmode) {
                L.v("Exclusive enabled.");
                if (!mediaInfo.isPlayblockExclusive()) {
                    L.v("Media is not exclusive, skipping.");
                    return null;
                }
            }
        } else if (mediaInfo.isPlayblockAlert() || mediaInfo.isPlayblockExclusive()) {
            //Media is alert or exclusive && Player is set to non alert mode, don't let it play
            L.v("Player is not in Alert mode.");
            return null;
        }

        // One captured instant is used for both the release and the expiry test.
        final DateTime now = DateTime.now();
        // Check for release date
        if (mediaInfo.getReleaseDate().getMillis() > 0 && now.isBefore(mediaInfo.getReleaseDate().getMillis())) {
            // Uses the same midnight-truncated release date and non-positive "no limit" rule as
            // isFutureMediaFile.
            L.v("Release date hasn't come: " + mediaInfo.getReleaseDate());
            return null;
        }

        // Check for expiration date
        if (mediaInfo.getExpirationDate().getMillis() > 0 && now.isAfter(mediaInfo.getExpirationDate().getMillis())) {
            // getExpirationDate returns midnight after the stored day, so media stays valid
            // through the whole expiration day. For example, an expiry stored at 09:00 on some day
            // allows play until that day ends.
            L.v("Media is expired: " + mediaInfo.getExpirationDate());
            return null;
        }

        // Check for whether file can be played at this day
        if (!Utils.canPlayWithDay(mediaInfo)) {
            // This one-argument Utils.canPlayWithDay is separate from this class's static
            // canPlayWithDay, which takes a Playblock.
            L.v("Media can't be played at this day." + mediaInfo.getMediaTitle());
            return null;
        }

        // Explicit Tidal tracks play only when the player config allows explicit content.
        if (mediaInfo.getMediaType() != null && mediaInfo.getMediaType() == MediaType.TIDAL && !playerConfig.isExplicit() && mediaInfo.isExplicit()) {
            L.v("Media can't be played with explicit content.");
            return null;
        }
        // Examples: popularity "25" is rejected, while "0" or "31" continue. Empty text skips the
        // test. Non-numeric text makes Integer.parseInt throw NumberFormatException out of this
        // method.
        if (mediaInfo.getMediaType() != null && mediaInfo.getMediaType() == MediaType.TIDAL && !TextUtils.isEmpty(mediaInfo.getTrackPopularity()) && Integer.parseInt(mediaInfo.getTrackPopularity()) > 0 && Integer.parseInt(mediaInfo.getTrackPopularity()) <= 30) {
            L.v("Media can't be played with rating less than or equal than one");
            return null;
        }


        // Check temperature
        if (!Utils.canPlayMediaWithTemperature(mediaInfo)) return null;

        // Check rain
        if (!Utils.canPlayMediaWithRain(mediaInfo)) return null;

        // Returns the same instance it was given, unchanged, once every check has passed.
        return mediaInfo;
    }




    public boolean isNew() {
        return isNew;
    }
    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }



    public boolean isSubscription() {
        return mSubscription;
    }

    public boolean isSubscribed()
    {
        return mIsSubscribed;
    }

    public boolean isFree() {
        return mIsFree;
    }

    @SerializedName("IsFree")
    private boolean mIsFree;


    public String getCicWidgetID() {
        return cicWidgetID;
    }

    public void setCicWidgetID(String cicWidgetID) {
        this.cicWidgetID = cicWidgetID;
    }

    /**
     * Links the media to a CiC widget. updateMediaInLocal looks up the widget settings by this ID.
     */
    private String cicWidgetID;

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    private int channelID;
    /**
     * Filled by getScheduledMediaInfos with "today at", "tomorrow", weekday or release-date text.
     */
    private String timeToPlayText;

    public String getTimeToPlayText() {
        return timeToPlayText;
    }

    public void setTimeToPlayText(String timeToPlayText) {
        this.timeToPlayText = timeToPlayText;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }

    @SerializedName("year")
    private String mYear;

    /**
     * Set by getScheduledMediaInfos for entries that cannot play yet. That method never clears it.
     */
    private boolean isFutureFile;

    public boolean isFutureFile() {
        return isFutureFile;
    }

    public void setFutureFile(boolean futureFile) {
        isFutureFile = futureFile;
    }

    public boolean isActive() {
        return mActive;
    }

    @SerializedName("AudioOnFile")
    private boolean mAudioOnFile;

    public boolean isAudioOnFile() {
        return mAudioOnFile;
    }

    /**
     * Compared with AvailabilityType ids in getPlayblockIDByAvailability; 7 is touch menu and 8 is
     * show reel.
     */
    @SerializedName("Availability")
    private int mAvailability;

    public int getAvailability() {
        return mAvailability;
    }

    /**
     * Sort key for EpisodeSortedBySequence.
     */
    public int getSeqNo() {
        return mSeqNo;
    }

    private int episodeNumber;

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public int getTemperatureValue() {
        return mTemperatureValue;
    }

    @SerializedName("TemperatureValue")
    private int mTemperatureValue;

    @SerializedName("ChannelName")
    private String mChannelName;

    public String getChannelName() {
        return mChannelName;
    }

    /**
     * Reads the ExpireDate JSON field, which is separate from mExpirationDate and has no database
     * column. It may be null.
     */
    public DateTime getExpireDate() {
        return mExpireDate;
    }

    public long getFromTime() {
        return mFromTime;
    }

    public long getToTime() {
        return mToTime;
    }

    @SerializedName("FullPath")
    private String mFullPath;

    @SerializedName("FromTime")
    private long mFromTime;

    @SerializedName("ToTime")
    private long mToTime;

    /**
     * Not stored by toContentValues and not read by either Cursor constructor, so it survives only
     * JSON or Java serialization.
     */
    @SerializedName("ExpireDate")
    private DateTime mExpireDate;

    /**
     * Getters in this pattern return "" for null or empty stored text, so callers need no null
     * checks. The underlying fields can still be null, and toContentValues writes them as they
     * are.
     */
    public String getFullPath() {
        return TextUtils.isEmpty(mFullPath) ? "" : mFullPath;
    }

    public String getHttpPath() {
        return TextUtils.isEmpty(mHttpPath) ? "" : mHttpPath;
    }

    public String getTitle() {
        return TextUtils.isEmpty(mTitle) ? "" : mTitle;
    }



    public String getNSFileURL() {
        return TextUtils.isEmpty(mNSFileURL) ? "" : mNSFileURL;
    }
    public String getUncPath() {
        return TextUtils.isEmpty(mUncPath) ? "" : mUncPath;
    }
    public String getUploadedBy() {
        return TextUtils.isEmpty(mUploadedBy) ? "" : mUploadedBy;
    }

    public String getName() {
        return TextUtils.isEmpty(mName) ? "" : mName;
    }


    public boolean is24_7() {
        return mIs24_7;
    }

    public void set24_7(boolean mIs24_7) {
        this.mIs24_7 = mIs24_7;
    }

    public boolean isPlayBlockWeather() {
        return mIsPlayBlockWeather;
    }

    public boolean isScheduled() {
        return mIsScheduled;
    }


    public ScheduleDTO getScheduleDTO() {
        return mScheduleDTO;
    }


    public String getISMFileName() {
        return TextUtils.isEmpty(mISMFileName) ? "" : mISMFileName;
    }

    public void setISMFileName(String ISMFileName) {
        mISMFileName = ISMFileName;
    }

    public boolean isFirstCall() {
        return mIsFirstCall;
    }

    public void setIsFirstCall (boolean isFirstCall) {
        mIsFirstCall = isFirstCall;
    }

    public DateTime getLastUpdatedRatingTime() {
        return mLastUpdatedRatingTime;
    }

    public void setLastUpdatedRatingTime(DateTime lastUpdatedRatingTime) {
        mLastUpdatedRatingTime = lastUpdatedRatingTime;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }



    public String getUrl() {
        return TextUtils.isEmpty(mUrl) ? "" : mUrl;
    }

    public boolean isLiveOverride() {
        return mIsLiveOverride;
    }

    public boolean isUseAudio() {
        return mIsUseAudio;
    }

    /**
     * transient fields are skipped by Java serialization and by Gson's default rules, so after
     * deserialization the bitmap is null until setTrackBitmap runs. clone copies the reference.
     */
    @SerializedName("TrackImage")
    private transient Bitmap mTrackBitmap;

    @SerializedName("NSFileURL")
    private String mNSFileURL;

    @SerializedName("UncPath")
    private String mUncPath;

    @SerializedName("UploadedBy")
    private String mUploadedBy;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Is24_7")
    private boolean mIs24_7;

    @SerializedName("IsPlayBlockWeather")
    private boolean mIsPlayBlockWeather;

    @SerializedName("IsScheduled")
    private boolean mIsScheduled;

    /**
     * The entry's own schedule. When it is null, scheduling treats the entry as playable around
     * the clock.
     */
    @SerializedName("ScheduleDTO")
    private ScheduleDTO mScheduleDTO;

    /**
     * last update rating
     */
    @SerializedName("LastUpdatedRatingTime")
    private DateTime mLastUpdatedRatingTime;
    /**
     * Checks if the media is in first call
     */
    @SerializedName("IsFirstCall")
    private boolean mIsFirstCall ;
    /**
     * Stored in the ism_file_path column; getISMFileName returns "" for a null value.
     */
    @SerializedName("ISMFileName")
    private String mISMFileName;



    public String getDescription() {
        return TextUtils.isEmpty(mDescription) ? "" : mDescription;
    }

    public boolean isExplicit() {
        return mIsExplicit;
    }

    public void setIsExplicit(boolean isExplicit) {
        this.mIsExplicit = isExplicit;
    }



    public double getTrackPeak() {
        return mTrackPeak;
    }

    public void setTrackPeak(double trackPeak) {
        this.mTrackPeak = trackPeak;
    }

    public double getTrackReplayGain() {
        return mTrackReplayGain;
    }

    public void setTrackReplayGain(double trackReplayGain) {
        this.mTrackReplayGain = trackReplayGain;
    }



    @SerializedName("ProductID")
    private String mProductID;

    public String getProductID() {
        return TextUtils.isEmpty(mProductID) ? "" : mProductID;
    }

    public String getPlayOrderDescription() {
        return TextUtils.isEmpty(mPlayOrderDescription) ? "" : mPlayOrderDescription;
    }


    public boolean isMute() {
        return mIsMute;
    }

    public void setIsMute(boolean isMute) {
        this.mIsMute = isMute;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public void setIsPause(boolean isPause) {
        mIsPause = isPause;
    }

    public int getAudioLevel() {
        return mAudioLevel;
    }

    public void setAudioLevel(int audioLevel) {
        mAudioLevel = audioLevel;
    }

    @SerializedName("IsMute")
    private boolean mIsMute;

    @SerializedName("IsPause")
    private boolean mIsPause;

    @SerializedName("AudioLevel")
    private int mAudioLevel;



    public long getInnerId() {
        return mInnerId;
    }

    public void setInnerId(long innerId) {
        mInnerId = innerId;
    }

    /**
     * Raises the stored duration to at least 5 seconds, writing it back, then returns rounded
     * milliseconds. Examples: 2.3 becomes 5 and returns 5000; 12.4567 returns 12457.
     */
    public long getDuration() {
        if (mDuration < 5)
            mDuration = 5;

        return (long) (Math.round(mDuration * 1000));
    }

    public void setDuration(double duration) {
        mDuration = duration;
    }

    /**
     * Both divisions are on long values, so whole minutes are returned. Example: 90 s gives 90000
     * ms, 90 s, then 1 minute, returned as 1.0.
     */
    public double getDurationInMin() {
        return (getDuration() / 1000) / 60;

    }

    /**
     * Same seconds-to-milliseconds rounding without the 5-second minimum. Example: 2.3 returns
     * 2300.
     */
    public long getAudioMediaDuration() {
        return (long) (Math.round(mDuration * 1000));
    }


    public String getFileName() {
        return TextUtils.isEmpty(mFileName) ? "" : mFileName;
    }

    public void setFileName(String filename) {
        this.mFileName = filename;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }


    public boolean isLiveStream() {
        return isLiveStream;
    }

    public void setLiveStream(boolean liveStream) {
        isLiveStream = liveStream;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }


    /**
     * Tidal and Fry media are always reported as present on the server; other types use the stored
     * flag.
     */
    public boolean isExistsOnServer() {
        //check for tidal media type
        if (mMediaTypeID == TIDAL_MEDIATYPEID)
            return true;
        //check for fry media type
        if (mMediaTypeID == FRY_MEDIATYPEID)
            return true;
        else
            return mIsExistsOnServer;
    }

    public void setExistsOnServer(boolean pBExists) {
        mIsExistsOnServer = pBExists;
    }



    public String getTrackPopularity() {
        return TextUtils.isEmpty(mTrackPopularity) ? "" : mTrackPopularity;
    }

    public void setTrackPopularity(String trackPopularity) {
        this.mTrackPopularity = trackPopularity;
    }


    @SerializedName("UseScheduleFromPlayBlock")
    private boolean mUseScheduleFromPlayBlock;

    /**
     * Chooses the schedule source for canPlayWithDay and getScheduledMediaInfos: the playblock's
     * schedule when true, otherwise mScheduleDTO.
     */
    public boolean isUseScheduleFromPlayBlock() {
        return mUseScheduleFromPlayBlock;
    }

    public Bitmap getTrackBitmap() {
        return mTrackBitmap;
    }

    public void setTrackBitmap(Bitmap trackBitmap) {
        this.mTrackBitmap = trackBitmap;
    }


    public long getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(long currentTime) {
        mCurrentTime = currentTime;
    }

    @SerializedName("CurrentTime")
    private long mCurrentTime;



    public long getMediaBlockId() {
        return mMediaBlockId;
    }

    public void setMediaBlockId(long mediaBlockId) {
        mMediaBlockId = mediaBlockId;
    }

    public long getMediaID() {
        return mMediaID;
    }

    public void setMediaID(long mediaID) {
        mMediaID = mediaID;
    }

    public String getMediaTitle() {
        return TextUtils.isEmpty(mMediaTitle) ? "" : mMediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        mMediaTitle = mediaTitle;
    }

    public int getMediaTypeID() {
        return mMediaTypeID;
    }

    public void setMediaTypeID(int mediaTypeID) {
        mMediaTypeID = mediaTypeID;
    }

    public long getPlayBlockId() {
        return mPlayBlockId;
    }


    public int getPlayBlockSequence() {
        return mPlayBlockSequence;
    }

    public String getPlayBlockTitle() {
        return TextUtils.isEmpty(mPlayBlockTitle) ? "" : mPlayBlockTitle;
    }

    public void setPlayBlockTitle(String playBlockTitle) {
        this.mPlayBlockTitle = playBlockTitle;
    }


    public String getTrackAlbum() {
        return TextUtils.isEmpty(mTrackAlbum) ? "" : mTrackAlbum;
    }

    public void setTrackAlbum(String trackAlbum) {
        this.mTrackAlbum = trackAlbum;
    }

    public String getTrackCover() {
        return TextUtils.isEmpty(mTrackCover) ? "" : mTrackCover;
    }

    public void setTrackCover(String trackCover) {
        this.mTrackCover = trackCover;
    }

    public String getTrackArtist() {
        return TextUtils.isEmpty(mTrackArtist) ? "" : mTrackArtist;
    }

    public void setTrackArtist(String trackArtist) {
        this.mTrackArtist = trackArtist;
    }


    public boolean isExistsLocal() {
        return mIsExistsLocal;
    }

    public void setExistsLocal(boolean pBExists) {
        mIsExistsLocal = pBExists;
    }

    public void setIsUseAudio(boolean isUseAudio) {
        this.mIsUseAudio= isUseAudio;
    }

    public boolean isOnRain() {
        return isOnRain;
    }

    public boolean isRainControl() {
        return isRainControl;
    }

    public boolean isTemperatureControl() {
        return isTemperatureControl;
    }

    public boolean isTemperatureGTEqual() {
        return isTemperatureGTEqual;
    }

    public int getTemperature() {
        return temperature;
    }

    public long getTrackPlayTime() {
        return mTrackPlayTime;
    }

    public void setTrackPlayTime(long trackPlayTime) {
        this.mTrackPlayTime = trackPlayTime;
    }

    public boolean isCiCMedia() {
        return isCiCMedia;
    }

    public void setCiCMedia(boolean CiCMedia) {
        isCiCMedia = CiCMedia;
    }

    @SerializedName("HttpPath")
    private String mHttpPath;

    @SerializedName("Tittle")
    private String mTitle;

    public void setExpireDate(DateTime expireDate) {
        this.mExpireDate = expireDate;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setMonday(boolean monday) {
        this.mMonday = monday;
    }

    public void setTuesday(boolean tuesday) {
        this.mTuesday = tuesday;
    }

    public void setWednesday(boolean wednesday) {
        this.mWednesday = wednesday;
    }

    public void setThursday(boolean thursday) {
        this.mThursday = thursday;
    }

    public void setFriday(boolean friday) {
        this.mFriday = friday;
    }

    public void setSaturday(boolean saturday) {
        this.mSaturday = saturday;
    }

    public void setSunday(boolean sunday) {
        this.mSunday = sunday;
    }

    public void setMFFromTime(long MFFromTime) {
        this.mMFFromTime = MFFromTime;
    }

    public void setMFToTime(long MFToTime) {
        this.mMFToTime = MFToTime;
    }

    /**
     * Converts the stored seconds to milliseconds on each read; the field itself stays in seconds.
     */
    public double getPlayedProgressPosition() {
        return mPlayedProgressPosition * 1000 /*Relative position in Seconds, Multiply to 1000 to convert it to ms*/;
    }

    public void setPlayedProgressPosition(double playedProgressPosition) {
        this.mPlayedProgressPosition = playedProgressPosition;
    }

    /**
     * @return the release date truncated to the start of its day
     */
    public DateTime getReleaseDate() {
        // Returns a new DateTime at midnight of the release day in the default time zone.
        // mReleaseDate must be non-null.
        long date = mReleaseDate.withTimeAtStartOfDay().getMillis();
        return new DateTime(date);
    }

    public void setReleaseDate(DateTime releaseDate) {
        this.mReleaseDate = releaseDate;
    }

    public DateTime getExpirationDate() {

        // Example: the 1966 fallback date gets 133 years added, giving 2099 with the same month
        // and day. The field is overwritten, so the shift happens only once.
        if (mExpirationDate.getYear() < 2000) {
            mExpirationDate = mExpirationDate.plusYears((DEFAULT_MEDIA_EXPIRE_YEAR - mExpirationDate.getYear()));
        }
        // Media stays valid until the end of the expiration day
        long date = mExpirationDate.withTimeAtStartOfDay().getMillis() + 86400000L;
        // Logs on every call; the value returned is midnight of the stored day plus 24 hours.
        L.v("Media id" + mMediaID + " mExpirationDate" + mExpirationDate);
        return new DateTime(date);
    }

    public void setExpirationDate(DateTime expirationDate) {
        this.mExpirationDate = expirationDate;
    }


    public boolean isMonday() {
        return mMonday;
    }

    public boolean isTuesday() {
        return mTuesday;
    }

    public boolean isWednesday() {
        return mWednesday;
    }

    public boolean isThursday() {
        return mThursday;
    }

    public boolean isFriday() {
        return mFriday;
    }

    public boolean isSaturday() {
        return mSaturday;
    }

    public boolean isSunday() {
        return mSunday;
    }


    public long getMFFromTime() {
        return mMFFromTime;
    }

    public long getMFToTime() {
        return mMFToTime;
    }



    public boolean isPlayblockAlert() {
        return mIsPlayblockAlert;
    }

    public boolean isPlayblockExclusive() {
        return mIsPlayblockExclusive;
    }


    public StretchMode getStretchMode() {
        // Returns null when the stored id is not 0, 1 or 2.
        return StretchMode.getValueById(mStretchMode);
    }

    public void setStretchMode(int stretchMode) {
        this.mStretchMode = stretchMode;
    }


    public String getMediaUrl(String baseUrl){
		// baseUrl must contain a format specifier for a long, such as %d. Example: "media/%d" with
		// ID 42 gives "media/42". String.format ignores extra arguments, so a base without a
		// specifier comes back unchanged.
		return TextUtils.isEmpty(String.format(baseUrl, mMediaID))?"":String.format(baseUrl, mMediaID);
    }


    public String getLocalFilePath() {
        return TextUtils.isEmpty(mLocalFilePath) ? "" : mLocalFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.mLocalFilePath = localFilePath;
    }


    public File getLocalFile() {
        // Lookup order: when external storage is not mounted or has no path, use the
        // mLocalFilePath location directly. Otherwise look in the external cache directory first.
        if (!FileUtils.IS_EXTERNAL_STORAGE_MOUNTED
                || FileUtils.EXTERNAL_STORAGE_PATH == null) {
            return getMediaLocalFile();
        }
        File internalStorageCacheDir = new File(
                FileUtils.EXTERNAL_STORAGE_PATH);
        // The cache directory is looked into when it exists or could be created now
        if (!internalStorageCacheDir.exists() && !internalStorageCacheDir.mkdir()) {
            // mkdir creates only the last directory of the path. When that fails and the directory
            // is absent, the lookup falls back to the mLocalFilePath location.
            return getMediaLocalFile();
        }
        File file;
        // Tidal and Fry files use names generated from the media ID; other media use mFileName
        // inside the cache directory.
        if(mMediaTypeID==TIDAL_MEDIATYPEID){
            file = new File(internalStorageCacheDir, "wimp_" + mMediaID + ".m4a");

        }else if(mMediaTypeID==FRY_MEDIATYPEID){

            file = new File(internalStorageCacheDir, "fry_" + mMediaID + ".oga");
        }else {
            file = new File(internalStorageCacheDir, mFileName);

        }
        // A cache file that does not exist falls back to the mLocalFilePath location, which is
        // returned without an existence check.
        if (file.exists()){
            return file;
        }else {
            return getMediaLocalFile();
        }

    }

    /**
     * Gets the local file object for this media
     *
     * @param internalStorageCacheDir the internal storage cache directory
     *
     * @return the local file object for this media
     */
    public File getLocalFile(File internalStorageCacheDir) {
        // Builds the path under the given directory with the same naming rules as getLocalFile,
        // without checking storage state or whether the file exists.
        try {
            File file;
            if (mMediaTypeID == TIDAL_MEDIATYPEID) {
                file = new File(internalStorageCacheDir, "wimp_" + mMediaID + ".m4a");
            } else if (mMediaTypeID == FRY_MEDIATYPEID) {
                file = new File(internalStorageCacheDir, "fry_" + mMediaID + ".oga");
            } else {
                file = new File(internalStorageCacheDir, mFileName);
            }
            return file;
        } catch (Exception e) {
            L.v("Error in getting media local path: " + e.getMessage());
            return new File(internalStorageCacheDir, mFileName);
        }
    }



    /**
     * @return Get the MediaEntry local file path
     */
    private File getMediaLocalFile() {
        // When mLocalFilePath is null, File's two-argument constructor treats the child name as a
        // path on its own, relative to the working directory.
        try {
            if (mMediaTypeID == TIDAL_MEDIATYPEID) {
                return new File(mLocalFilePath, "wimp_" + mMediaID + ".m4a");
            } else if (mMediaTypeID == FRY_MEDIATYPEID) {
                return new File(mLocalFilePath, "fry_" + mMediaID + ".oga");
            } else {
                return new File(mLocalFilePath, mFileName);
            }
        } catch (Exception e) {
            L.v("Error in getting media local path: " + e.getMessage());
            return new File(mLocalFilePath, mFileName);
        }
    }



    /**
     * @return Get the MediaEntry local download file path
     */
    public File getMediaDownloadLocalFile() {

        // Always the mLocalFilePath location, unlike getLocalFile, which prefers the external
        // cache directory.
        return getMediaLocalFile();
    }


    public String getMediaBarCode() {
        return TextUtils.isEmpty(mMediaBarCode) ? "" : mMediaBarCode;
    }

    public int getNoMediaFiles() {
        return mNoMediaFiles;
    }

    public MediaType getMediaType() {
        // A cached or explicitly set type wins over every rule below.
        if (mMediaType != null) {
            return mMediaType;
        }

        // Type ID rules come first and their results are not cached, so these checks run again on
        // every call.
        if (mMediaTypeID == TIDAL_MEDIATYPEID) {
            return MediaType.TIDAL;
        } else if (mMediaTypeID == FRY_MEDIATYPEID) {
            return MediaType.FRY;
        } else if (mMediaTypeID == DB_STREAM_MEDIA_TYPE_ID) {
            return MediaType.DB_ISM;
        } else if (mMediaTypeID == DB_BROADCAST_MEDIA_TYPE_ID) {
            return MediaType.DB_BROADCAST;
        } else if (mMediaTypeID == DB_DRM_MEDIA_TYPE_ID) {
            return MediaType.DB_DRM;
        } else if (mMediaTypeID == VGTV_MEDIA_TYPE_ID) {
            return MediaType.VG_TV_VIDEO;
        } else {
            // For links the first match wins: RTSP or RTP prefix, YouTube marker, ".ism" ending,
            // UDP, RTMP, then the isml or mpd extensions for DRM, else LINK. Link results are not
            // cached. mFileName must be non-null from here on.
            if (isLink()) {
                if (mFileName.toLowerCase().startsWith(PROTOCOL_RTSP) || mFileName.toLowerCase().startsWith(PROTOCOL_RTP)) {
                    return MediaType.RTSP;
                } else if (mFileName.toLowerCase().contains(YOUTUBE_PLAYER)) {
                    return MediaType.YOUTUBE;
                } else if (mFileName.toLowerCase().endsWith(EXTENSION_ISM)) {
                    return MediaType.ISM;
                }else if (mFileName.toLowerCase().startsWith(PROTOCOL_UDP)) {
                    return MediaType.UDP;
                }else if (mFileName.toLowerCase().startsWith(PROTOCOL_RTMP)) {
                    return MediaType.RTMP;
                } else if (getFileExtension().toLowerCase().equalsIgnoreCase(EXTENSION_ISML)
                        || getFileExtension().toLowerCase().equalsIgnoreCase(EXTENSION_ISML_WITH_SLASH)
                        || getFileExtension().toLowerCase().equalsIgnoreCase(EXTENSION_MPD)) {
                    // The isml/ form can match only when a link ends with ".isml/", because the
                    // extension is the text after the last dot.
                    return MediaType.DRM;
                }else{
                    return MediaType.LINK;
                }
            } else {
                // For non-link files the result is cached in mMediaType. A ".pdf" name gives PDF,
                // ".mp3" gives AUDIO, ".flv" gives FLV, ".mkv" gives VIDEO and ".png" gives IMAGE.
                final String fileExt = getFileExtension().toLowerCase();

                if (Arrays.asList(DOCUMENT_TYPES).contains(fileExt)) {
                    if (fileExt.equalsIgnoreCase(EXTENSION_PDF)) {
                        mMediaType = MediaType.PDF;
                    }
                } else if (Arrays.asList(AUDIO_TYPES).contains(fileExt)) {
                    mMediaType = MediaType.AUDIO;
                } else if (Arrays.asList(VIDEO_TYPES).contains(fileExt)) {
                    if (fileExt.equalsIgnoreCase(EXTENSION_SWF)) {
                        mMediaType = MediaType.SWF;
                    } else if (fileExt.equalsIgnoreCase(EXTENSION_FLV)) {
                        mMediaType = MediaType.FLV;
                    } else {
                        mMediaType = MediaType.VIDEO;
                    }
                } else if (Arrays.asList(IMAGE_TYPES).contains(fileExt)) {
                    mMediaType = MediaType.IMAGE;
                }
            }

            // An unmatched extension, or none at all, is logged and cached as UNKNOWN, so the
            // warning appears only once per instance.
            if (mMediaType == null) {
                L.w("Unknown media type, file extension: " + getFileExtension().toLowerCase());
                mMediaType = MediaType.UNKNOWN;
            }

            return mMediaType;
        }
    }

    public void setMediaType(MediaType mediaType) {
        mMediaType = mediaType;
    }

    public boolean isVideoMediaFile() {
        // The first two tests read the stored field; the type test goes through getMediaType. Only
        // FLV and VIDEO count as video.
        return mMediaType != MediaType.DB_DRM && mMediaType != MediaType.DB_BROADCAST && (getMediaType() == MediaType.FLV || getMediaType() == MediaType.VIDEO);
    }

    /**
     * Gets the YouTube video id from the link.
     *
     * @return the text after "v=" in the link, or null in case media is not a link
     */
    public String getYouTubeVideoId() {
        if (!isLink()) {
            return null;
        }

        // Returns everything after the first "v=", including any later parameters. A name ending
        // "watch?v=abc" gives "abc", and "watch?v=abc&t=5" gives "abc&t=5".
        int videoIdIndex = mFileName.indexOf("v=");
        return mFileName.substring(videoIdIndex + 2);
    }

    /**
     * @return the file extension, for example jpg or pdf, or an empty string if there is none
     */
    public String getFileExtension() {
        // Takes the text after the last dot, in its original case. "a.b.MP4" gives "MP4". For
        // links it can include path text, for example "host.tld/video" gives "tld/video".
        int index = mFileName.lastIndexOf(".");
        if (index == -1) {
            return "";
        }
        return mFileName.substring(index + 1);
    }


    public boolean isLink() {
        // Recognizes http, https, RTSP, RTP, UDP and RTMP prefixes, whatever their case.
        return mFileName.toLowerCase().startsWith("http://") || mFileName.toLowerCase().startsWith("https://") ||
                mFileName.toLowerCase().startsWith(PROTOCOL_RTSP) || mFileName.toLowerCase().startsWith(PROTOCOL_RTP)
                || mFileName.toLowerCase().startsWith(PROTOCOL_UDP) || mFileName.toLowerCase().startsWith(PROTOCOL_RTMP);
    }

    /**
     * NOTE: These medias might not be files as well. For example, Tidal media.
     *
     * @return true if file is web based (url) or network based (IP path), false otherwise
     */
    public boolean isWebOrNetworkURL() {
        // Uses the same prefixes as isLink but excludes Tidal, Fry and YouTube types, so those go
        // through the local-availability rules in getValidMediaToBePlayed.
        return getMediaType() != MediaType.TIDAL && getMediaType() != MediaType.FRY && getMediaType() != MediaType.YOUTUBE && (mFileName.toLowerCase().startsWith("http://") ||
                mFileName.toLowerCase().startsWith("https://") ||
                mFileName.toLowerCase().startsWith(PROTOCOL_RTSP) ||
                mFileName.toLowerCase().startsWith(PROTOCOL_RTP)||mFileName.toLowerCase().startsWith(PROTOCOL_UDP)||mFileName.toLowerCase().startsWith(PROTOCOL_RTMP));
    }

    public boolean isStreamingAllowedMediaFile() {
        // Stream-only types, which getValidMediaToBePlayed rejects when the player config
        // disallows streaming.
        return getMediaType() == MediaType.YOUTUBE || getMediaType() == MediaType.DB_BROADCAST
                || getMediaType() == MediaType.DB_DRM || getMediaType() == MediaType.NRK_TV_STREAM;
    }

    public boolean isAudioMediaFile() {
        // Checks the stored field only; a null mMediaType gives false.
        return mMediaType == MediaType.FRY || mMediaType == MediaType.TIDAL;
    }



    public String getNrkError() {
        return nrkError;
    }

    public void setNrkError(String nrkError) {
        this.nrkError = nrkError;
    }



    public boolean hasAudio() {
        // Types with a sound track. IMAGE, PDF, LINK, TIDAL, FRY, DRM and the DB types fall to
        // default and return false.
        switch (getMediaType()) {
            case AUDIO:
            case VIDEO:
            case YOUTUBE:
            case SWF:
            case FLV:
            case ISM:
            case RTSP:
            case UDP:
            case RTMP:
            case NRK_TV_STREAM:
            case VG_TV_VIDEO:
                return true;

            default:
                return false;
        }
    }


    public static void updateMediaInfoInCurrentQueue(MediaInfo info, ArrayList<MediaInfo> mediaQueue){
        try {
            // contains and indexOf use equals, so the first queue entry with the same media ID is
            // found and replaced by this instance. Errors are logged and swallowed.
            if (mediaQueue != null && mediaQueue.size() > 0 && mediaQueue.contains(info)) {
                int currentMediaIndex = mediaQueue.indexOf(info);
                // Update the current media in queue
                if (currentMediaIndex > 0 && currentMediaIndex <= mediaQueue.size() - 1) {
                    mediaQueue.set(currentMediaIndex, info);
                }
            }
        } catch (Exception e) {
            L.v("Error in updating media info: " + e.getMessage());
        }

    }


    @Override
    public boolean equals(Object o) {
        // Equality depends only on the exact class and the media ID. Title, playblock and every
        // other field are ignored.
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        MediaInfo other = (MediaInfo) o;
        if (mMediaID != other.getMediaID() )
            return false;
        return true;
    }

    /**
     * Weekly schedule with an open flag and open and close time strings for each day.
     * getTodayPlayFromAndToTime and getNextPlayDay read it, and Utils turns the time strings into
     * seconds of the day.
     */
    public static class ScheduleDTO implements Serializable {
        @SerializedName("FriCloseTime")
        private String mFriCloseTime;

        @SerializedName("FriOpenTime")
        private String mFriOpenTime;

        @SerializedName("Is24_7")
        private boolean mIs24_7;

        @SerializedName("IsFriOpen")
        private boolean mIsFriOpen;

        @SerializedName("IsMonOpen")
        private boolean mIsMonOpen;

        @SerializedName("IsSatOpen")
        private boolean mIsSatOpen;

        @SerializedName("IsSunOpen")
        private boolean mIsSunOpen;

        @SerializedName("IsThuOpen")
        private boolean mIsThuOpen;

        @SerializedName("IsTueOpen")
        private boolean mIsTueOpen;

        @SerializedName("IsWedOpen")
        private boolean mIsWedOpen;

        @SerializedName("MonCloseTime")
        private String mMonCloseTime;

        @SerializedName("MonOpenTime")
        private String mMonOpenTime;

        @SerializedName("SatCloseTime")
        private String mSatCloseTime;

        @SerializedName("SatOpenTime")
        private String mSatOpenTime;

        @SerializedName("ServiceHourID")
        private String mServiceHourID;

        @SerializedName("SunCloseTime")
        private String mSunCloseTime;

        @SerializedName("SunOpenTime")
        private String mSunOpenTime;

        @SerializedName("ThuCloseTime")
        private String mThuCloseTime;

        @SerializedName("ThuOpenTime")
        private String mThuOpenTime;

        @SerializedName("TueCloseTime")
        private String mTueCloseTime;

        @SerializedName("TueOpenTime")
        private String mTueOpenTime;

        @SerializedName("WedCloseTime")
        private String mWedCloseTime;

        @SerializedName("WedOpenTime")
        private String mWedOpenTime;

        public String getFriCloseTime() {
            return mFriCloseTime;
        }

        public String getFriOpenTime() {
            return mFriOpenTime;
        }


        public String getMonCloseTime() {
            return mMonCloseTime;
        }

        public String getMonOpenTime() {
            return mMonOpenTime;
        }

        public String getSatCloseTime() {
            return mSatCloseTime;
        }

        public String getSatOpenTime() {
            return mSatOpenTime;
        }

        public String getServiceHourID() {
            return mServiceHourID;
        }

        public String getSunCloseTime() {
            return mSunCloseTime;
        }

        public String getSunOpenTime() {
            return mSunOpenTime;
        }

        public String getThuCloseTime() {
            return mThuCloseTime;
        }

        public String getThuOpenTime() {
            return mThuOpenTime;
        }

        public String getTueCloseTime() {
            return mTueCloseTime;
        }

        public String getTueOpenTime() {
            return mTueOpenTime;
        }

        public String getWedCloseTime() {
            return mWedCloseTime;
        }

        public String getWedOpenTime() {
            return mWedOpenTime;
        }


        /**
         * When true, isFilePlayIn24x7 accepts the entry before any day or time check.
         */
        public boolean is24_7() {
            return mIs24_7;
        }

        public boolean isFriOpen() {
            return mIsFriOpen;
        }

        public boolean isMonOpen() {
            return mIsMonOpen;
        }

        public boolean isSatOpen() {
            return mIsSatOpen;
        }

        public boolean isSunOpen() {
            return mIsSunOpen;
        }

        public boolean isThuOpen() {
            return mIsThuOpen;
        }

        public boolean isTueOpen() {
            return mIsTueOpen;
        }

        public boolean isWedOpen() {
            return mIsWedOpen;
        }
    }


    public ContentValues toContentValues() {
        // Omits _ID so the database assigns it. Flags become 1 or 0. Null release, expiration and
        // rating dates are replaced by fixed fallback dates, which the date getters later read as
        // "no release limit", "expires in 2099" and "epoch".
        final ContentValues values = new ContentValues();
        values.put(Columns.MEDIA_ID.getName(), mMediaID);
        values.put(Columns.MEDIA_TITLE.getName(), mMediaTitle);
        values.put(Columns.MEDIA_TYPE_ID.getName(), mMediaTypeID);
        values.put(Columns.MEDIA_BLOCK_ID.getName(), mMediaBlockId);
        values.put(Columns.DURATION.getName(), mDuration);
        values.put(Columns.FILE_NAME.getName(), mFileName);
        values.put(Columns.FILE_SIZE.getName(), mFileSize);
        values.put(Columns.EXISTS_ON_SERVER.getName(), mIsExistsOnServer ? 1 : 0);
        values.put(Columns.EXISTS_LOCAL.getName(), mIsExistsLocal ? 1 : 0);
        values.put(Columns.PLAY_BLOCK_ID.getName(), mPlayBlockId);
        values.put(Columns.PLAY_BLOCK_SEQUENCE.getName(), mPlayBlockSequence);
        values.put(Columns.PLAY_BLOCK_TITLE.getName(), mPlayBlockTitle);

        values.put(Columns.IS_ON_RAIN.getName(), isOnRain ? 1 : 0);
        values.put(Columns.IS_RAIN_CONTROL.getName(), isRainControl ? 1 : 0);
        values.put(Columns.IS_TEMPERATURE_CONTROL.getName(), isTemperatureControl ? 1 : 0);
        values.put(Columns.IS_TEMPERATURE_GT_EQUAL.getName(), isTemperatureGTEqual ? 1 : 0);
        values.put(Columns.TEMPERATURE.getName(), temperature);
        // Both fallbacks are parsed in the default time zone and written as ISO text, to be read
        // back by the full Cursor constructor.
        values.put(Columns.RELEASE_DATE.getName(), mReleaseDate != null ? mReleaseDate.toString() :
                DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime("09/09/1966 00:00:00").toString());
        values.put(Columns.EXPIRATION_DATE.getName(), mExpirationDate != null ? mExpirationDate.toString() :
                DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime("09/09/1966 23:59:59").toString());
        values.put(Columns.MONDAY.getName(), mMonday ? 1 : 0);
        values.put(Columns.TUESDAY.getName(), mTuesday ? 1 : 0);
        values.put(Columns.WEDNESDAY.getName(), mWednesday ? 1 : 0);
        values.put(Columns.THURSDAY.getName(), mThursday ? 1 : 0);
        values.put(Columns.FRIDAY.getName(), mFriday ? 1 : 0);
        values.put(Columns.SATURDAY.getName(), mSaturday ? 1 : 0);
        values.put(Columns.SUNDAY.getName(), mSunday ? 1 : 0);
        values.put(Columns.FROM_TIME.getName(), mMFFromTime);
        values.put(Columns.TO_TIME.getName(), mMFToTime);
        values.put(Columns.STRETCH_MODE.getName(), mStretchMode);
        values.put(Columns.ALERT_MODE.getName(), mIsPlayblockAlert ? 1 : 0);
        values.put(Columns.EXCLUSIVE.getName(), mIsPlayblockExclusive ? 1 : 0);
        values.put(Columns.LOCAL_FILE_PATH.getName(), mLocalFilePath);
        values.put(Columns.SHA1_HASH.getName(), mMediaBarCode);
        values.put(Columns.NO_MEDIA_FILES.getName(), mNoMediaFiles);
        values.put(Columns.MEDIA_ARTISTS.getName(), mTrackArtist);
        values.put(Columns.MEDIA_ALBUM.getName(), mTrackAlbum);
        values.put(Columns.MEDIA_COVER.getName(), mTrackCover);
        values.put(Columns.MEDIA_POPULARITY.getName(), mTrackPopularity);
        values.put(Columns.MEDIA_PLAY_ORDER_DES.getName(), mPlayOrderDescription);
        values.put(Columns.MEDIA_REPLAY_GAIN.getName(), mTrackReplayGain);
        values.put(Columns.MEDIA_PEAK.getName(), mTrackPeak);
        values.put(Columns.IS_EXPLICIT.getName(), mIsExplicit ? 1 : 0);
        values.put(Columns.DESCRIPTION.getName(), mDescription);
        values.put(Columns.IS_USEAUDIO.getName(), mIsUseAudio ? 1 : 0 );
        values.put(Columns.IS_LIVEOVERRIDE.getName(),mIsLiveOverride? 1 : 0);
        values.put(Columns.Url.getName(), mUrl);
        // Null becomes 1970-01-01 00:00 in the default time zone, written as ISO text.
        values.put(Columns.LAST_UPDATED_RATING_TIME.getName(), mLastUpdatedRatingTime != null ? mLastUpdatedRatingTime.toString() :
                DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime("01/01/1970 00:00:00").toString());
        values.put(Columns.IS_FIRST_CALL.getName(), mIsFirstCall ? 1 : 0);
        values.put(Columns.ISM_FILE_PATH.getName(), mISMFileName);
        values.put(Columns.YEAR.getName(), mYear);
        values.put(Columns.AVAILABILITY.getName(), mAvailability);
        return values;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly: the dates, schedule, bitmap and nested media are
        // shared with the copy. Cloneable is implemented, so CloneNotSupportedException does not
        // occur here.
        return super.clone();
    }

    public enum AvailabilityType {
        TOUCH_MENU(7),
        SHOW_REEL(8);

        private int mId;

        AvailabilityType(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }
        /**
         * Linear search over the constants; returns null for an id other than 7 or 8.
         */
        public static AvailabilityType getValueById(int id) {
            for (AvailabilityType availType : AvailabilityType.values()) {
                if (availType.getId() == id) {
                    return availType;
                }
            }
            return null;
        }
    }

    public enum StretchMode {
        KEEP(0),
        CROP(1),
        STRETCH(2);

        private int mId;

        StretchMode(int id) {
            this.mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * Linear search; returns null for an id outside 0 to 2.
         */
        public static StretchMode getValueById(int id) {
            for (StretchMode stretchMode : StretchMode.values()) {
                if (stretchMode.getId() == id) {
                    return stretchMode;
                }
            }
            return null;
        }
    }

    public enum ContentType {

        AUDIO("A"),
        VIDEO("V"),
        UNKNOWN("");
        private String mId;

        ContentType(String id) {
            this.mId = id;
        }

        /**
         * Matching ignores case, so "a" gives AUDIO and "" gives UNKNOWN. A null id matches
         * nothing, because equalsIgnoreCase(null) is false, so the method returns null.
         */
        public static ContentType getValueById(String id) {
            for (ContentType contentType : ContentType.values()) {
                if (contentType.getId().equalsIgnoreCase(id)) {
                    return contentType;
                }
            }
            return null;
        }

        public String getId() {
            return mId;
        }
    }

    public enum MediaType {
        /**
         * Gson reads and writes enum constants by name, so renaming a constant stops JSON carrying
         * the old name from matching it.
         */
        UNKNOWN,
        IMAGE,
        AUDIO,
        VIDEO,
        LINK,
        YOUTUBE,
        PDF,
        SWF,
        FLV,
        ISM,
        TIDAL,
        FRY,
        RTSP,
        UDP,
        DRM,
        DB_ISM,
        DB_DRM,
        DB_BROADCAST,
        NRK_TV_STREAM,
        VG_TV_VIDEO,
        RTMP
    }
}
