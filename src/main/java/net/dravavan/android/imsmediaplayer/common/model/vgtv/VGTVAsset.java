package net.dravavan.android.imsmediaplayer.common.model.vgtv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ==================================================================
 * VGTV Asset model. 
 * models used for GSON parsing
 */

public class VGTVAsset implements Serializable {
	
	private static final long serialVersionUID = 8733340704068736760L;

	@SerializedName("id")
	private int id;
	
	@SerializedName("title")
	private String title;
	
	@SerializedName("assetType")
	private String assetType;
	
	@SerializedName("streamType")
	private String streamType;
	
	@SerializedName("status")
	private String status;
	
	/**
	 * Boxed, so a missing duration reads as null rather than 0. The primitive id defaults to 0
	 * instead.
	 */
	@SerializedName("duration")
	private Double duration;
	
	/**
	 * The JSON key is "streamUrls". Its case differs from the field name, so the annotation is
	 * needed.
	 */
	@SerializedName("streamUrls")
	private StreamURLs streamURLs;
	
	@SerializedName("additional")
	private Additional additional;


	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}


	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * @return the assetType
	 */
	public String getAssetType() {
		return assetType;
	}


	/**
	 * @return the streamType
	 */
	public String getStreamType() {
		return streamType;
	}
	

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}


	/**
	 * @return the duration
	 */
	public Double getDuration() {
		return duration;
	}


	/**
	 * @return the streamURLs
	 */
	public StreamURLs getStreamURLs() {
		return streamURLs;
	}


	/**
	 * @return the additional
	 */
	public Additional getAdditional() {
		return additional;
	}

	public class Additional implements Serializable {
		
		/**
		 * Unannotated fields here match JSON keys by name, such as "metadata" and "aspectRatio".
		 */
		private Metadata metadata;
		
		public class Metadata implements Serializable {

			private String aspectRatio;

			/**
			 * @return the aspectRatio
			 */
			public String getAspectRatio() {
				return aspectRatio;
			}
			
		}

		/**
		 * @return the metadata
		 */
		public Metadata getMetadata() {
			return metadata;
		}
		
	}

	public class StreamURLs implements Serializable {
		
		/**
		 * Read from the keys "mp4" and "hls". Each is null when the asset lacks that format.
		 */
		@SerializedName("mp4")
		private String mp4DownloadURL;
		
		@SerializedName("hls")
		private String hlsStreamURL;

		/**
		 * @return the hlsStreamURL
		 */
		public String getHlsStreamURL() {
			return hlsStreamURL;
		}

		/**
		 * @return the mp4DownloadURL
		 */
		public String getMp4DownloadURL() {
			return mp4DownloadURL;
		}
		
	}	
	
}
