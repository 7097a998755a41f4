/*
 * Serializable holder for one integer Gson reads from "tempValue". It stays 0 when that key is
 * absent.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TemperatureWeatherDataInfo implements Serializable  {

	private static final long serialVersionUID = 7679563375368837084L;
	@SerializedName("tempValue")
	private int mTempValue;

	public int getTempValue() {
		return mTempValue;
	}
}
