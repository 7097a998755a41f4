/*
 * Models a weather report that Gson fills from JSON: header flags and text, update stamps, a
 * location, current conditions, and a forecast with a text part and a table of time slots. The
 * nested types mirror that JSON nesting, and every type is Serializable so a report can be saved
 * whole. getCurrentTemperature and isRainingNow both call getCurrentTime, which walks the forecast
 * table for the slot covering the present moment and then reads that slot's temperature or
 * precipitation.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.simpleframework.xml.Root;

public class WeatherData implements Serializable {
    private static final long serialVersionUID = 4578694710272090535L;

    /**
     * Returned by getCurrentTemperature when no slot covers now or the slot has no temperature, so
     * callers must compare against it before showing a number.
     */
    public static final int TEMPERATURE_UNDEFINED = -9999;

    @SerializedName("ShowHeader")
    public boolean mShowHeader;

    @SerializedName("Header")
    public String mHeader;

    /**
     * The update times are kept as raw strings; nothing in this class parses them.
     */
    @SerializedName("Lastupdate")
    public String mLastUpdate;

    @SerializedName("Nextupdate")
    public String mNextUpdate;

    @SerializedName("Location")
    public WDLocationDTO mWDLocation;

    @SerializedName("Current")
    public CurrentWeatherDataInfo mCurrentWeatherInfo;

    @SerializedName("Forecast")
    public Forecast mForecast;

    public boolean isShowHeader() {
        return mShowHeader;
    }

    public String getHeader() {
        return mHeader;
    }

    public String getLastUpdate() {
        return mLastUpdate;
    }

    public String getNextUpdate() {
        return mNextUpdate;
    }


    public WDLocationDTO getWDLocation() {
        return mWDLocation;
    }

    public CurrentWeatherDataInfo getCurrentWeatherInfo() {
        return mCurrentWeatherInfo;
    }

    public Forecast getForecast() {
        return mForecast;
    }

    public static class Forecast implements Serializable {
        private static final long serialVersionUID = -2729618799380471228L;

        @SerializedName("Show")
        public boolean mShow;

        @SerializedName("Text")
        public TextDTO mText;

        @SerializedName("Tabular")
        public TabularDTO mTabular;

        public boolean isShow() {
            return mShow;
        }


        public TextDTO getText() {
            return mText;
        }


        public TabularDTO getTabular() {
            return mTabular;
        }

        public static class TextDTO implements Serializable {
            private static final long serialVersionUID = 3844504331568607982L;
            @SerializedName("Show")
            public boolean mShow;

            @SerializedName("Title")
            public String mTitle;

            @SerializedName("Body")
            public String mBody;

            public boolean isShow() {
                return mShow;
            }

            public String getTitle() {
                return mTitle;
            }

            public String getBody() {
                return mBody;
            }

        }

        public static class TabularDTO implements Serializable {
            private static final long serialVersionUID = -6028522102998613034L;
            @SerializedName("Show")
            public boolean mShow;

            /**
             * Carried as given in the JSON; nothing in this class uses it to limit mTimeList.
             */
            @SerializedName("Showcount")
            public int mShowCount;

            @SerializedName("Time")
            public List<Time> mTimeList;

            public boolean isShow() {
                return mShow;
            }

            public int getShowCount() {
                return mShowCount;
            }


            public List<Time> getTimeList() {
                return mTimeList;
            }
        }
    }

    /**
     * Returns the first slot in list order whose From to To range contains the current local time,
     * with both ends included because of the isEqual checks. Returns null when the forecast, table
     * or list is missing or no slot matches, and skips null entries. For a slot from 10:00 to
     * 11:00, a clock at 10:30 matches through isAfter and isBefore, and exactly 11:00 matches
     * through isEqual. With no To, the end equals the start, so that slot matches only at that
     * exact instant.
     */
    private Time getCurrentTime() {
        if (mForecast != null && mForecast.getTabular() != null && mForecast.getTabular().getTimeList() != null) {
            for (Time time : mForecast.getTabular().getTimeList()) {
                if (time == null)
                    continue;

                // toLocalDateTime keeps each DateTime's wall-clock fields in its own zone, and
                // those fields are compared with the device's local clock from
                // LocalDateTime.now().
                LocalDateTime timeFrom = time.getFrom().toLocalDateTime();
                LocalDateTime timeTo = time.getTo() != null ? time.getTo().toLocalDateTime() : timeFrom;

                if ((LocalDateTime.now().isAfter(timeFrom) && LocalDateTime.now().isBefore(timeTo))
                        || (timeFrom.isEqual(LocalDateTime.now()) || timeTo.isEqual(LocalDateTime.now())))
                    return time;
            }
        }

        return null;
    }

    public int getCurrentTemperature() {
        Time time = getCurrentTime();
        if (time != null && time.getTemperature() != null) {
            return time.getTemperature().getValue();
        }

        return TEMPERATURE_UNDEFINED;
    }

    /**
     * True only when a current slot exists and its precipitation parses above 0.0, so a value of
     * "0" or "0.0" counts as dry.
     */
    public boolean isRainingNow() {
        Time time = getCurrentTime();
        return time != null && time.getPrecipitation() != null && time.getPrecipitation().getValue() > 0.0f;
    }

    /**
     * With strict set to false, Simple XML ignores elements and attributes this class does not
     * declare; Gson reads mValue through the tempValue key.
     */
    @Root(strict = false)
    public static class Temperature implements Serializable {

        private static final long serialVersionUID = -7188775239875055808L;

        @SerializedName("tempValue")
        private int mValue;

        public int getValue() {
            return mValue;
        }
    }

    public static class Precipitation implements Serializable {

        private static final long serialVersionUID = 438075493760149825L;

        /**
         * Kept as text and parsed on every getValue call; text that is not a number makes
         * Float.parseFloat throw NumberFormatException to the caller.
         */
        @SerializedName("Value")
        private String mValue;

        public float getValue() {
            return Float.parseFloat(mValue);
        }
    }


    public static class Time implements Serializable {

        private static final long serialVersionUID = -2338218594771977157L;

        @SerializedName("From")
        private DateTime mFrom;

        @SerializedName("To")
        private DateTime mTo;

        @SerializedName("Precipitation")
        private Precipitation mPrecipitation;

        @SerializedName("Temperature")
        private Temperature mTemperature;

        public DateTime getFrom() {
            return mFrom;
        }

        public DateTime getTo() {
            return mTo;
        }

        public Precipitation getPrecipitation() {
            return mPrecipitation;
        }

        public Temperature getTemperature() {
            return mTemperature;
        }
    }

    public static class WDLocationDTO implements Serializable {

        private static final long serialVersionUID = -4978481208033974826L;

        @SerializedName("Show")
        public boolean mShow;

        @SerializedName("Name")
        public String mName;

        @SerializedName("Country")
        public String mCountry;

        public boolean isShow() {
            return mShow;
        }

        public String getName() {
            return mName;
        }


        public String getCountry() {
            return mCountry;
        }
    }
}
