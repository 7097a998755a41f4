/*
 * Holds one widget's layout and display settings as a tree of plain objects, and Gson maps each
 * field to the JSON key named in its @SerializedName annotation. The root holds content type and
 * content text plus Control, Position, OffSet, Item and Options branches, and Item nests Settings
 * (with its Size) and ColorSettings. Values go in through setters, and in this file only Options
 * exposes getters to read them back. No method validates or derives anything: each setter stores
 * its argument as given, null included. Every class in the tree implements Serializable, so a
 * whole WidgetSetting can pass through Java object serialization.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Root of the tree. A field left unset stays null, zero or false, and Gson also leaves that
 * default in place when the JSON lacks the field's key.
 */
public class WidgetSetting implements Serializable {
	/**
	 * Size and placement mode of the control. Width and height are doubles, so Gson expects JSON
	 * numbers for them, and resizable stays false unless set.
	 */
	public static class Control implements Serializable {
		/**
		 * Fixed stream version for Java serialization. Changing it makes Control objects
		 * serialized earlier fail to read back with InvalidClassException, and the same holds for
		 * every serialVersionUID in this file.
		 */
		private static final long serialVersionUID = -1552664073627892344L;
		/**
		 * The JSON key is the annotation value, not the field name, so a field can be renamed
		 * freely, but these strings must match the JSON exactly, case included.
		 */
		@SerializedName("containerID")
		private String mContainerID;
		@SerializedName("control_type")
		private String mControl_type;
		@SerializedName("height")
		private double mHeight;
		@SerializedName("resizable")
		private boolean mResizable;
		@SerializedName("width")
		private double mWidth;

		public void setContainerID(String containerID) {
			mContainerID = containerID;
		}

		public void setControl_type(String control_type) {
			mControl_type = control_type;
		}

		public void setWidth(double width) {
			mWidth = width;
		}

		public void setHeight(double height) {
			mHeight = height;
		}

		public void setResizable(boolean resizable) {
			mResizable = resizable;
		}

	}

	public static class Item implements Serializable {

		/**
		 * One flat set of fields holds date and time parts with their label texts and counts, feed
		 * and link options, a logo, player identity and a nested Size.
		 */
		public static class Settings implements Serializable {
			/**
			 * Width and height are held as text here, unlike the doubles in Control and Options,
			 * so the two kinds of size values are not interchangeable.
			 */
			public static class Size implements Serializable {
				private static final long serialVersionUID = 3913119080550904000L;
				@SerializedName("height")
				private String mHeight;
				@SerializedName("width")
				private String mWidth;

				public void setHeight(String height) {
					mHeight = height;
				}

				public void setWidth(String width) {
					mWidth = width;
				}

			}

			private static final long serialVersionUID = 6589134867574851177L;
			/**
			 * Stored as a double, so Gson reads a JSON number under the authToken key into it.
			 */
			@SerializedName("authToken")
			private double mAuthToken;
			@SerializedName("customerID")
			private int mCustomerID;
			@SerializedName("date")
			private String mDate;
			@SerializedName("dayText")
			private String mDayText;
			@SerializedName("days")
			private int mDays;
			@SerializedName("hourText")
			private String mHourText;
			@SerializedName("hours")
			private int mHours;
			/**
			 * Each is* flag is independent of its matching count and label text, and nothing here
			 * keeps, for example, isHours and hours in step.
			 */
			@SerializedName("isDay")
			private boolean mIsDay;
			@SerializedName("isHours")
			private boolean mIsHours;
			@SerializedName("isInternal")
			private boolean mIsInternal;
			@SerializedName("isMinutes")
			private boolean mIsMinutes;
			@SerializedName("isMonth")
			private boolean mIsMonth;
			@SerializedName("isNoDisplay")
			private boolean mIsNoDisplay;
			@SerializedName("isSeconds")
			private boolean mIsSeconds;
			@SerializedName("isShowDate")
			private boolean mIsShowDate;
			@SerializedName("isShowTime")
			private boolean mIsShowTime;
			@SerializedName("isTrailingText")
			private boolean mIsTrailingText;
			@SerializedName("isYear")
			private boolean mIsYear;
			@SerializedName("items")
			private int mItems;
			/**
			 * This key starts with a capital letter, unlike its neighbours. Gson matches keys
			 * case-sensitively, so it must stay as written.
			 */
			@SerializedName("LogoUrl")
			private String mLogoUrl;
			@SerializedName("minuteText")
			private String mMinuteText;
			@SerializedName("minutes")
			private int mMinutes;
			@SerializedName("monthText")
			private String mMonthText;
			@SerializedName("playerIP")
			private String mPlayerIP;
			@SerializedName("playerName")
			private String mPlayerName;
			@SerializedName("secondText")
			private String mSecondText;
			@SerializedName("seconds")
			private int mSeconds;
			@SerializedName("showOlderDate")
			private boolean mShowOlderDate;
			@SerializedName("showPictures")
			private boolean mShowPictures;
			/**
			 * Nested object that stays null unless set or present under the size key. Its own
			 * serialVersionUID governs it separately from Settings.
			 */
			@SerializedName("size")
			private Size mSize;
			@SerializedName("title")
			private String mTitle;
			@SerializedName("trailText")
			private String mTrailText;
			@SerializedName("url")
			private String mUrl;
			@SerializedName("uuid")
			private String mUuid;
			@SerializedName("weeks")
			private int mWeeks;
			/**
			 * The field and its setter use the lower-case spelling myearText and setyearText,
			 * while the JSON key is yearText.
			 */
			@SerializedName("yearText")
			private String myearText;

