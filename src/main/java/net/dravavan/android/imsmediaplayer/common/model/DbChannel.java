/*
 * Describes one channel record parsed from JSON by Gson, with each key bound to a field through
 * the SerializedName annotation on the same line. The class exposes only getters, so its fields
 * are written only during parsing or Java deserialization. Flags such as IsVideo, IsTemplate and
 * IsRemoved are stored as raw booleans and are not combined or checked here. As a SpinnerItem, it
 * lends the channel ID and name to list pickers.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data Model representing a database channel.
 */
public class DbChannel implements Serializable, SpinnerItem {

  /**
   * Must stay unchanged so that channels serialized earlier can still be read back.
   */
  private static final long serialVersionUID = 5959905862764782618L;

  /**
   * Boolean flags read false when their key is missing from the JSON, so an absent Active key
   * looks like an inactive channel.
   */
  @SerializedName("Active") private boolean mIsActive;

  @SerializedName("ChannelID") private long mChannelID;

  @SerializedName("ChannelName") private String mChannelName;

  @SerializedName("ContentType") private String mContentType;

  /**
   * Dates arrive and stay as raw strings; no parsing or time-zone handling happens here.
   */
  @SerializedName("CreatedOn") private String mCreatedOn;

  @SerializedName("CustomerID") private long mCustomerID;

  @SerializedName("CustomerProAutId") private long mCustomerProAutId;

  @SerializedName("CustomerProfileID") private long mCustomerProfileID;

  @SerializedName("Description") private String mDescription;

  @SerializedName("EndDate") private String mEndDate;

  @SerializedName("FileServerDirectory") private String mFileServerDirectory;

  @SerializedName("IsGlobal") private boolean mIsGlobal;

  @SerializedName("IsLinked") private boolean mIsLinked;

  @SerializedName("IsNormal") private boolean mIsNormal;

  @SerializedName("IsPassword") private boolean mIsPassword;

  @SerializedName("IsPublic") private boolean mIsPublic;

  @SerializedName("IsRemoved") private boolean mIsRemoved;

  @SerializedName("IsTemplate") private boolean mIsTemplate;

  @SerializedName("IsVideo") private boolean mIsVideo;

  @SerializedName("Language") private String mLanguage;

  /**
   * Kept alongside the Language text, with nothing here tying the two together, so they disagree
   * whenever the JSON does.
   */
  @SerializedName("LanguageID") private long mLanguageID;

  @SerializedName("LastUpdatedOn") private String mLastUpdatedOn;

  /**
   * The database and table names are kept as plain strings; no query or lookup uses them here.
   */
  @SerializedName("MediaPlanDatabase") private String mMediaPlanDatabase;

  @SerializedName("MediaPlanTable") private String mMediaPlanTable;

  @SerializedName("MusicPicker") private boolean mMusicPicker;

  @SerializedName("MusicServices") private boolean mMusicServices;

  @SerializedName("PlatformCount") private long mPlatformCount;

  /**
   * Declared int while the other numeric fields are long, so RowStatus values must fit the int
   * range of -2147483648 to 2147483647.
   */
  @SerializedName("RowStatus") private int mRowStatus;

  @SerializedName("SQLServerURL") private String mSQLServerURL;

  @SerializedName("StartDate") private String mStartDate;

  @SerializedName("StorageId") private long mStorageId;

  @SerializedName("SubscriberPassword") private String mSubscriberPassword;

  @SerializedName("Subscription") private boolean mSubscription;

  @SerializedName("TypeID") private long mTypeID;

  @SerializedName("UncPath") private String mUncPath;

  public boolean isActive() {
    return mIsActive;
  }

  public long getChannelID() {
    return mChannelID;
  }

  public String getChannelName() {
    return mChannelName;
  }

  public String getContentType() {
    return mContentType;
  }

  public String getCreatedOn() {
    return mCreatedOn;
  }

  public long getCustomerID() {
    return mCustomerID;
  }

  public long getCustomerProAutId() {
    return mCustomerProAutId;
  }

  public long getCustomerProfileID() {
    return mCustomerProfileID;
  }

  public String getDescription() {
    return mDescription;
  }

  public String getEndDate() {
    return mEndDate;
  }

  public String getFileServerDirectory() {
    return mFileServerDirectory;
  }

  public boolean isGlobal() {
    return mIsGlobal;
  }

  public boolean isLinked() {
    return mIsLinked;
  }

  public boolean isNormal() {
    return mIsNormal;
  }

  public boolean isPassword() {
    return mIsPassword;
  }

  public boolean isPublic() {
    return mIsPublic;
  }

  public boolean isRemoved() {
    return mIsRemoved;
  }

  public boolean isTemplate() {
    return mIsTemplate;
  }

  public boolean isVideo() {
    return mIsVideo;
  }

  public String getLanguage() {
    return mLanguage;
  }

  public long getLanguageID() {
    return mLanguageID;
  }

  public String getLastUpdatedOn() {
    return mLastUpdatedOn;
  }

  public String getMediaPlanDatabase() {
    return mMediaPlanDatabase;
  }

  public String getMediaPlanTable() {
    return mMediaPlanTable;
  }

  public boolean isMusicPicker() {
    return mMusicPicker;
  }

  public boolean isMusicServices() {
    return mMusicServices;
  }

  public long getPlatformCount() {
    return mPlatformCount;
  }

  public int getRowStatus() {
    return mRowStatus;
  }

  public String getSQLServerURL() {
    return mSQLServerURL;
  }

  public String getStartDate() {
    return mStartDate;
  }

  public long getStorageId() {
    return mStorageId;
  }

  public String getSubscriberPassword() {
    return mSubscriberPassword;
  }

  public boolean isSubscription() {
    return mSubscription;
  }

  public long getTypeID() {
    return mTypeID;
  }

  public String getUncPath() {
    return mUncPath;
  }

  /**
   * Returns channel identifier.
   *
   * @return the identifier of the object.
   */
  @Override
  public long getId() {
    // Returns the channel ID rather than the customer or profile ID, so a channel with ChannelID
    // 12 and CustomerID 4 reports id 12.
    return mChannelID;
  }

  /**
   * Returns channel name.
   *
   * @return the name of the object.
   */
  @Override
  public String getName() {
    // Is null when the JSON has no ChannelName key, so any label built from it must allow for
    // that.
    return mChannelName;
  }
}
