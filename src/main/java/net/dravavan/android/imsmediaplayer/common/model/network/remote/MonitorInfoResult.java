/*
 * Status snapshot of a media player, filled by Gson from snake_case keys: playback state such as
 * the current, next and previous file, device and customer identity, location and address, start
 * and reboot times, screen geometry and media plan totals. Each top-level field has a plain getter
 * and setter with no validation, so code can build or patch a snapshot field by field. The nested
 * Address, MediaPlan and Resolution types get their values only from their constructors or from
 * Gson, and expose getters alone. Keys missing from the JSON leave objects and strings null,
 * numbers 0 and flags false.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.joda.time.DateTime;

public class MonitorInfoResult implements Serializable {

    /**
     * Read from the audio key; false both when the JSON says false and when the key is absent.
     */
    @SerializedName("audio")
    private boolean mAudio;
    @SerializedName("playblock")
    private String mPlayblock;
    @SerializedName("current_file")
    private String mCurrentFile;
    @SerializedName("next")
    private String mNext;
    @SerializedName("previous")
    private String mPrevious;
    @SerializedName("device_id")
    private String mDeviceId;
    /**
     * A boolean even though its key is show_id; it reads false when the key is absent.
     */
    @SerializedName("show_id")
    private boolean mShowId;
    @SerializedName("customer_name")
    private String mCustomerName;
    @SerializedName("location_name")
    private String mLocationName;
    @SerializedName("location_description")
    private String mLocationDescription;
    @SerializedName("address")
    private Address mAddress;
    @SerializedName("player_name")
    private String mPlayerName;
    @SerializedName("device_ip")
    private String mDeviceIp;
    @SerializedName("device_os")
    private String mDeviceOs;
    /**
     * Joda-Time values; the JSON form they are read from and written to depends on how the Gson
     * instance in use handles DateTime, not on this class.
     */
    @SerializedName("player_started")
    private DateTime mPlayerStarted;
    @SerializedName("last_reboot")
    private DateTime mLastReboot;
    @SerializedName("production_date")
    private DateTime mProductionDate;
    /**
     * Two independent Resolution objects, one under resolution and one under manual_resolution;
     * either may be null without the other, so callers check each one.
     */
    @SerializedName("resolution")
    private Resolution mResolution;
    @SerializedName("manual_resolution")
    private Resolution mManualResolution;
    @SerializedName("mediaplan")
    private MediaPlan mMediaplan;
    /**
     * A long that is 0 when next_check is absent, which cannot be told apart from an explicit 0.
     */
    @SerializedName("next_check")
    private long mNextCheck;

    public boolean getAudio() {
        return mAudio;
    }

    public void setAudio(boolean audio) {
        mAudio = audio;
    }

    public String getPlayblock() {
        return mPlayblock;
    }

    public void setPlayblock(String playblock) {
        mPlayblock = playblock;
    }

    public String getPlayerName() {
        return mPlayerName;
    }

    public void setPlayerName(String playerName) {
        mPlayerName = playerName;
    }

    public String getCurrentFile() {
        return mCurrentFile;
    }

    public void setCurrentFile(String currentFile) {
        mCurrentFile = currentFile;
    }

    public String getPrevious() {
        return mPrevious;
    }

    public void setPrevious(String previous) {
        mPrevious = previous;
    }

    public String getNext() {
        return mNext;
    }

    public void setNext(String next) {
        mNext = next;
    }

    /**
     * Returns null when player_started was absent or never set.
     */
    public DateTime getPlayerStarted() {
        return mPlayerStarted;
    }

    public void setPlayerStarted(DateTime playerStarted) {
        mPlayerStarted = playerStarted;
    }

    public DateTime getLastReboot() {
        return mLastReboot;
    }

    public void setLastReboot(DateTime lastReboot) {
        mLastReboot = lastReboot;
    }

    public DateTime getProductionDate() {
        return mProductionDate;
    }

    public void setProductionDate(DateTime productionDate) {
        mProductionDate = productionDate;
    }

    public Resolution getResolution() {
        return mResolution;
    }

    public void setResolution(Resolution resolution) {
        mResolution = resolution;
    }

    public void setManualResolution(Resolution manualResolution) {
        mManualResolution = manualResolution;
    }

    public Resolution getManualResolution() {
        return mManualResolution;
    }

    /**
     * Returns null when the mediaplan key was absent.
     */
    public MediaPlan getMediaplan() {
        return mMediaplan;
    }

    public void setMediaplan(MediaPlan mediaplan) {
        mMediaplan = mediaplan;
    }

    public long getNextCheck() {
        return mNextCheck;
    }

    public void setNextCheck(long nextCheck) {
        mNextCheck = nextCheck;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String locationName) {
        mLocationName = locationName;
    }

    public String getLocationDescription() {
        return mLocationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        mLocationDescription = locationDescription;
    }

    /**
     * Returns null when the address key was absent.
     */
    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    public String getDeviceIp() {
        return mDeviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        mDeviceIp = deviceIp;
    }

    public String getDeviceOs() {
        return mDeviceOs;
    }

    public void setDeviceOs(String deviceOs) {
        mDeviceOs = deviceOs;
    }

    public void setShowId(boolean showId) {
        mShowId = showId;
    }

    public boolean getShowId() {
        return mShowId;
    }

    /**
     * Postal address with a from and to pair of ints; built once by the constructor or by Gson,
     * with no setters, so code that needs a change builds a new Address.
     */
    public static class Address implements Serializable {
        /**
         * No order is checked between from and to, so for example from 10 and to 4 are stored as
         * given.
         */
        @SerializedName("from")
        private int mFrom;
        @SerializedName("to")
        private int mTo;
        @SerializedName("city")
        private String mCity;
        @SerializedName("country")
        private String mCountry;
        @SerializedName("street")
        private String mStreet;
        @SerializedName("zip")
        private String mZip;

        public Address(int from, int to, String city, String country, String street, String zip) {
            mFrom = from;
            mTo = to;
            mCity = city;
            mCountry = country;
            mStreet = street;
            mZip = zip;
        }

        public int getFrom() {
            return mFrom;
        }

        public int getTo() {
            return mTo;
        }

        public String getCity() {
            return mCity;
        }

        public String getCountry() {
            return mCountry;
        }

        public String getStreet() {
            return mStreet;
        }

        public String getZip() {
            return mZip;
        }
    }

    /**
     * Media plan totals: file counts under local_files and server_files and a long duration.
     * Values are kept as given; for example new MediaPlan(3, 5, 0) reports 3 local files, 5 server
     * files and a duration of 0, with no check that either count is non-negative.
     */
    public static class MediaPlan implements Serializable {
        @SerializedName("local_files")
        private int mLocalFiles;
        @SerializedName("server_files")
        private int mServerFiles;
        @SerializedName("duration")
        private long mDuration;

        public MediaPlan(int localFiles, int serverFiles, long duration) {
            mLocalFiles = localFiles;
            mServerFiles = serverFiles;
            mDuration = duration;
        }

        public int getLocalFiles() {
            return mLocalFiles;
        }

        public int getServerFiles() {
            return mServerFiles;
        }

        public long getDuration() {
            return mDuration;
        }
    }

    /**
     * Screen rectangle stored under the upper-case keys X, Y, W and H. Gson matches these keys by
     * exact case, so a response using lower-case w or h leaves width or height at 0. For example
     * new Resolution(0, 0, 1920, 1080) serializes as X 0, Y 0, W 1920 and H 1080.
     */
    public static class Resolution implements Serializable {
        @SerializedName("X")
        private int mX;
        @SerializedName("Y")
        private int mY;
        @SerializedName("W")
        private int mWidth;
        @SerializedName("H")
        private int mHeight;

        public Resolution(int x, int y, int width, int height) {
            mX = x;
            mY = y;
            mWidth = width;
            mHeight = height;
        }

        public int getX() {
            return mX;
        }

        public int getY() {
            return mY;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