			public void setTitle(String title) {
				mTitle = title;
			}

			public void setTrailText(String trailText) {
				mTrailText = trailText;
			}

			public void setDate(String date) {
				mDate = date;
			}

			public void setIsYear(boolean isYear) {
				mIsYear = isYear;
			}

			public void setyearText(String yearText) {
				myearText = yearText;
			}

			public void setIsMonth(boolean isMonth) {
				mIsMonth = isMonth;
			}

			public void setMonthText(String monthText) {
				mMonthText = monthText;
			}

			public void setIsDay(boolean isDay) {
				mIsDay = isDay;
			}

			public void setDayText(String dayText) {
				mDayText = dayText;
			}

			public void setIsHours(boolean isHours) {
				mIsHours = isHours;
			}

			public void setHourText(String hourText) {
				mHourText = hourText;
			}

			public void setIsMinutes(boolean isMinutes) {
				mIsMinutes = isMinutes;
			}

			public void setMinuteText(String minuteText) {
				mMinuteText = minuteText;
			}

			public void setIsSeconds(boolean isSeconds) {
				mIsSeconds = isSeconds;
			}

			public void setSecondText(String secondText) {
				mSecondText = secondText;
			}

			public void setWeeks(int weeks) {
				mWeeks = weeks;
			}

			public void setHours(int hours) {
				mHours = hours;
			}

			public void setMinutes(int minutes) {
				mMinutes = minutes;
			}

			public void setSeconds(int seconds) {
				mSeconds = seconds;
			}

			public void setIsTrailingText(boolean isTrailingText) {
				mIsTrailingText = isTrailingText;
			}

			public void setIsShowDate(boolean isShowDate) {
				mIsShowDate = isShowDate;
			}

			public void setIsShowTime(boolean isShowTime) {
				mIsShowTime = isShowTime;
			}

			public void setIsInternal(boolean isInternal) {
				mIsInternal = isInternal;
			}

			public void setUrl(String url) {
				mUrl = url;
			}

			public void setShowOlderDate(boolean showOlderDate) {
				mShowOlderDate = showOlderDate;
			}

			public void setDays(int days) {
				mDays = days;
			}

			public void setShowPictures(boolean showPictures) {
				mShowPictures = showPictures;
			}

			public void setItems(int items) {
				mItems = items;
			}

			public void setLogoUrl(String logoUrl) {
				mLogoUrl = logoUrl;
			}

			/**
			 * Stores the reference as passed, so later changes to that Size object show through
			 * these settings.
			 */
			public void setSize(Size size) {
				mSize = size;
			}

			public void setPlayerName(String playerName) {
				mPlayerName = playerName;
			}

			public void setPlayerIP(String playerIP) {
				mPlayerIP = playerIP;
			}

			public void setCustomerID(int customerID) {
				mCustomerID = customerID;
			}

			public void setAuthToken(double authToken) {
				mAuthToken = authToken;
			}

			public void setIsNoDisplay(boolean isNoDisplay) {
				mIsNoDisplay = isNoDisplay;
			}

			public void setUuid(String uuid) {
				mUuid = uuid;
			}

		}

