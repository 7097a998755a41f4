/*
 * Carries one customer location record parsed from JSON by Gson, which writes each PascalCase key
 * into the matching m-prefixed field named by its SerializedName annotation. Apart from the
 * thumbnail, fields are only read back through getters. The thumbnail is the one value filled in
 * afterwards by callers. Through SpinnerItem it offers the customer ID and name as the identifier
 * and label that a list picker shows.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Contains Data about customer and its location.
 */
public class DBCustomer implements Serializable, SpinnerItem {
  /**
   * Changing this value makes previously Java-serialized instances unreadable, since the stored
   * and current IDs would no longer match.
   */
  private static final long serialVersionUID = 5041348159569138052L;

  @SerializedName("Active")
  private String mActive;

  @SerializedName("Add1")
  private String mAdd1;

  @SerializedName("Add2")
  private String mAdd2;

  @SerializedName("City")
  private String mCity;

  @SerializedName("CompanyFullName")
  private String mCompanyFullName;

  @SerializedName("CompanyShortName")
  private String mCompanyShortName;

  @SerializedName("Country")
  private String mCountry;

  @SerializedName("CreatedOn")
  private String mCreatedOn;

  /**
   * Numeric IDs stay 0 when the JSON omits the key, because Gson leaves primitive fields at their
   * defaults.
   */
  @SerializedName("CustomerID")
  private long mCustomerID;

  @SerializedName("CustomerLocationID")
  private long mCustomerLocationID;

  @SerializedName("CustomerName")
  private String mCustomerName;

  @SerializedName("Description")
  private String mDescription;

  @SerializedName("Email")
  private String mEmail;

  @SerializedName("Fax")
  private String mFax;

  @SerializedName("LastUpdatedOn")
  private String mLastUpdatedOn;

  @SerializedName("LocationType")
  private String mLocationType;

  /**
   * Parsed from a JSON array of numbers. getLogo hands out this same array, so edits made by a
   * caller change this object.
   */
  @SerializedName("Logo")
  private int[] mLogo;

  @SerializedName("MediaDirectory")
  private String mMediaDirectory;

  @SerializedName("MediaServer")
  private String mMediaServer;

  @SerializedName("OrganisationID")
  private long mOrganisationID;

  @SerializedName("Phone")
  private String mPhone;

  @SerializedName("Position")
  private String mPosition;

  @SerializedName("Prefix")
  private String mPrefix;

  @SerializedName("State")
  private String mState;

  @SerializedName("Subscription")
  private String mSubscription;

  /**
   * Being transient keeps the bitmap out of both Java serialization and Gson mapping. A parsed or
   * deserialized customer therefore has a null thumbnail until setThumbnail is called.
   */
  @SerializedName("Thumbnail")
  private transient Bitmap mThumbnail;

  @SerializedName("TimeZoneId")
  private long mTimeZoneId;

  /**
   * The key must match the JSON's spelling exactly, because Gson compares serialized names
   * case-sensitively.
   */
  @SerializedName("URl")
  private String mURl;

  @SerializedName("ZipCode")
  private String mZipCode;

  public long getCustomerLocationID() {
    return mCustomerLocationID;
  }

  public Bitmap getThumbnail() {
    return mThumbnail;
  }

  public void setThumbnail(Bitmap bitmap) {
    this.mThumbnail = bitmap;
  }

  public String getActive() {
    return mActive;
  }

  public String getAdd1() {
    return mAdd1;
  }

  public String getAdd2() {
    return mAdd2;
  }

  public String getCity() {
    return mCity;
  }

  public String getCompanyFullName() {
    return mCompanyFullName;
  }

  public String getCompanyShortName() {
    return mCompanyShortName;
  }

  public String getCountry() {
    return mCountry;
  }

  public String getCreatedOn() {
    return mCreatedOn;
  }

  public long getCustomerID() {
    return mCustomerID;
  }

  public String getCustomerName() {
    return mCustomerName;
  }

  public String getDescription() {
    return mDescription;
  }

  public String getEmail() {
    return mEmail;
  }

  public String getFax() {
    return mFax;
  }

  public String getLastUpdatedOn() {
    return mLastUpdatedOn;
  }

  public String getLocationType() {
    return mLocationType;
  }

  public int[] getLogo() {
    return mLogo;
  }

  public String getMediaDirectory() {
    return mMediaDirectory;
  }

  public String getMediaServer() {
    return mMediaServer;
  }

  public long getOrganisationID() {
    return mOrganisationID;
  }

  public String getPhone() {
    return mPhone;
  }

  public String getPosition() {
    return mPosition;
  }

  public String getPrefix() {
    return mPrefix;
  }

  public String getState() {
    return mState;
  }

  public String getSubscription() {
    return mSubscription;
  }

  public long getTimeZoneId() {
    return mTimeZoneId;
  }

  public String getURl() {
    return mURl;
  }

  public String getZipCode() {
    return mZipCode;
  }

  /**
   * Returns customer identifier.
   *
   * @return the identifier of the object.
   */
  @Override public long getId() {
    // Uses the customer ID, not mCustomerLocationID. Two locations of one customer, such as
    // location IDs 7 and 8 under customer 3, both report id 3.
    return mCustomerID;
  }

  /**
   * Returns customer name.
   *
   * @return the name of the object.
   */
  @Override public String getName() {
    return mCustomerName;
  }
}
