/*
 * Reads a raw resource as text once, at construction, and keeps it so that constructUsingGson can
 * map it onto any class later, as often as needed. Errors while reading or closing the stream are
 * logged through L instead of thrown.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class JSONResourceReader {

    private static final String LOGTAG = JSONResourceReader.class.getSimpleName();

    // ========================================
    // Members
    // ========================================

    private String jsonString;

    // ========================================
    // Constructor
    // ========================================

    public JSONResourceReader(Resources resources, int id) {
        // This call sits outside the try block, so an unknown id propagates out of the constructor
        // instead of being logged.
        InputStream resourceReader = resources.openRawResource(id);
        Writer writer = new StringWriter();

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(resourceReader, "UTF-8"));
            // readLine strips line breaks, so the lines are joined back to back; JSON treats
            // newlines between tokens as whitespace anyway.
            String line = reader.readLine();
            while (line != null) {
                writer.write(line);
                line = reader.readLine();
            }
        }
        catch (Exception e) {
            L.e("Unhandled exception while using JSONResourceReader", e);
        }
        finally {
            try {
                resourceReader.close();
            }
            catch (Exception e) {
                L.e("Unhandled exception while using JSONResourceReader", e);
            }
        }

        // If reading failed midway, this keeps only the text written before the failure.
        jsonString = writer.toString();
    }

    // ========================================
    // Public methods
    // ========================================

    public <T> T constructUsingGson(Class<T> c) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonString, c);
    }
}