		/**
		 * Colours are kept as strings exactly as given, and opacities as doubles, with no parsing
		 * or range check. Separate head and body colours sit beside the general ones, each pair
		 * with its own show-background flag.
		 */
		public static class ColorSettings implements Serializable {

			private static final long serialVersionUID = 6991524646952376889L;
			/**
			 * Keys mix a capitalised form (BackgroundColor, HeadFontColor) with lower camel case
			 * (backgroundOpacity, showBackground). Each must match its JSON key exactly.
			 */
			@SerializedName("BackgroundColor")
			private String mBackgroundColor;
			@SerializedName("backgroundOpacity")
			private double mBackgroundOpacity;
			@SerializedName("BodyBackgroundColor")
			private String mBodyBackgroundColor;
			@SerializedName("BodyFontColor")
			private String mBodyFontColor;
			@SerializedName("BodyShowBackground")
			private boolean mBodyShowBackground;
			@SerializedName("FontColor")
			private String mFontColor;
			@SerializedName("fontOpacity")
			private double mFontOpacity;
			@SerializedName("HeadBackgroundColor")
			private String mHeadBackgroundColor;
			@SerializedName("HeadFontColor")
			private String mHeadFontColor;
			@SerializedName("HeadShowBackground")
			private boolean mHeadShowBackground;
			@SerializedName("IsHeadColor")
			private boolean mIsHeadColor;
			@SerializedName("showBackground")
			private boolean mShowBackground;

			public void setFontColor(String fontColor) {
				mFontColor = fontColor;
			}

			public void setFontOpacity(double fontOpacity) {
				mFontOpacity = fontOpacity;
			}

			public void setShowBackground(boolean showBackground) {
				mShowBackground = showBackground;
			}

			public void setBackgroundColor(String backgroundColor) {
				mBackgroundColor = backgroundColor;
			}

			public void setBackgroundOpacity(double backgroundOpacity) {
				mBackgroundOpacity = backgroundOpacity;
			}

			public void setBodyBackgroundColor(String bodyBackgroundColor) {
				mBodyBackgroundColor = bodyBackgroundColor;
			}

			public void setBodyFontColor(String bodyFontColor) {
				mBodyFontColor = bodyFontColor;
			}

			public void setBodyShowBackground(boolean bodyShowBackground) {
				mBodyShowBackground = bodyShowBackground;
			}

			public void setHeadBackgroundColor(String headBackgroundColor) {
				mHeadBackgroundColor = headBackgroundColor;
			}

			public void setHeadFontColor(String headFontColor) {
				mHeadFontColor = headFontColor;
			}

			public void setHeadShowBackground(boolean headShowBackground) {
				mHeadShowBackground = headShowBackground;
			}

			public void setIsHeadColor(boolean isHeadColor) {
				mIsHeadColor = isHeadColor;
			}

		}

		private static final long serialVersionUID = -7781322319552253205L;
		@SerializedName("colorSettings")
		private ColorSettings mColorSettings;
		/**
		 * Five separate alignment flags. The class enforces no exclusivity among them, so isLeft
		 * and isRight can both be true if set that way.
		 */
		@SerializedName("isBottom")
		private boolean mIsBottom;
		@SerializedName("isCenter")
		private boolean mIsCenter;
		@SerializedName("isLeft")
		private boolean mIsLeft;
		@SerializedName("isRight")
		private boolean mIsRight;
		@SerializedName("isTop")
		private boolean mIsTop;
		@SerializedName("settings")
		private Settings mSettings;
		/**
		 * Integer code stored as given. No mapping to a named type happens in this class.
		 */
		@SerializedName("wtDateTimeType")
		private int mWtDateTimeType;

		/**
		 * Keeps the passed reference rather than a copy, so the caller and this Item share one
		 * ColorSettings object.
		 */
		public void setColorSettings(ColorSettings colorSettings) {
			mColorSettings = colorSettings;
		}

		public void setSettings(Settings settings) {
			mSettings = settings;
		}

		public void setWtDateTimeType(int wtDateTimeType) {
			mWtDateTimeType = wtDateTimeType;
		}

		public void setIsLeft(boolean isLeft) {
			mIsLeft = isLeft;
		}

		public void setIsTop(boolean isTop) {
			mIsTop = isTop;
		}

		public void setIsRight(boolean isRight) {
			mIsRight = isRight;
		}

		public void setIsBottom(boolean isBottom) {
			mIsBottom = isBottom;
		}

