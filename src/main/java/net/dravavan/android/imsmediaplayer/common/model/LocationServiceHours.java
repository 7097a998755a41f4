/*
 * Holds one location's service hours, filled by Gson from the JSON keys named in the
 * SerializedName annotations; it is Serializable, and LocationServiceHoursBackFile keeps it in a
 * backup file. Two sets of data sit side by side: a single Day/FromTime/ToTime entry with a 24/7
 * flag and an ID, and seven per-day groups, each with an open time, a close time and an open flag.
 * When a per-day time field is null or empty, its getter stores the shared open or close default
 * into the field and returns that, so the object changes on first read. The other getters return
 * their fields as they are, so a missing key leaves a String null, a boolean false and the ID 0.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationServiceHours implements Serializable {
    /**
     * Fixed so that Java deserialization keeps accepting objects already written with this value;
     * changing it makes those stored objects fail to load with an InvalidClassException.
     */
    private static final long serialVersionUID = 4068758721798505610L;
    /**
     * Default open time that each day's open-time getter returns and stores when its field is null
     * or empty; the close-time getters use the constant below the same way.
     */
    private static final String DEFAULT_FROM_TIME_IN_ISO = "PT7H";
    private static final String DEFAULT_TO_TIME_IN_ISO = "PT23H";

    /**
     * Single-entry fields filled from the Day, FromTime and ToTime keys; unlike the per-day times,
     * their getters apply no default and can return null.
     */
    @SerializedName("Day")
    private String mDay;
    @SerializedName("FromTime")
    private String mFromTime;
    @SerializedName("ToTime")
    private String mToTime;
    /**
     * Plain flag; the per-day getters ignore it and apply their defaults either way.
     */
    @SerializedName("Is24_7")
    private boolean mIs24_7;
    /**
     * Has no setter, so it holds whatever Gson parsed, or 0 when the key is absent.
     */
    @SerializedName("ServiceHourID")
    private int mServiceHourID;
    /**
     * Each day has the same three-key group: open time, close time and an open flag read through
     * isMonday(), isTuesday() and so on. The flag and the times are independent, so a day whose
     * flag is false still reports default times.
     */
    @SerializedName("MonOpenTime")
    private String mMonOpenTime;
    @SerializedName("MonCloseTime")
    private String mMonCloseTime;
    @SerializedName("IsMonOpen")
    private boolean mIsMonday;
    @SerializedName("TueOpenTime")
    private String mTueOpenTime;
    @SerializedName("TueCloseTime")
    private String mTueCloseTime;
    @SerializedName("IsTueOpen")
    private boolean mIsTuesday;
    @SerializedName("WedOpenTime")
    private String mWedOpenTime;
    @SerializedName("WedCloseTime")
    private String mWedCloseTime;
    @SerializedName("IsWedOpen")
    private boolean mIsWednesday;
    @SerializedName("ThuOpenTime")
    private String mThuOpenTime;
    @SerializedName("ThuCloseTime")
    private String mThuCloseTime;
    @SerializedName("IsThuOpen")
    private boolean mIsThursday;
    @SerializedName("FriOpenTime")
    private String mFriOpenTime;
    @SerializedName("FriCloseTime")
    private String mFriCloseTime;
    @SerializedName("IsFriOpen")
    private boolean mIsFriday;
    @SerializedName("SatOpenTime")
    private String mSatOpenTime;
    @SerializedName("SatCloseTime")
    private String mSatCloseTime;
    @SerializedName("IsSatOpen")
    private boolean mIsSaturday;
    @SerializedName("SunOpenTime")
    private String mSunOpenTime;
    @SerializedName("SunCloseTime")
    private String mSunCloseTime;
    @SerializedName("IsSunOpen")
    private boolean mIsSunday;

    public String getDay() {
        return mDay;
    }

    public void setDay(String day) {
        mDay = day;
    }

    public String getFromTime() {
        return mFromTime;
    }

    public void setFromTime(String fromTime) {
        mFromTime = fromTime;
    }

    public String getToTime() {
        return mToTime;
    }

    public void setToTime(String toTime) {
        mToTime = toTime;
    }

    public int getServiceHourID() {
        return mServiceHourID;
    }

    public boolean isMonday() {
        return mIsMonday;
    }

    public boolean isTuesday() {
        return mIsTuesday;
    }

    public boolean isWednesday() {
        return mIsWednesday;
    }

    public boolean isThursday() {
        return mIsThursday;
    }

    public boolean isFriday() {
        return mIsFriday;
    }

    public boolean isSaturday() {
        return mIsSaturday;
    }

    public boolean isSunday() {
        return mIsSunday;
    }

    /**
     * Lazy default: a null or empty field is replaced in place. For example, after
     * setMonOpenTime("") this returns DEFAULT_FROM_TIME_IN_ISO and the field now holds it, so a
     * later serialization carries the default instead of the empty value.
     */
    public String getMonOpenTime() {
        if (TextUtils.isEmpty(mMonOpenTime)) {
            mMonOpenTime = DEFAULT_FROM_TIME_IN_ISO;
        }
        return mMonOpenTime;
    }

    /**
     * Same pattern with DEFAULT_TO_TIME_IN_ISO. Each day's open and close getter below repeats it,
     * so a change to the defaulting rule must be made in all fourteen.
     */
    public String getMonCloseTime() {
        if (TextUtils.isEmpty(mMonCloseTime)) {
            mMonCloseTime = DEFAULT_TO_TIME_IN_ISO;
        }
        return mMonCloseTime;
    }

    public String getTueOpenTime() {
        if (TextUtils.isEmpty(mTueOpenTime)) {
            mTueOpenTime = DEFAULT_FROM_TIME_IN_ISO;
        }
        return mTueOpenTime;
    }

    public String getTueCloseTime() {
        if (TextUtils.isEmpty(mTueCloseTime)) {
            mTueCloseTime = DEFAULT_TO_TIME_IN_ISO;
        }
        return mTueCloseTime;
    }

    public String getWedOpenTime() {
        if (TextUtils.isEmpty(mWedOpenTime)) {
            mWedOpenTime = DEFAULT_FROM_TIME_IN_ISO;
        }
        return mWedOpenTime;
    }

    public String getWedCloseTime() {
        if (TextUtils.isEmpty(mWedCloseTime)) {
            mWedCloseTime = DEFAULT_TO_TIME_IN_ISO;
        }
        return mWedCloseTime;
    }

    public String getThuOpenTime() {
        if (TextUtils.isEmpty(mThuOpenTime)) {
            mThuOpenTime = DEFAULT_FROM_TIME_IN_ISO;
        }
        return mThuOpenTime;
    }

    public String getThuCloseTime() {
        if (TextUtils.isEmpty(mThuCloseTime)) {
            mThuCloseTime = DEFAULT_TO_TIME_IN_ISO;
        }
        return mThuCloseTime;
    }

    public String getFriOpenTime() {
        if (TextUtils.isEmpty(mFriOpenTime)) {
            mFriOpenTime = DEFAULT_FROM_TIME_IN_ISO;
        }
        return mFriOpenTime;
    }

    public String getFriCloseTime() {
        if (TextUtils.isEmpty(mFriCloseTime)) {
            mFriCloseTime = DEFAULT_TO_TIME_IN_ISO;
        }
        return mFriCloseTime;
    }

    public String getSatOpenTime() {
        if (TextUtils.isEmpty(mSatOpenTime)) {
            mSatOpenTime = DEFAULT_FROM_TIME_IN_ISO;
        }
        return mSatOpenTime;
    }

    public String getSatCloseTime() {
        if (TextUtils.isEmpty(mSatCloseTime)) {
            mSatCloseTime = DEFAULT_TO_TIME_IN_ISO;
        }
        return mSatCloseTime;
    }

    public String getSunOpenTime() {
        if (TextUtils.isEmpty(mSunOpenTime)) {
            mSunOpenTime = DEFAULT_FROM_TIME_IN_ISO;
        }
        return mSunOpenTime;
    }

    public String getSunCloseTime() {
        if (TextUtils.isEmpty(mSunCloseTime)) {
            mSunCloseTime = DEFAULT_TO_TIME_IN_ISO;
        }
        return mSunCloseTime;
    }

    public boolean is24_7() {
        return mIs24_7;
    }

    public void set24_7(boolean is24_7) {
        mIs24_7 = is24_7;
    }

    /**
     * Setters store the value as given, null included; the default is applied only when the
     * matching getter is next called.
     */
    public void setMonOpenTime(String monOpenTime) {
        mMonOpenTime = monOpenTime;
    }

    public void setMonCloseTime(String monCloseTime) {
        mMonCloseTime = monCloseTime;
    }

    public void setTueOpenTime(String tueOpenTime) {
        mTueOpenTime = tueOpenTime;
    }

    public void setTueCloseTime(String tueCloseTime) {
        mTueCloseTime = tueCloseTime;
    }

    public void setWedOpenTime(String wedOpenTime) {
        mWedOpenTime = wedOpenTime;
    }

    public void setWedCloseTime(String wedCloseTime) {
        mWedCloseTime = wedCloseTime;
    }

    public void setThuOpenTime(String thuOpenTime) {
        mThuOpenTime = thuOpenTime;
    }

    public void setThuCloseTime(String thuCloseTime) {
        mThuCloseTime = thuCloseTime;
    }

    public void setFriOpenTime(String friOpenTime) {
        mFriOpenTime = friOpenTime;
    }

    public void setFriCloseTime(String friCloseTime) {
        mFriCloseTime = friCloseTime;
    }

    public void setSatOpenTime(String satOpenTime) {
        mSatOpenTime = satOpenTime;
    }

    public void setSatCloseTime(String satCloseTime) {
        mSatCloseTime = satCloseTime;
    }

    public void setSunOpenTime(String sunOpenTime) {
        mSunOpenTime = sunOpenTime;
    }

    public void setSunCloseTime(String sunCloseTime) {
        mSunCloseTime = sunCloseTime;
    }

    /**
     * Sets the flag mapped from the IsMonOpen key; the setter names follow the day, not the JSON
     * key.
     */
    public void setIsMonday(boolean isMonday) {
        mIsMonday = isMonday;
    }

    public void setIsTuesday(boolean isTuesday) {
        mIsTuesday = isTuesday;
    }

    public void setIsWednesday(boolean isWednesday) {
        mIsWednesday = isWednesday;
    }

    public void setIsThursday(boolean isThursday) {
        mIsThursday = isThursday;
    }

    public void setIsFriday(boolean isFriday) {
        mIsFriday = isFriday;
    }

    public void setIsSaturday(boolean isSaturday) {
        mIsSaturday = isSaturday;
    }

    public void setIsSunday(boolean isSunday) {
        mIsSunday = isSunday;
    }
}
