/*
 * Keeps a second copy of the server connection settings in its own JSON file: the server URL, the
 * virtual directory, and the HTTPS and local-server flags. PlayerConfigurationalData falls back to
 * it when its own values are empty or false. It is a lazily created singleton in which each setter
 * changes one field and rewrites the whole file, and each getter re-reads the file first. String
 * getters return "" instead of null, so a fallback chain through this class ends in "" rather than
 * null.
 */
package net.dravavan.android.imsmediaplayer.common.model.config;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.dravavan.android.imsmediaplayer.common.utils.Constants;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

public class PlayerConfigurationalDataBackUp {

    private static PlayerConfigurationalDataBackUp sInstance;

    /**
     * Loading the file on first creation fills the fields, so the first setter call does not
     * overwrite the other three stored settings with defaults.
     */
    public static PlayerConfigurationalDataBackUp getInstance() {

        if (sInstance == null) {
            sInstance = new PlayerConfigurationalDataBackUp();
            sInstance.read();
        }
        return sInstance;
    }



    private String serverUrl;
    private String virtualDir;
    private boolean isHTTPs;
    private boolean isLocalServer;


    private final Object lockObject = new Object();



    public String getServerUrl() {
        read();
        return TextUtils.isEmpty(serverUrl)?"":serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        // Empty input stores "", and anything else gets Constants.HTTP_PREFIX prepended, the same
        // rule as the primary class's setServerUrl.
        this.serverUrl = TextUtils.isEmpty(serverUrl)?"": Constants.HTTP_PREFIX +serverUrl;
        write();
    }

    public boolean isLocalServer() {
        read();
        return isLocalServer;
    }

    public void setLocalServer(boolean localServer) {
        isLocalServer = localServer;
        write();
    }

    public String getVirtualDir() {
        read();
        return TextUtils.isEmpty(virtualDir)?"":virtualDir;
    }

    /**
     * Stored without any prefix, unlike the server URL, and a null value is written to the file as
     * "".
     */
    public void setVirtualDir(String virtualDir) {
        this.virtualDir = virtualDir;
        write();
    }



    public boolean isHTTPs() {
        read();
        return isHTTPs;
    }

    public void setHTTPs(boolean HTTPs) {
        isHTTPs = HTTPs;
        write();
    }

    /**
     * Overwrites the backup file with all four fields. Errors are logged and swallowed, leaving
     * the new value in memory only.
     */
    private void write() {
        synchronized (lockObject) {
            try {
                L.v("PlayerConfigurationalDataBackUp: this.serverUrl " + this.serverUrl +  " || this.virtualDir "+ this.virtualDir
                        + " || this.isHTTPs " + this.isHTTPs + " || this.isLocalServer " +this.isLocalServer);
                // Uses a different file name from the primary class, so the two objects never
                // overwrite each other's data.
                File directory = new File(FileUtils.getInternalConfigurationDirectory(), "player_config_data_back.txt");
                FileOutputStream fos = new FileOutputStream(directory);
                JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));

                writer.beginObject();

                writer.name("serverUrl").value(TextUtils.isEmpty(this.serverUrl) ? "" : this.serverUrl);
                writer.name("virtualDir").value(TextUtils.isEmpty(this.virtualDir) ? "" : this.virtualDir);
                writer.name("isHTTPs").value(this.isHTTPs);
                writer.name("isLocalServer").value(this.isLocalServer);

                writer.endObject();

                writer.close();
            } catch (Exception e) {
                L.e("PlayerConfigurationDataBackUp write Error: " + e.getMessage());
            }
        }
    }

    /**
     * Merges the file into the fields. A missing file or key leaves current values as they are,
     * and unknown keys are skipped.
     */
    private synchronized void read() {
        synchronized (lockObject) {
            try {

                File directory = new File(FileUtils.getInternalConfigurationDirectory(), "player_config_data_back.txt");
                if (directory.exists()) {
                    FileInputStream fis = new FileInputStream(directory);
                    JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
                    reader.beginObject();

                    while (reader.hasNext()) {
                        String name = reader.nextName();
                         // nextBoolean throws on a non-boolean value. The catch below logs it and
                         // the parse stops, keeping the fields set before that point.
                         if (name.equals("isLocalServer")) {
                            this.isLocalServer = reader.nextBoolean();
                        } else if (name.equals("isHTTPs")) {
                            this.isHTTPs = reader.nextBoolean();
                        } else if (name.equals("serverUrl")) {
                            if (reader.peek() == JsonToken.STRING) {
                                this.serverUrl = reader.nextString();
                            }
                        } else if (name.equals("virtualDir")) {
                            if (reader.peek() == JsonToken.STRING) {
                                this.virtualDir = reader.nextString();
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();

                    reader.close();
                }
            } catch (Exception e) {
                L.e("PlayerConfigurationDataBackUp read Error: " + e.getMessage());
            }
        }
    }

}
