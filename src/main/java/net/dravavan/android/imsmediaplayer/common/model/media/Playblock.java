/*
 * Playblock holds one play block as read by Gson from JSON, each field bound to the key in its
 * SerializedName annotation, with a nested PlayBlockScheduleDTO carrying its weekday and weather
 * schedule. Two static helpers work on lists of these objects: one returns a copy ordered by
 * sequence number through the private comparator, the other finds an entry by its play block ID.
 * Neither class has setters; Gson sets the fields and callers read them through getters. Both
 * classes implement Serializable with fixed version IDs so they can also pass through Java
 * serialization.
 */
package net.dravavan.android.imsmediaplayer.common.model.media;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class Playblock implements java.io.Serializable {
	/**
	 * Kept fixed so serialized Playblock instances stay readable while the field layout stays
	 * compatible; changing it makes previously serialized data fail to load.
	 */
	private static final long serialVersionUID = 2861184977001065249L;
	
	/**
	 * The caller's list keeps its own order because sorting happens on the copy. The list and
	 * every entry must be non-null, because the copy constructor reads the list and the comparator
	 * calls getSeqNo on each entry.
	 */
	public static ArrayList<Playblock> sortPlayblockBySequence(List<Playblock> inputPlayblockArray) {
		ArrayList<Playblock> playBlockArray = new ArrayList<Playblock>(inputPlayblockArray);
		
		// Collections.sort is stable, so entries with equal seqNo keep their input order: blocks
		// A, B, C with seqNo 3, 1, 3 come out as B, A, C.
		Collections.sort(playBlockArray, new PlayblockSortedBySequence());
		
		return playBlockArray;
	}
	
	/**
	 * Linear search returning the entry whose playblockID equals pbID, or null when the list is
	 * null, empty or has no match. The int ID widens to long for the comparison, so a pbID outside
	 * the int range never matches.
	 */
	public static Playblock getPlayBlockByID(List<Playblock> pbArray,final long pbID)
	{
		Playblock playBlock = null;
		if(pbArray != null && pbArray.size() != 0)
		{
			// tryFind stops at the first match, so with duplicate IDs the earliest entry wins, and
			// the predicate skips null entries instead of failing on them.
			Optional<Playblock> optionalEntry = Iterables.tryFind(pbArray, new Predicate<Playblock>() {
			    @Override
				public boolean apply(@NullableDecl Playblock input) {
			        return (input != null && input.getPlayblockID() == pbID);
			    }
			});
			
			if(optionalEntry.isPresent())
			    playBlock = optionalEntry.get();
		}
		
		return playBlock;
	}
	
	/**
	 * A key missing from the JSON leaves the field at its Java default: 0, false or null.
	 */
	@SerializedName("PlayBlockID")
	private int playblockID;
	
	@SerializedName("MediaBlockID")
	private int mediaBlockID;
	
	@SerializedName("NoMediaFiles")
	private int noMediaFiles;
	
	@SerializedName("ChannelId")
	private int channelID;
	
	@SerializedName("SeqNo")
	private int seqNo;

	@SerializedName("DepartmentId")
	private int departmentID;
	
	@SerializedName("Title")
	private String title;
	
	@SerializedName("Description")
	private String description;
	
	@SerializedName("ShortName")
	private String shortName;

	@SerializedName("Type")
	private String type;
	
	@SerializedName("Availability")
	private String availability;
	
	/**
	 * Null when the PlayBlockScheduleDTO key is absent or null in the JSON.
	 */
	@SerializedName("PlayBlockScheduleDTO")
	private PlayBlockScheduleDTO playBlockScheduleDTO;

	@SerializedName("ExternalLinkId")
	private String externalLinkId;

	@SerializedName("ExternalLinkTypeId")
	private int externalLinkTypeId;

	@SerializedName("AllowLiveStream")
	private boolean allowLiveStream;

	@SerializedName("IsSubscribed")
	private boolean mIsSubscribed;

	@SerializedName("IsFree")
	private boolean mIsFree;


	public boolean isSubscribed() {
		return mIsSubscribed;
	}

	public boolean isFree() {
		return mIsFree;
	}
	
	public int getPlayblockID() {
		return playblockID;
	}

	public int getMediaBlockID() {
		return mediaBlockID;
	}

	public int getNoMediaFiles() {
		return noMediaFiles;
	}

	public int getChannelID() {
		return channelID;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public int getDepartmentID() {
		return departmentID;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getShortName() {
		return shortName;
	}

	public String getType() {
		return type;
	}

	public String getAvailability() {
		return availability;
	}

	public PlayBlockScheduleDTO getPlayBlockScheduleDTO() {
		return playBlockScheduleDTO;
	}

	public String getExternalLinkId() {
		return externalLinkId;
	}

	public int getExternalLinkTypeId() {
		return externalLinkTypeId;
	}

	public boolean isAllowLiveStream() {
		return allowLiveStream;
	}

	/**
	 * Orders play blocks ascending by seqNo by returning pb1 minus pb2: seqNo 2 against 5 gives
	 * -3, so the block with 2 sorts first; equal numbers give 0 and keep their order under the
	 * stable sort.
	 */
	private static class PlayblockSortedBySequence implements Comparator<Playblock>  {
		@Override
		public int compare(Playblock pb1, Playblock pb2) {
			if(pb1.getSeqNo() != pb2.getSeqNo())
				return pb1.getSeqNo() - pb2.getSeqNo();
			else return 0;
		}
	}

	/**
	 * Schedule attached to a play block: which weekdays are enabled, an open and a close time
	 * string per day, and flags plus a temperature value for rain, temperature and weather
	 * control. Like the outer class, Gson fills it and it exposes getters only.
	 */
	public static class PlayBlockScheduleDTO implements java.io.Serializable
	{
		private static final long serialVersionUID = 421135159913219597L;

		@SerializedName("ServiceHourID")
		private String mServiceHourID;

		@SerializedName("Is24_7")
		private boolean mIs24_7;

		/**
		 * Times stay as the raw JSON strings; this class does not parse or check their format.
		 */
		@SerializedName("SunOpenTime")
		private String mSunOpenTime;

		@SerializedName("SunCloseTime")
		private String mSunCloseTime;

		@SerializedName("Sunday")
		private boolean mSunday;

		@SerializedName("Monday")
		private boolean mMonday;

		@SerializedName("Tuesday")
		private boolean mTuesday;

		@SerializedName("Wednesday")
		private boolean mWednesday;

		@SerializedName("Thursday")
		private boolean mThursday;

		@SerializedName("Friday")
		private boolean mFriday;

		@SerializedName("Saturday")
		private boolean mSaturday;

		@SerializedName("MonOpenTime")
		private String mMonOpenTime;

		@SerializedName("MonCloseTime")
		private String mMonCloseTime;

		@SerializedName("TueOpenTime")
		private String mTueOpenTime;

		@SerializedName("TueCloseTime")
		private String mTueCloseTime;

		@SerializedName("WedOpenTime")
		private String mWedOpenTime;

		@SerializedName("WedCloseTime")
		private String mWedCloseTime;

		@SerializedName("ThuOpenTime")
		private String mThuOpenTime;

		@SerializedName("ThuCloseTime")
		private String mThuCloseTime;

		@SerializedName("FriOpenTime")
		private String mFriOpenTime;

		@SerializedName("FriCloseTime")
		private String mFriCloseTime;

		@SerializedName("SatOpenTime")
		private String mSatOpenTime;

		@SerializedName("SatCloseTime")
		private String mSatCloseTime;

		/**
		 * Rain, temperature and weather settings are separate flags and one int temperature value;
		 * no method here combines them.
		 */
		@SerializedName("IsTemperatureControl")
		private boolean mIsTemperatureControl;

		@SerializedName("IsAboveTemp")
		private boolean mIsAboveTemp;

		@SerializedName("TemperatureValue")
		private int mTemperatureValue;

		@SerializedName("IsRain")
		private boolean mIsRain;

		@SerializedName("IsRainControl")
		private boolean mIsRainControl;

		@SerializedName("IsWeatherControl")
		private boolean mIsWeatherControl;

		public String getFriCloseTime() {
			return mFriCloseTime;
		}

		public String getFriOpenTime() {
			return mFriOpenTime;
		}

		public String getMonCloseTime() {
			return mMonCloseTime;
		}

		public String getMonOpenTime() {
			return mMonOpenTime;
		}

		public String getSatCloseTime() {
			return mSatCloseTime;
		}

		public String getSatOpenTime() {
			return mSatOpenTime;
		}

		public String getServiceHourID() {
			return mServiceHourID;
		}

		public String getSunCloseTime() {
			return mSunCloseTime;
		}

		public String getSunOpenTime() {
			return mSunOpenTime;
		}

		public String getThuCloseTime() {
			return mThuCloseTime;
		}

		public String getThuOpenTime() {
			return mThuOpenTime;
		}

		public String getTueCloseTime() {
			return mTueCloseTime;
		}

		public String getTueOpenTime() {
			return mTueOpenTime;
		}

		public String getWedCloseTime() {
			return mWedCloseTime;
		}

		public String getWedOpenTime() {
			return mWedOpenTime;
		}

		public boolean is24_7() {
			return mIs24_7;
		}

		public boolean isFriday() {
			return mFriday;
		}

		public boolean isMonday() {
			return mMonday;
		}

		public boolean isTuesday() {
			return mTuesday;
		}

		public boolean isWednesday() {
			return mWednesday;
		}

		public boolean isThursday() {
			return mThursday;
		}

		public boolean isSaturday() {
			return mSaturday;
		}

		public boolean isSunday() {
			return mSunday;
		}

		public boolean isAboveTemp() {
			return mIsAboveTemp;
		}

		public boolean isRain() {
			return mIsRain;
		}

		public boolean isRainControl() {
			return mIsRainControl;
		}

		public boolean isTemperatureControl() {
			return mIsTemperatureControl;
		}

		public boolean isWeatherControl() {
			return mIsWeatherControl;
		}

		public int getTemperatureValue() {
			return mTemperatureValue;
		}
	}
}