		public void setIsCenter(boolean isCenter) {
			mIsCenter = isCenter;
		}

	}

	/**
	 * Same shape as Position, but it is read from the offSet key, so each JSON object maps to its
	 * own type.
	 */
	public static class OffSet implements Serializable {
		private static final long serialVersionUID = -4369675327137587423L;
		@SerializedName("left")
		private double mLeft;
		@SerializedName("locatePosition")
		private String mLocatePosition;
		@SerializedName("top")
		private double mTop;

		public void setLocatePosition(String locatePosition) {
			mLocatePosition = locatePosition;
		}

		public void setLeft(double left) {
			mLeft = left;
		}

		public void setTop(double top) {
			mTop = top;
		}

	}

	/**
	 * The only branch with getters, so callers can read back the container, template, geometry,
	 * render mode and uuid after Gson or the setters fill it.
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = -6306198652528104301L;
		@SerializedName("containerID")
		private String mContainerID;
		@SerializedName("height")
		private double mHeight;
		/**
		 * Held as text rather than a boolean, so callers read and compare it as a string.
		 */
		@SerializedName("isRenderByURL")
		private String mIsRenderByURL;
		@SerializedName("left")
		private double mLeft;
		@SerializedName("templatetotake")
		private String mTemplatetotake;
		@SerializedName("top")
		private double mTop;
		@SerializedName("uuid")
		private String mUuid;
		@SerializedName("width")
		private double mWidth;

		public void setContainerID(String containerID) {
			mContainerID = containerID;
		}

		public void setTemplatetotake(String templatetotake) {
			mTemplatetotake = templatetotake;
		}

		public void setLeft(double left) {
			mLeft = left;
		}

		public void setTop(double top) {
			mTop = top;
		}

		public void setWidth(double width) {
			mWidth = width;
		}

		public void setHeight(double height) {
			mHeight = height;
		}

		public void setIsRenderByURL(String isRenderByURL) {
			mIsRenderByURL = isRenderByURL;
		}

		public void setUuid(String uuid) {
			mUuid = uuid;
		}

		public String getContainerID() {
			return mContainerID;
		}

		public String getTemplatetotake() {
			return mTemplatetotake;
		}

		public double getLeft() {
			return mLeft;
		}

		public double getTop() {
			return mTop;
		}

		public double getWidth() {
			return mWidth;
		}

		public double getHeight() {
			return mHeight;
		}

		/**
		 * Returns the stored text unchanged, possibly null, not a boolean, even though the name
		 * starts with "is".
		 */
		public String isRenderByURL() {
			return mIsRenderByURL;
		}

		public String getUuid() {
			return mUuid;
		}
	}

	/**
	 * Left and top offsets as doubles, plus a locate-position string kept as given. Nothing here
	 * combines them with OffSet.
	 */
	public static class Position implements Serializable {
		private static final long serialVersionUID = 1446235888251846358L;
		@SerializedName("left")
		private double mLeft;
		@SerializedName("locatePosition")
		private String mLocatePosition;
		@SerializedName("top")
		private double mTop;

		public void setLocatePosition(String locatePosition) {
			mLocatePosition = locatePosition;
		}

		public void setTop(double top) {
			mTop = top;
		}

		public void setLeft(double left) {
			mLeft = left;
		}
	}

	private static final long serialVersionUID = -8267872528905719310L;

	@SerializedName("contentType")
	private String mContentType;

	/**
	 * Content text kept as given. This class does not interpret it according to contentType.
	 */
	@SerializedName("content")
	private String mContent;

	@SerializedName("control")
	private Control mControl;

	@SerializedName("position")
	private Position mPosition;

	@SerializedName("offSet")
	private OffSet mOffSet;

	@SerializedName("item")
	private Item mItem;

	@SerializedName("options")
	private Options mOptions;

	public void setContentType(String contentType) {
		mContentType = contentType;
	}

	public void setContent(String content) {
		mContent = content;
	}

	/**
	 * Stores the reference as passed, so later changes to that Control object show through this
	 * setting.
	 */
	public void setControl(Control control) {
		mControl = control;
	}

	public void setPosition(Position position) {
		mPosition = position;
	}

	public void setOffSet(OffSet offSet) {
		mOffSet = offSet;
	}

	public void setItem(Item item) {
		mItem = item;
	}

	public void setOptions(Options options) {
		mOptions = options;
	}

}
