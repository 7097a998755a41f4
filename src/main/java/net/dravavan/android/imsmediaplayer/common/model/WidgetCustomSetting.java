/*
 * Collects widget settings that Gson serializes under the given JSON keys: an image URL, player
 * name and address, customer, token, time offset, time zone and location. Only the location ID can
 * be read back through a getter; the other fields have only setters and are reached through Gson
 * or Java serialization.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WidgetCustomSetting implements Serializable {

	private static final long serialVersionUID = -6685374481054953352L;

	@SerializedName("ImageUrl")
	private String mImageUrl;

	@SerializedName("playerName")
	private String mPlayerName;

	@SerializedName("playerIP")
	private String mPlayerIP;

	@SerializedName("customerID")
	private int mCustomerID;

	/**
	 * The token and the date-time offset are held as double, so they serialize as JSON numbers,
	 * not strings.
	 */
	@SerializedName("authToken")
	private double mAuthToken;

	@SerializedName("datetimeOffset")
	private double mDatetimeOffset;

	@SerializedName("timezoneID")
	private String mTimezoneID;

	@SerializedName("locationID")
	private int mLocationID;

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}

	public void setPlayerName(String playerName) {
		this.mPlayerName = playerName;
	}

	public void setPlayerIP(String playerIP) {
		this.mPlayerIP = playerIP;
	}

	public void setCustomerID(int customerID) {
		this.mCustomerID = customerID;
	}

	public void setAuthToken(double authToken) {
		this.mAuthToken = authToken;
	}

	public void setDatetimeOffset(double datetimeOffset) {
		this.mDatetimeOffset = datetimeOffset;
	}

	public void setTimezoneID(String timezoneID) {
		this.mTimezoneID = timezoneID;
	}

	public int getLocationID() {
		return mLocationID;
	}

	public void setLocationID(int mLocationID) {
		this.mLocationID = mLocationID;
	}

}
