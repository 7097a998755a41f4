/*
 * Keeps the player's name, beta flag, login type and server connection settings in a JSON file in
 * the internal configuration directory, behind a lazily created singleton. Each setter changes one
 * field and then rewrites the whole file, and most getters re-read the file first, so the values
 * on disk win over what is in memory. When the server URL or virtual directory is empty, or the
 * local-server or HTTPS flag is false, the getter takes the value from
 * PlayerConfigurationalDataBackUp, which keeps the same connection fields in a second file. Reads
 * and writes run under one lock object, so a read never overlaps a write in progress.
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

public class PlayerConfigurationalData {

    private static PlayerConfigurationalData sInstance;

    /**
     * The first call loads the file before returning, so the fields hold stored values before any
     * setter rewrites the file. Without that load, a setter would write empty defaults over every
     * other stored setting.
     */
    public static PlayerConfigurationalData getInstance() {

        if (sInstance == null) {
            sInstance = new PlayerConfigurationalData();
            sInstance.read();
        }
        return sInstance;
    }

    private String playerName;
    private boolean isBeta;
    private String serverUrl;
    private String virtualDir;
    private boolean isHTTPs;
    private boolean isLocalServer;

    /**
     * Free text rather than a PlayerLoginType constant, and the only string that write stores
     * without an empty-string default.
     */
    private String playerLoginType;

    private final Object lockObject = new Object();

    public enum PlayerLoginType {
        LicenseKey("licenseKey"),B2C("B2C"), B2B("B2B");

        private String val;
        PlayerLoginType(String Val)
        {
            this.val = Val;
        }
    }

    public String getPlayerLoginType() {
        read();
        return this.playerLoginType;
    }

    public void setPlayerLoginType(String playerLoginType) {
        this.playerLoginType = playerLoginType;
        write();
    }

    public String getServerUrl() {
        read();
        return TextUtils.isEmpty(serverUrl)?PlayerConfigurationalDataBackUp.getInstance().getServerUrl():serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        // Null or empty input stores "", which later makes getServerUrl fall back to the backup.
        // Any other input gets Constants.HTTP_PREFIX in front, so callers pass the URL without the
        // prefix, or the prefix appears twice.
        this.serverUrl = TextUtils.isEmpty(serverUrl)?"": Constants.HTTP_PREFIX +serverUrl;
        write();
    }

    public boolean isLocalServer() {
        read();
        // A false flag counts as unset, so the backup's value replaces it in memory and true in
        // either file gives true. The replacement reaches this file only when a setter next calls
        // write.
        if(!isLocalServer){
           isLocalServer = PlayerConfigurationalDataBackUp.getInstance().isLocalServer();
        }
        return isLocalServer;
    }

    public void setLocalServer(boolean localServer) {
        isLocalServer = localServer;
        write();
    }

    public String getVirtualDir() {
        read();
        return TextUtils.isEmpty(virtualDir)?PlayerConfigurationalDataBackUp.getInstance().getVirtualDir():virtualDir;
    }

    public void setVirtualDir(String virtualDir) {
        this.virtualDir = virtualDir;
        write();
    }

    public boolean isBeta() {
        read();
        return isBeta;
    }

    public void setIsBeta(boolean beta) {
        isBeta = beta;
        write();
    }

    public boolean isHTTPs() {
        if(!isHTTPs){
            isHTTPs = PlayerConfigurationalDataBackUp.getInstance().isHTTPs();
        }
        return isHTTPs;
    }

    public void setHTTPs(boolean HTTPs) {
        isHTTPs = HTTPs;
        write();
    }

    public String getPlayerName() {
        read();
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
        // Null or empty becomes "", so getPlayerName returns "" rather than null after this
        // setter.
        if(TextUtils.isEmpty(this.playerName)){
            this.playerName = "";
        }
        write();
    }

    /**
     * Rewrites the file with all seven fields on every call, and null strings are written as ""
     * except playerLoginType. An exception is logged and swallowed, so the field set by the caller
     * stays changed in memory while the file keeps its old or partial content.
     */
    private void write() {
        synchronized (lockObject) {
            try {
                L.v("PlayerConfigurationalData: this.playerName " + this.playerName +  " || this.isBeta "+ this.isBeta
                        + " || this.serverUrl " + this.serverUrl +  " || this.virtualDir "+ this.virtualDir
                        + " || this.isHTTPs " + this.isHTTPs + " || this.isLocalServer " +this.isLocalServer);
                File directory = new File(FileUtils.getInternalConfigurationDirectory(), "player_config_data.txt");
                FileOutputStream fos = new FileOutputStream(directory);
                JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));

                writer.beginObject();


                writer.name("playerName").value(TextUtils.isEmpty(this.playerName) ? "" : this.playerName);
                writer.name("isBeta").value(this.isBeta);
                writer.name("serverUrl").value(TextUtils.isEmpty(this.serverUrl) ? "" : this.serverUrl);
                writer.name("virtualDir").value(TextUtils.isEmpty(this.virtualDir) ? "" : this.virtualDir);
                writer.name("isHTTPs").value(this.isHTTPs);
                writer.name("isLocalServer").value(this.isLocalServer);
                writer.name("playerLoginType").value(this.playerLoginType);

                writer.endObject();

                // Closing flushes the buffered JSON to the file, and until then the new content
                // may not be on disk.
                writer.close();
            } catch (Exception e) {
                L.e("PlayerConfigurationData write Error: " + e.getMessage());
            }
        }
    }

    /**
     * Merges the file into the fields. A missing file, or a key absent from it, leaves the current
     * value alone, and unknown keys are skipped. If parsing throws, the error is logged, and
     * fields assigned before the failure keep their new values.
     */
    private synchronized void read() {
        synchronized (lockObject) {
            try {

                File directory = new File(FileUtils.getInternalConfigurationDirectory(), "player_config_data.txt");
                if (directory.exists()) {
                    FileInputStream fis = new FileInputStream(directory);
                    JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
                    reader.beginObject();

                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals("playerName")) {
                            if (reader.peek() == JsonToken.STRING) {
                                this.playerName = reader.nextString();
                            }
                        } else if (name.equals("isBeta")) {
                            this.isBeta = reader.nextBoolean();
                        } else if (name.equals("isLocalServer")) {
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
                        } else if (name.equals("playerLoginType")) {
                            if (reader.peek() == JsonToken.STRING) {
                                this.playerLoginType  = reader.nextString();
                            } else {
                                // playerLoginType is written as null until it is set
                                reader.skipValue();
                            }
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();

                    reader.close();
                }
            } catch (Exception e) {
                L.e("PlayerConfigurationData read Error: " + e.getMessage());
            }
        }
    }

}
