/*
 * VGTVMediaPlanResult wraps the MediaInfo list read from the DB_VGTVMediaPlanGetResult key and
 * derives its total file size, total duration, distinct play block count and entry count. Two
 * isEqual overloads, one for bare lists and one for whole results, reject null arguments and
 * differing sizes, then hand the lists to isBothMPEqual for an ordered, field-by-field comparison.
 * The instance methods read mMediaInfos directly and need it to be non-null.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.dravavan.android.imsmediaplayer.common.utils.L;

public class VGTVMediaPlanResult implements Serializable {

	@SerializedName("DB_VGTVMediaPlanGetResult")
	private ArrayList<MediaInfo> mMediaInfos;

	public VGTVMediaPlanResult(ArrayList<MediaInfo> mediaInfos) {
		mMediaInfos = mediaInfos;
	}

	public ArrayList<MediaInfo> getMediaInfos() {
		return mMediaInfos;
	}

	public void setMediaInfos(ArrayList<MediaInfo> mediaInfos) {
		this.mMediaInfos = mediaInfos;
	}

	/**
	 * Sums getFileSize over non-null entries; an empty list yields 0.
	 */
	public long getFilesSize() {
		long sum = 0;

		for (final MediaInfo mediaInfo : mMediaInfos) {
			if (mediaInfo != null) {
				sum += mediaInfo.getFileSize();
			}
		}

		return sum;
	}

	/**
	 * Distinct play block IDs among non-null entries: play block IDs 4, 4 and 9 give 2, while
	 * getFilesCount gives 3.
	 */
	public int getPlayBlocksCount() {
		final Set<Long> pbIDs = new HashSet<Long>();

		for (final MediaInfo mediaInfo : mMediaInfos) {
			if (mediaInfo != null) {
				pbIDs.add(mediaInfo.getPlayBlockId());
			}
		}

		return pbIDs.size();
	}

	/**
	 * Includes null slots, unlike the sums and the distinct count.
	 */
	public int getFilesCount() {
		return mMediaInfos.size();
	}

	public long getDuration() {
		long sum = 0;

		for (final MediaInfo mediaInfo : mMediaInfos) {
			if (mediaInfo != null) {
				sum += mediaInfo.getDuration();
			}
		}

		return sum;
	}

	/**
	 * Compares two bare MediaInfo lists; a null list or lists of different length are unequal
	 * before any entry is looked at.
	 */
	public static boolean isEqual(final ArrayList<MediaInfo> r1, final ArrayList<MediaInfo> r2) {

		if (r1 == null || r2 == null) {
			L.v("isEqual r1 or r2 null: ");
			return false;
		}

		if (r1.size() != r2.size()) {
			L.v("isEqual: getFilesCount");
			return false;
		}

		return isBothMPEqual(r1, r2);
	}

	/**
	 * Same checks for two results; both must hold non-null lists, since getFilesCount calls size
	 * on them.
	 */
	public static boolean isEqual(final VGTVMediaPlanResult r1, final VGTVMediaPlanResult r2) {

		if (r1 == null || r2 == null) {
			L.v("isEqual r1 or r2 null: ");
			return false;
		}

		if (r1.getFilesCount() != r2.getFilesCount()) {
			L.v("isEqual: getFilesCount");
			return false;
		}

		return isBothMPEqual(r1.getMediaInfos(), r2.getMediaInfos());
	}

	/**
	 * Compares entries at the same index and returns false at the first null entry or differing
	 * field, so order matters. It expects mediaInfo2 to be at least as long as mediaInfo1, which
	 * both callers ensure by checking sizes first.
	 */
	private static boolean isBothMPEqual(ArrayList<MediaInfo> mediaInfo1, ArrayList<MediaInfo> mediaInfo2) {
		for (int i = 0; i < mediaInfo1.size(); i++) {
			final MediaInfo mi1 = mediaInfo1.get(i);
			final MediaInfo mi2 = mediaInfo2.get(i);

			if (mi1 == null || mi2 == null) {
				L.v("isEqual: mi1 or mi2 null");
				return false;
			}

			if (mi1.getMediaID() != mi2.getMediaID()) {
				L.v("isEqual: getMediaID");
				return false;
			}

			if (mi1.getPlayBlockId() != mi2.getPlayBlockId()) {
				L.v("isEqual: getPlayBlockId");
				return false;
			}

			if (mi1.getPlayBlockSequence() != mi2.getPlayBlockSequence()) {
				L.v("isEqual: getPlayBlockSequence");
				return false;
			}

			if (mi1.getMediaBlockId() != mi2.getMediaBlockId()) {
				L.v("isEqual: getMediaBlockId");
				return false;
			}

			// Titles compare case-insensitively and only when mi1's title is set; a set first
			// title against a null second one fails, because equalsIgnoreCase returns false for
			// null.
			if (mi1.getMediaTitle() != null && !mi1.getMediaTitle().equalsIgnoreCase(mi2.getMediaTitle())) {
				L.v("isEqual: getMediaTitle");
				return false;
			}

			if (mi1.getPlayBlockTitle() != null && !mi1.getPlayBlockTitle().equalsIgnoreCase(mi2.getPlayBlockTitle())) {
				L.v("isEqual: getPlayBlockTitle");
				return false;
			}

			if (mi1.getNoMediaFiles() != mi2.getNoMediaFiles()) {
				L.v("isEqual: getNoMediaFiles");
				return false;
			}

			if (mi1.getMediaTypeID() != mi2.getMediaTypeID()) {
				L.v("isEqual: getMediaTypeID");
				return false;
			}

			if (mi1.isMonday() != mi2.isMonday()) {
				L.v("isEqual: isMonday");
				return false;
			}

			if (mi1.isTuesday() != mi2.isTuesday()) {
				L.v("isEqual: isTuesday");
				return false;
			}

			if (mi1.isWednesday() != mi2.isWednesday()) {
				L.v("isEqual: isWednesday");
				return false;
			}

			if (mi1.isThursday() != mi2.isThursday()) {
				L.v("isEqual: isThursday");
				return false;
			}

			if (mi1.isFriday() != mi2.isFriday()) {
				L.v("isEqual: isFriday");
				return false;
			}

			if (mi1.isSaturday() != mi2.isSaturday()) {
				L.v("isEqual: isSaturday");
				return false;
			}

			if (mi1.isSunday() != mi2.isSunday()) {
				L.v("isEqual: isSunday");
				return false;
			}

			if (mi1.getMFFromTime() != mi2.getMFFromTime()) {
				L.v("isEqual: getMFFromTime");
				return false;
			}

			if (mi1.getMFToTime() != mi2.getMFToTime()) {
				L.v("isEqual: getMFToTime");
				return false;
			}

			if (mi1.isExistsOnServer() != mi2.isExistsOnServer()) {
				L.v("isEqual: isExistsOnServer");
				return false;
			}

			if (mi1.isRainControl() != mi2.isRainControl()) {
				L.v("isEqual: isRainControl");
				return false;
			}

			if (mi1.isOnRain() != mi2.isOnRain()) {
				L.v("isEqual: isOnRain");
				return false;
			}

			if (mi1.isTemperatureControl() != mi2.isTemperatureControl()) {
				L.v("isEqual: isTemperatureControl");
				return false;
			}

			if (mi1.isTemperatureGTEqual() != mi2.isTemperatureGTEqual()) {
				L.v("isEqual: isTemperatureGTEqual");
				return false;
			}

			if (mi1.getStretchMode() != mi2.getStretchMode()) {
				L.v("isEqual: getStretchMode");
				return false;
			}

			if (mi1.isPlayblockAlert() != mi2.isPlayblockAlert()) {
				L.v("isEqual: isPlayblockAlert");
				return false;
			}

			if (mi1.isPlayblockExclusive() != mi2.isPlayblockExclusive()) {
				L.v("isEqual: isPlayblockExclusive");
				return false;
			}

			if (mi1.isUseAudio() != mi2.isUseAudio()) {
				L.v("isEqual: isUseAudio");
				return false;
			}

			// Null-safe and case-sensitive, unlike the title checks: two null names match, null
			// against a name differs, and names differing only in case differ.
			if (mi1.getISMFileName() == null ? mi2.getISMFileName() != null : !mi1.getISMFileName().equals(mi2.getISMFileName())) {
				L.v("isEqual: ISMFileName");
				return false;
			}
		}
		return true;
	}

}
