/*
 * Serializable holder for a file name and its URL, filled by Gson from "File" and "FileUrl". There
 * are no setters, so values come only from deserialization.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SymbolWeatherDataInfo implements Serializable  {

	private static final long serialVersionUID = -6343163734671419733L;
	@SerializedName("File")
	private String mFile;
	@SerializedName("FileUrl")
	private String mFileUrl;
	
	public String getFile() {
		return mFile;
	}
	public String getFileUrl() {
		return mFileUrl;
	}
	
}
