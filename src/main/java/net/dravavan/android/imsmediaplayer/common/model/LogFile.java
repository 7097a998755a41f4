/*
 * Appends log lines to logfile.txt in the media storage directory through a lazily created
 * singleton. Each setLog call stores the message and writes one JSON object with a single log key.
 * Its value is a newline, the HH:mm:ss time, three spaces and the message, so the file grows as
 * back-to-back objects rather than one JSON document.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.util.JsonWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class LogFile {

    private String log;
    private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");

    private final Object lockObject = new Object();

    private static LogFile sInstance;

    private void writeLog() {
        synchronized (lockObject) {
            try {
                File internalConfigFile = new File(FileUtils.getMediaStorageDirectory(), "logfile.txt");
                // true opens the file in append mode; without it each call would replace the whole
                // log. For setLog("boot") at 09:15:02 the file gains {"log":"\n09:15:02   boot"},
                // with JsonWriter escaping the newline.
                FileOutputStream fos = new FileOutputStream(internalConfigFile, true);
                JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));

                writer.beginObject();
                writer.name("log");
                String time = DateTime.now().toString(timeFormatter);
                writer.value("\n" + time + "   " + log);
                writer.endObject();
                writer.close();
            } catch (Exception e) {
                L.e("LogFile write Error: " + e.getMessage());
            }
        }
    }

    public void setLog(String log) {
        this.log = log;
        writeLog();
    }

    public synchronized static LogFile getInstance() {
        if (sInstance == null) {
            sInstance = new LogFile();
        }
        return sInstance;
    }
}
