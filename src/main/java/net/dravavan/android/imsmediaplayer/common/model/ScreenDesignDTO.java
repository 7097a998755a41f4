/*
 * Holds one placed screen widget as Gson fills it from the payload: position, size, colors,
 * countdown, RSS and image fields, plus an embedded JSON string. Gson deserialization comes first;
 * initCiCConfiguration(...) must then run before the cic*, nrk*, channelFor and flag getters mean
 * anything. Until then they return field defaults (0, false or null). That method parses
 * JsonString with org.json, reads values from its item.settings and options objects, and rescales
 * them from a reference resolution to the device. It also turns X and Y into pixel offsets inside
 * a container. The nested JSONString classes give a Gson shape for the same embedded JSON, but
 * initCiCConfiguration reads the keys by hand and does not use them.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenDesignDTO {

    /**
     * Keys looked up in JsonString by initCiCConfiguration. org.json lookups are case-sensitive,
     * so for example "WidgetMaxWidth" under settings and "width" under options must match the
     * payload exactly, or the value is silently left at its default.
     */
    private static final String ITEM = "item";
    private static final String SETTINGS = "settings";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String CHANNEL_ID = "channelID";
    private static final String NRK_CHANNELID = "nrkChannelID";
    private static final String WIDGET_MAX_WIDTH = "WidgetMaxWidth";
    private static final String WIDGET_MAX_HEIGHT = "WidgetMaxHeight";
    private static final String PLAYBLOCK_ID = "playBlockID";
    private static final String IS_CHANNEL_PORTRAIT = "IsChannelPortrait";
    private static final String SCALE_X = "scaleX";
    private static final String SCALE_Y = "scaleY";
    private static final String NRK_CHANNELLOGO ="nrkChannelLogo" ;
    private static final String CHANNEL_FOR ="ChannelFor" ;
    private static final String USE_MEDIA_FROM_PLAYBLOCK ="UseMediaFromPlayBlock" ;
    private static final String IS_OVERRIDE_MASTER_CHANNEL_TIMING = "IsOverrideMasterChannelTiming";
    private static final String OPTIONS ="options" ;

    /**
     * Public constants; no code in this class reads them.
     */
    public static final String WIDGET_CHANNEL_FOR_VGTV ="VGTV";
    public static final String WIDGET_TYPE_ID_NRK_CHANNEL = "nrktv";
    public static final String WIDGET_TYPE_ID_CIC = "channelmedia";
    public static final String WIDGET_TYPE_ID_GLOBAL_CHANNEL = "globalchannel";


    /**
     * One formatter shared by every instance; callers format a double to two decimals, then parse
     * it back to round it. Locale.US keeps the decimal separator a dot. Under a comma locale,
     * Double.parseDouble would throw NumberFormatException on the formatted text. Example: 12.3456
     * formats as "12.35" and parses back to 12.35.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    @SerializedName("UUID")
    private String UUID;

    @SerializedName("Filename")
    private String Filename;

    /**
     * initCiCConfiguration reads X and Y on a 0–10000 scale of the device width and height.
     * Example: X = 2500 on a 1920-wide device gives 480 pixels before centering.
     */
    @SerializedName("X")
    private double X;

    @SerializedName("Y")
    private double Y;

    @SerializedName("X2")
    private double X2;

    @SerializedName("Y2")
    private double Y2;

    @SerializedName("LocatePosition")
    private String LocatePosition;

    @SerializedName("Proportion")
    private double Proportion;

    @SerializedName("_countDate")
    private String _countDate;

    @SerializedName("CountTitle")
    private String CountTitle;

    @SerializedName("MonthText")
    private String MonthText;

    @SerializedName("DayText")
    private String DayText;

    @SerializedName("HoursText")
    private String HoursText;

    @SerializedName("MinutesText")
    private String MinutesText;

    @SerializedName("SecondsText")
    private String SecondsText;

    @SerializedName("CountTrailText")
    private String CountTrailText;

    @SerializedName("IsMonth")
    private boolean IsMonth;

    @SerializedName("IsDay")
    private boolean IsDay;

    @SerializedName("IsHours")
    private boolean IsHours;

    @SerializedName("IsMinutes")
    private boolean IsMinutes;

    @SerializedName("IsSeconds")
    private boolean IsSeconds;

    @SerializedName("IsTrailingText")
    private boolean IsTrailingText;

    @SerializedName("IsNoDisplay")
    private boolean IsNoDisplay;

    @SerializedName("DigitalType")
    private int DigitalType;

    @SerializedName("FontColor")
    private String FontColor;

    @SerializedName("HeadFontColor")
    private String HeadFontColor;

    @SerializedName("HeadBGColor")
    private String HeadBGColor;

    @SerializedName("BodyFontColor")
    private String BodyFontColor;

    @SerializedName("BodyBGColor")
    private String BodyBGColor;

    @SerializedName("BGColor")
    private String BGColor;

    @SerializedName("FontOpacity")
    private double FontOpacity;

    @SerializedName("BGOpacity")
    private double BGOpacity;

    @SerializedName("IsHeadColor")
    private boolean IsHeadColor;

    @SerializedName("IsCountBGTransparent")
    private boolean IsCountBGTransparent;

    @SerializedName("TemplateToTake")
    private String TemplateToTake;

    @SerializedName("Weeks")
    private int Weeks;

    @SerializedName("Days")
    private int Days;

    @SerializedName("Hours")
    private int Hours;

    @SerializedName("Minutes")
    private int Minutes;

    @SerializedName("Seconds")
    private int Seconds;

    @SerializedName("CountDate")
    private String CountDate;

    @SerializedName("TrailingText")
    private String TrailingText;

    @SerializedName("IsYear")
    private boolean IsYear;

    @SerializedName("YearText")
    private String YearText;

    @SerializedName("PlayblockID")
    private int PlayblockID;

    @SerializedName("IsShowHeadBG")
    private boolean IsShowHeadBG;

    @SerializedName("RSSFeed")
    private String RSSFeed;

    @SerializedName("NoOfItems")
    private int NoOfItems;

    @SerializedName("IsShowDate")
    private boolean IsShowDate;

    @SerializedName("IsShowTime")
    private boolean IsShowTime;

    @SerializedName("IsShowBG")
    private boolean IsShowBG;

    @SerializedName("IsShowBodyBG")
    private boolean IsShowBodyBG;

    @SerializedName("IsSettingEnable")
    private boolean IsSettingEnable;

    @SerializedName("IsShowPictures")
    private boolean IsShowPictures;

    @SerializedName("RSSType")
    private int RSSType;

    @SerializedName("IsLeft")
    private boolean IsLeft;

    @SerializedName("IsRight")
    private boolean IsRight;

    @SerializedName("IsTop")
    private boolean IsTop;

    @SerializedName("IsBottom")
    private boolean IsBottom;

    @SerializedName("IsCenter")
    private boolean IsCenter;

    @SerializedName("IsResizable")
    private boolean IsResizable;

    /**
     * Unlike getX and getY, the Width and Height getters return these values unrounded.
     */
    @SerializedName("Height")
    private double Height;

    @SerializedName("Width")
    private double Width;

    @SerializedName("ImageUrl")
    private String ImageUrl;

    @SerializedName("ImageBase64")
    private String ImageBase64;

    @SerializedName("ImageHeight")
    private String ImageHeight;

    @SerializedName("ImageWidth")
    private String ImageWidth;

    @SerializedName("ID")
    private String ID;

    @SerializedName("WidgetType")
    private String WidgetType;

    @SerializedName("WidgetTypeID")
    private String WidgetTypeID;

    @SerializedName("LastUpdatedBy")
    private int LastUpdatedBy;

    @SerializedName("DoDelete")
    private boolean DoDelete;

    /**
     * Text of a JSON object whose "item.settings" and "options" members initCiCConfiguration
     * reads. If it is null or empty, that method stops after storing the device size.
     */
    @SerializedName("JsonString")
    private String JsonString; // contains channel ID

    @SerializedName("IsNotShowOlder")
    private boolean IsNotShowOlder;

    @SerializedName("_lastUpdatedOn")
    private DateTime _lastUpdatedOn;

    @SerializedName("LastUpdatedOn")
    private DateTime LastUpdatedOn;

    /**
     * These fields have no annotation, so Gson would map them by field name if the payload had
     * such keys. initCiCConfiguration sets both of them on every call, even when JsonString is
     * empty.
     */
    private double deviceHeight;
    private double deviceWidth;

    /**
     * These fields start as options.scaleX and options.scaleY, or 0 if absent.
     * initCiCConfiguration then multiplies them by the device-to-reference ratio. If a key is
     * absent the product stays 0, and the matching option size is then left unscaled.
     */
    private double cicScaleX;
    private double cicScaleY;
    /**
     * Set only when item.settings holds channelID and playBlockID; otherwise they keep 0.
     */
    private int cicChannelID;
    private int cicPlayblockID;

    /**
     * These hold the raw options width and height at first. Once both a size and its scale are
     * positive, they are replaced by the scaled value rounded to two decimals.
     */
    private double cicOptionHeight;
    private double cicOptionWidth;

    private boolean isChannelPortrait;
    private boolean useMediaFromPlayBlock;
    private boolean isOverrideMasterChannelTiming;

    private String nrkChannelID;
    private String nrkChannelLogoURL;
    private String channelFor;

    /**
     * Pixel offsets of the widget inside the container, computed from Y and X. They stay 0 when
     * JsonString is empty or when parsing fails before them.
     */
    private double cicTop;
    private double cicLeft;

    public String getJsonString() {
        return JsonString;
    }

    public boolean isUseMediaFromPlayBlock() {
        return useMediaFromPlayBlock;
    }

    public String getID() {
        return ID;
    }

    public int getPlayblockID() {
        return PlayblockID;
    }
    
    public String getWidgetType() {
        return WidgetType;
    }

    public String getWidgetTypeID() {
        return WidgetTypeID;
    }

    /**
     * Rounds to two decimals on each call by formatting and re-parsing; for example, X = 1234.5678
     * returns 1234.57. initCiCConfiguration uses the raw X, not this rounded value.
     */
    public double getX() {
        return Double.parseDouble(decimalFormat.format(this.X));
    }

    public double getY() {

        return Double.parseDouble(decimalFormat.format(this.Y));
    }

    /**
     * Only the returned copy is rounded. The stored scale keeps full precision, and cicOptionWidth
     * and cicOptionHeight were multiplied by that unrounded value; for example, 0.666667 is stored
     * but 0.67 is returned.
     */
    public double getCicScaleX() {
        return Double.parseDouble(decimalFormat.format(this.cicScaleX));
    }

    public double getCicScaleY() {
        return Double.parseDouble(decimalFormat.format(this.cicScaleY));
    }

    /**
     * Already rounded to two decimals by initCiCConfiguration when it was scaled; otherwise it is
     * the raw options value.
     */
    public double getCicOptionHeight() {
        return cicOptionHeight;
    }

    public double getCicOptionWidth() {
        return cicOptionWidth;
    }

    /**
     * Container-relative offsets; zero until initCiCConfiguration has run with a positive device
     * height and width.
     */
    public double getCicTop() {
        return cicTop;
    }

    public double getCicLeft() {
        return cicLeft;
    }

    public int getCicChannelID() {
        return cicChannelID;
    }

    public int getCicPlayblockID() {
        return cicPlayblockID;
    }

    public boolean isChannelPortrait() {
        return isChannelPortrait;
    }


    public double getWidth() {
        return Width;
    }

    public double getHeight() {
        return Height;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public boolean isLeft() {
        return IsLeft;
    }

    public boolean isTop() {
        return IsTop;
    }

    public boolean isCenter() {
        return IsCenter;
    }

    public boolean isRight() {
        return IsRight;
    }

    public boolean isBottom() {
        return IsBottom;
    }

    public String getNrkChannelID() {
        return nrkChannelID;
    }

    public String getNrkChannelLogoURL() {
        return nrkChannelLogoURL;
    }

    public String getChannelFor() {
        return channelFor;
    }

    public boolean isOverrideMasterChannelTiming() {
        return isOverrideMasterChannelTiming;
    }

    /**
     * Reads the widget settings from the JSON string and scales its size and position to the device.
     * @param deviceWidth
     * @param deviceHeight
     * @param containerWidth
     * @param containerHeight
     */
    public void initCiCConfiguration(double deviceWidth, double deviceHeight, double containerWidth, double containerHeight) {
        // Only JSONException is caught. A value under "item", "settings" or "options" that is not
        // a JSON object makes the cast throw ClassCastException, which escapes this method.
        try {
            // Stored before the empty check, so the device size is recorded even when the method
            // returns early with every cic value unchanged.
            this.deviceHeight = deviceHeight;
            this.deviceWidth = deviceWidth;
            if (TextUtils.isEmpty(JsonString))
                return;
            JSONObject jsonObj = new JSONObject(JsonString);
            // Design resolution taken from settings; 0 means the payload gave none, and the
            // 1920x1080 defaults below are used instead.
            int maxWidth = 0, maxHeight = 0;
            if (jsonObj.has(ITEM)) {
                JSONObject jsonItem = ((JSONObject) jsonObj.get(ITEM));
                if (jsonItem != null) {
                    if (jsonItem.has(SETTINGS)) {
                        JSONObject jsonSetting = ((JSONObject) jsonItem.get(SETTINGS));
                        if (jsonSetting != null) {
                            // Each key is read only if present. A value that getInt, getBoolean or
                            // getString cannot convert throws JSONException. That jumps to the
                            // catch and leaves every later field, and the whole scaling step,
                            // untouched.
                            if (jsonSetting.has(CHANNEL_ID)) {
                                this.cicChannelID = jsonSetting.getInt(CHANNEL_ID);
                            }
                            if (jsonSetting.has(WIDGET_MAX_WIDTH)) {
                                maxWidth = jsonSetting.getInt(WIDGET_MAX_WIDTH);
                            }
                            if (jsonSetting.has(WIDGET_MAX_HEIGHT)) {
                                maxHeight = jsonSetting.getInt(WIDGET_MAX_HEIGHT);
                            }
                            if (jsonSetting.has(PLAYBLOCK_ID)) {
                                this.cicPlayblockID = jsonSetting.getInt(PLAYBLOCK_ID);
                            }
                            if (jsonSetting.has(IS_CHANNEL_PORTRAIT)) {
                                this.isChannelPortrait = jsonSetting.getBoolean(IS_CHANNEL_PORTRAIT);
                            }
                            if (jsonSetting.has(NRK_CHANNELID)) {
                                this.nrkChannelID = jsonSetting.getString(NRK_CHANNELID);
                            }
                            if (jsonSetting.has(NRK_CHANNELLOGO)) {
                                this.nrkChannelLogoURL = jsonSetting.getString(NRK_CHANNELLOGO);
                            }
                            if(jsonSetting.has(CHANNEL_FOR)){
                                this.channelFor = jsonSetting.getString(CHANNEL_FOR);
                            }

                            if(jsonSetting.has(USE_MEDIA_FROM_PLAYBLOCK)){
                                this.useMediaFromPlayBlock = jsonSetting.getBoolean(USE_MEDIA_FROM_PLAYBLOCK);
                            }

                            if(jsonSetting.has(IS_OVERRIDE_MASTER_CHANNEL_TIMING)){
                                this.isOverrideMasterChannelTiming =jsonSetting.getBoolean(IS_OVERRIDE_MASTER_CHANNEL_TIMING);
                            }
                        }
                    }
                }
            }

            // Raw widget size and scale factors, before any device scaling is applied below.
            if (jsonObj.has(OPTIONS)) {
                JSONObject jsonOptions = (JSONObject) jsonObj.get(OPTIONS);
                if(jsonOptions!=null){

                    if(jsonOptions.has(WIDTH)){
                        this.cicOptionWidth = jsonOptions.getDouble(WIDTH);
                    }
                    if(jsonOptions.has(HEIGHT)){
                        this.cicOptionHeight = jsonOptions.getDouble(HEIGHT);
                    }
                    if(jsonOptions.has(SCALE_X)){
                        this.cicScaleX = jsonOptions.getDouble(SCALE_X);
                    }
                    if(jsonOptions.has(SCALE_Y)){
                        this.cicScaleY = jsonOptions.getDouble(SCALE_Y);
                    }
                }
            }

            // Reference resolution the payload was laid out in: landscape 1920x1080 unless the
            // settings or the device orientation say otherwise.
            double x1 = 1920;
            double y1 = 1080;

            // Both design sizes must be positive to be used. On a portrait device (taller than
            // wide) they are swapped so x1 always pairs with the device width. Example: max
            // 1920x1080 on a 1080x1920 device gives x1 = 1080 and y1 = 1920.
            if (maxWidth > 0 && maxHeight > 0) {
                if (deviceHeight > deviceWidth) {
                    x1 = maxHeight;
                    y1 = maxWidth;
                } else {
                    x1 = maxWidth;
                    y1 = maxHeight;
                }
            } else if (deviceHeight > deviceWidth) {
                x1 = 1080;
                y1 = 1920;
            }
            // x1 changes meaning here, from reference width to device/reference ratio. Example: a
            // 1280x720 device with default 1920 gives x1 = 0.6667; an options scaleX of 1.0
            // becomes 0.6667.
            if (x1 > 0) {
                x1 = deviceWidth / x1;
                this.cicScaleX = cicScaleX * x1;
            }
            // The options size is scaled only inside this block, and only when both the size and
            // its final scale are positive. Example: options width 500 with cicScaleX 0.6667
            // becomes 333.33.
            if (y1 > 0) {
                y1 = deviceHeight / y1;
                this.cicScaleY = cicScaleY * y1;
                if (cicOptionHeight > 0 && this.cicScaleY > 0)
                    this.cicOptionHeight = Double.parseDouble(decimalFormat.format(cicOptionHeight * this.cicScaleY));
                if (this.cicOptionWidth > 0 && this.cicScaleX > 0)
                    this.cicOptionWidth = Double.parseDouble(decimalFormat.format(cicOptionWidth * this.cicScaleX));
            }

            // Y is taken as a 0–10000 fraction of the device height, rounded to two decimals. Half
            // the gap between container and device is then added, which centres a device-sized
            // area in the container. Example: Y = 5000, deviceHeight 1080 and containerHeight 1200
            // give 540 + 60 = 600. With a zero device height, cicTop keeps its previous value.
            if (deviceHeight > 0)
                this.cicTop = Double.parseDouble(decimalFormat.format(((Y * deviceHeight) / 10000))) + (containerHeight - deviceHeight) / 2;

            // Same as cicTop but along the width: X = 2500, deviceWidth 1920 and containerWidth
            // 2000 give 480 + 40 = 520.
            if (deviceWidth > 0)
                this.cicLeft = Double.parseDouble(decimalFormat.format(((X * deviceWidth) / 10000))) + (containerWidth - deviceWidth) / 2;

        } catch (JSONException e) {
                // Only the stack trace is printed. Fields assigned before the failing key keep
                // their new values, so the object can be left partly configured.
                e.printStackTrace();
            }
        }

    /**
     * Gson shape for the same embedded JSON: "item" (with its settings and colors), "options" and
     * "otherSettings". The keys mirror the ones initCiCConfiguration reads by hand, such as
     * settings.channelID and options.scaleX.
     */
    public static class JSONString{
        @SerializedName("item")
        private Item item;
        @SerializedName("options")
        private Options options;
        @SerializedName("otherSettings")
        private OtherSettings otherSettings;


        public static class Item {
            @SerializedName("Width")
            private double width;
            @SerializedName("Height")
            private double height;
            @SerializedName("AspectRatio")
            private double aspectRatio;
            @SerializedName("containerID")
            private String containerID;
            @SerializedName("settings")
            private Settings settings;

            @SerializedName("IsNormal")
            private boolean isNormal;

            @SerializedName("colorSettings")
            private ColorSettings colorSettings;

            @SerializedName("maxScreenHeight")
            private double maxScreenHeight;
            @SerializedName("maxScreenWidth")
            private double maxScreenWidth;
            @SerializedName("IsRemoved")
            private boolean isRemoved;
            @SerializedName("IsTemplate")
            private boolean isTemplate;

            /**
             * Color and font flags for the item, mapped from the mixed-case keys shown; for
             * example, "IsfooterColor" and "isFont" must match the payload spelling exactly.
             */
            public static class ColorSettings{

                @SerializedName("IsHeadColor")
                private boolean IsHeadColor;
                @SerializedName("FontColor")
                private String fontColor;
                @SerializedName("BackgroundColor")
                private String backgroundColor;
                @SerializedName("IsfooterColor")
                private boolean isfooterColor;
                @SerializedName("fontOpacity")
                private double fontOpacity;
                @SerializedName("backgroundOpacity")
                private double backgroundOpacity;
                @SerializedName("BodyFontColor")
                private String bodyFontColor;
                @SerializedName("BodyBackgroundColor")
                private String bodyBackgroundColor;
                @SerializedName("BodyShowBackground")
                private boolean bodyShowBackground;
                @SerializedName("showBackground")
                private boolean showBackground;
                @SerializedName("isFontSetting")
                private boolean isFontSetting;
                @SerializedName("isFont")
                private boolean isFont;
            }

            public static class Settings {
                @SerializedName("channelID")
                private int channelID;

                @SerializedName("customerID")
                private int customerID;

                @SerializedName("selectedIndex")
                private int selectedIndex;

                @SerializedName("IsChannelPortrait")
                private boolean isChannelPortrait;
            }
        }

        /**
         * In this shape, left, top and zIndex are strings while width, height, scaleX and scaleY
         * are doubles. So Gson needs numeric JSON for the latter and accepts the former as text.
         */
        public static class Options{
            @SerializedName("color")
            private boolean color;
            @SerializedName("isRenderByURL")
            private boolean isRenderByURL;
            @SerializedName("zIndex")
            private String zIndex;
            @SerializedName("left")
            private String left;
            @SerializedName("isFirstTime")
            private boolean isFirstTime;
            @SerializedName("height")
            private double height;
            @SerializedName("width")
            private double width;
            @SerializedName("top")
            private String top;
            @SerializedName("containerID")
            private String containerID;
            @SerializedName("scaleY")
            private double scaleY;
            @SerializedName("scaleX")
            private double scaleX;
            @SerializedName("v")
            private String v;
            @SerializedName("templatetotake")
            private String templatetotake;

        }

        /**
         * Repeats several top-level widget fields (X, Y, colors, PlayblockID) under the
         * "otherSettings" key.
         */
        public static class OtherSettings {
            @SerializedName("X")
            private double X;

            @SerializedName("Y")
            private double Y;

            @SerializedName("X2")
            private double X2;

            @SerializedName("Y2")
            private double Y2;

            @SerializedName("IsSettingEnable")
            private boolean isSettingEnable;

            @SerializedName("isShowBG")
            private boolean isShowBG;

            @SerializedName("WidgetType")
            private String WidgetType;

            @SerializedName("WidgetTypeID")
            private String WidgetTypeID;

            @SerializedName("IsResizable")
            private boolean IsResizable;

            @SerializedName("Height")
            private double Height;

            @SerializedName("Width")
            private double Width;

            @SerializedName("ID")
            private String ID;

            @SerializedName("FontColor")
            private String FontColor;

            @SerializedName("BodyBGColor")
            private String BodyBGColor;

            @SerializedName("BGColor")
            private String BGColor;

            @SerializedName("IsHeadColor")
            private boolean IsHeadColor;

            @SerializedName("BodyFontColor")
            private String BodyFontColor;

            @SerializedName("PlayblockID")
            private int PlayblockID;

            @SerializedName("TemplateToTake")
            private String templateToTake;

            @SerializedName("FontOpacity")
            private double FontOpacity;

            @SerializedName("IsShowBodyBG")
            private boolean IsShowBodyBG;

            @SerializedName("BGOpacity")
            private double BGOpacity;
        }
    }

}
