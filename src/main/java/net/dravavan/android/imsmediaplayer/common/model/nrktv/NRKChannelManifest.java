/*
 * Gson model of a channel manifest document. The outer class maps the top-level keys through
 * @SerializedName, and the nested Playable, Assets and NonPlayable classes have no annotations, so
 * their JSON keys must match the Java field names exactly. Callers reach the stream details
 * through getPlayable, which leads to a list of Assets, each holding a URL, format, MIME type and
 * encryption flag. When the manifest cannot be played, the details come through getNonPlayable
 * instead. Any key missing from the JSON leaves its field null, or false for the boolean.
 */
package net.dravavan.android.imsmediaplayer.common.model.nrktv;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NRKChannelManifest implements Serializable {

    private static final long serialVersionUID = -7190241996279307014L;
    
	/**
	 * Holds the playable branch of the manifest; it stays null when the JSON has no playable
	 * object.
	 */
	@SerializedName("playable")
	private Playable mPlayable;
	@SerializedName("id")
	private String mID;
	@SerializedName("streamingMode") 
	private String mStreamingMode;
	@SerializedName("displayAspectRatio") 
	private String mDisplayAspectRatio;
	/**
	 * Kept as the raw text sent under playability and not turned into an enum, so any value the
	 * service sends is accepted.
	 */
	@SerializedName("playability")
	private String mPlayablility;
	/**
	 * Holds the reason and user-facing text for a manifest that cannot be played; it stays null
	 * when the key is absent.
	 */
	@SerializedName("nonPlayable")
	private NonPlayable mNonPlayable;
	
	public NonPlayable getNonPlayable() {
	    return mNonPlayable;
	}
	
	public Playable getPlayable() {
        return mPlayable;
    }
        
    /**
     * Describes why playback is refused. All six values are plain strings taken as they arrive,
     * and there are no setters, so they are filled only by deserialization.
     */
    public class NonPlayable implements Serializable {
        private String reason;
        private String messageType;
        private String endUserMessage;
        private String helpUrl;
        private String availableAbroadUrl;
        private String userAction;
        
        public String getReason() {
            return reason;
        }
        public String getMessageType() {
            return messageType;
        }
        public String getEndUserMessage() {
            return endUserMessage;
        }
        public String getHelpUrl() {
            return helpUrl;
        }
        public String getAvailableAbroadUrl() {
            return availableAbroadUrl;
        }
        public String getUserAction() {
            return userAction;
        }
        
    }
    
	/**
	 * Stream details of a playable manifest. Unlike NonPlayable, it has setters, so a caller can
	 * build or change one by hand.
	 */
	public class Playable implements Serializable {
	    
        /**
         * Times and duration are stored as received strings and are never parsed here, so their
         * format depends on what the service sends.
         */
        private String endSequenceStartTime;
        private String duration;
        /**
         * Each element names one stream variant. The getter returns this same list object, not a
         * copy, so changes made by a caller show up in the manifest.
         */
        private List<Assets> assets;
        private List<String> subtitles;
        
        public void setEndSequenceStartTime(String value) {
            endSequenceStartTime = value;
        }
        
        public String getEndSequenceStartTime() {
            return endSequenceStartTime;
        }
        
        public void setDuration(String value) {
            duration = value;
        }
        
        public String getDuration() {
            return duration;
        }
        
        public void setAssets(List<Assets> assets) {
            this.assets = assets;
        }
        
        public List<Assets> getAssets() {
            return assets;
        }
        
        public void setSubtitles(List<String> subtitles) {
            this.subtitles = subtitles;
        }
        
        public List<String> getSubtitles() {
            return subtitles;
        }
    }
    
    /**
     * One playable stream variant of the manifest.
     */
    public class Assets implements Serializable {
        private String url;
        private String format;
        private String mimeType;
        /**
         * A primitive boolean, so an asset whose JSON has no encrypted key reads as not encrypted.
         */
        private boolean encrypted;
        
        public void setUrl(String url) {
            this.url = url;
        }
        
        public String getUrl() {
            return url;
        }
        
        public void setFormat(String format) {
            this.format = format;
        }
        
        public String getFormat() {
            return format;
        }
        
        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
        
        public String getMimeType() {
            return mimeType;
        }
        
        public void setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
        }
        
        public boolean getEncrypted() {
            return encrypted;
        }
    }
	
}
