/*
 * Describes a customer location as Gson maps it from JSON with capitalized keys such as CustomerID
 * and LocationFullName, covering address parts, group membership, cell data and license type.
 * Fields are public and the getters only return them; there are no setters, so values come from
 * deserialization or direct field writes. UserLocationDetailBackFile stores instances with Java
 * serialization, which is why the class is Serializable.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLocation implements Serializable {

	/**
	 * Java serialization checks this value when reading a stored instance, so changing it makes
	 * earlier backup files fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 4420962240835882236L;

	/**
	 * The int fields are left at 0 when their key is missing from the JSON, so 0 cannot be told
	 * apart from an absent value.
	 */
	@SerializedName("CustomerID")
	public int mCustomerID;

	@SerializedName("LocationID")
	public int mLocationID;

	@SerializedName("LocationName")
	public String mLocationName;

	@SerializedName("Country")
	public String mCountry;

	@SerializedName("Zip")
	public String mZip;

	@SerializedName("City")
	public String mCity;

	@SerializedName("Street")
	public String mStreet;
	
	@SerializedName("AddressFrom")
	public String mAddressFrom;
	
	@SerializedName("AddressTo")
	public String mAddressTo;
	
	@SerializedName("State")
	public String mState;
	
	@SerializedName("StateCode")
	public String mStateCode;
	
	@SerializedName("LocationFullName")
	public String mLocationFullName;
	
	@SerializedName("SPWBackgroundID")
	public int mSPWBackgroundID;
	
	@SerializedName("GroupMemberId")
	public int mGroupMemberId;

	@SerializedName("GroupId")
	public int mGroupId;
	
	@SerializedName("CellCode")
	public String mCellCode;

	@SerializedName("Cell")
	public String mCell;

	@SerializedName("CustomerLicenseType")
	public String mCustomerLicenseType;

	public int getCustomerID() {
		return mCustomerID;
	}

	public int getLocationID() {
		return mLocationID;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getZip() {
		return mZip;
	}

	public String getCity() {
		return mCity;
	}

	public String getStreet() {
		return mStreet;
	}
	public String getAddressFrom(){
		return mAddressFrom ;
	}
	public String getAddressTo(){
		return mAddressTo;
	}
	public String getState(){
		return mState;
	}
	public String getStateCode(){
		return mStateCode ;
	}
	public String getLocationFullName(){
		return mLocationFullName;
	}
	public int getSPWBackgroundID(){
		return mSPWBackgroundID;
	}
	public int getGroupMemberId(){
		return mGroupMemberId;
	}
	public int getGroupId(){
		return mGroupId;
	}

	public String getCellCode() {
		return mCellCode;
	}

	public String getCell() {
		return mCell;
	}

	public String getCustomerLicenseType() {
		return mCustomerLicenseType;
	}

}
