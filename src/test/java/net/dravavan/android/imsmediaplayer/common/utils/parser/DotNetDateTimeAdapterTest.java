/*
 * Checks DotNetDateTimeAdapter, registered for Joda DateTime, both reading and writing the
 * /Date(millis+hhmm)/ form.
 */
package net.dravavan.android.imsmediaplayer.common.utils.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class DotNetDateTimeAdapterTest {

    private final Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter()).create();

    @Test
    public void readsAndWritesTheWcfDateForm() {
        // This input escapes the slashes, as JSON allows, while the one below does not; both must
        // be read.
        DateTime zoned = gson.fromJson("\"\\/Date(1700000000000+0130)\\/\"", DateTime.class);
        assertEquals(1700000000000L, zoned.getMillis());
        assertEquals(DateTimeZone.forOffsetHoursMinutes(1, 30), zoned.getZone());
        assertEquals("\"/Date(1700000000000+0130)/\"", gson.toJson(zoned).replace("\\u002b", "+"));

        DateTime before1970 = gson.fromJson("\"/Date(-86400000)/\"", DateTime.class);
        assertEquals(-86400000L, before1970.getMillis());
        // With no offset the time is read as UTC and written with +0000; negative millis are dates
        // before 1970.
        assertEquals(DateTimeZone.UTC, before1970.getZone());
        assertEquals("\"/Date(-86400000+0000)/\"", gson.toJson(before1970).replace("\\u002b", "+"));
        // JSON null reads as a null DateTime, not as an error.
        assertNull(gson.fromJson("null", DateTime.class));
    }
}
