/*
 * Gson reads and writes DateTime through read and write, which hand the string work to the static
 * parse and format; those two can also be called directly. Reading branches on the JSON token type
 * (null, number or string), while writing always produces the dated string form.
 */
package net.dravavan.android.imsmediaplayer.common.utils.parser;

import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gson adapter for Joda DateTime in the WCF JSON form "/Date(ms)/" or "/Date(ms+hhmm)/", where
 * ms are milliseconds since the epoch (UTC, may be negative) and the optional offset is the zone
 * the value was written in. Reading keeps that offset as the zone (UTC without one); writing emits
 * the value's own offset. Nulls pass through both ways. Plain epoch numbers and ISO-8601 strings
 * are also accepted when reading.
 */
public class DotNetDateTimeAdapter extends TypeAdapter<DateTime> {

    /**
     * Group 1 is the signed milliseconds, group 2 the offset sign, and groups 3 and 4 the offset
     * hours and minutes. An optional backslash before each slash also accepts the escaped form
     * \/Date(...)\/.
     */
    private static final Pattern DOT_NET_DATE =
            Pattern.compile("^\\\\?/Date\\((-?\\d+)(?:([+-])(\\d{2})(\\d{2}))?\\)\\\\?/$");

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(format(value));
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.NUMBER) {
            // A bare JSON number is taken as epoch milliseconds in UTC.
            return new DateTime(in.nextLong(), DateTimeZone.UTC);
        }
        String text = in.nextString();
        // A blank or whitespace-only string reads as null rather than failing.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return parse(text.trim());
        } catch (IllegalArgumentException e) {
            // NumberFormatException is an IllegalArgumentException, so an out-of-range number and
            // a bad ISO string both end here and surface as Gson's JsonParseException.
            throw new JsonParseException("Unparseable date: " + text, e);
        }
    }

    /** Formats as "/Date(ms+hhmm)/" using the offset of the value's zone at that instant. */
    public static String format(DateTime value) {
        long millis = value.getMillis();
        // The offset is taken in whole minutes at that instant, so daylight saving is reflected.
        // An instant in a +01:00 zone gives 60, written +0100; -90 minutes gives -0130.
        int offsetMinutes = value.getZone().getOffset(millis) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "/Date(%d%c%02d%02d)/", millis, sign,
                offsetMinutes / 60, offsetMinutes % 60);
    }

    /** Parses the WCF form (escaped slashes allowed) or, failing that, ISO-8601. */
    public static DateTime parse(String text) {
        Matcher m = DOT_NET_DATE.matcher(text);
        if (!m.matches()) {
            // Text that does not match the date pattern goes to Joda's ISO parser, which throws
            // IllegalArgumentException on bad input.
            return new DateTime(text);
        }
        long millis = Long.parseLong(m.group(1));
        DateTimeZone zone = DateTimeZone.UTC;
        if (m.group(2) != null) {
            int minutes = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
            // For example, /Date(0-0530)/ gives 330 minutes, negated, so the result is the epoch
            // instant in a -05:30 zone.
            zone = DateTimeZone.forOffsetMillis(("-".equals(m.group(2)) ? -minutes : minutes) * 60000);
        }
        return new DateTime(millis, zone);
    }
}
