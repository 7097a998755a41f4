/*
 * Keeps one shared list of CiC widget settings and stores it in a serialized file.
 * setCiCWidgetsSettings replaces the cached list, then starts a background write.
 * getCiCWidgetsSettings returns the cached list, or with reload set reads the file, blocking the
 * caller until the read ends, and refreshes the cache. Results from the reader, whether through
 * the readObject callback or a direct read, go through the same conversion, which keeps only
 * CiCWidgetSettings elements.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

public class CiCPlayerSettingsLocalFile implements
        ReadFileAsyn.OnReadFileAsyncListener {
    private ArrayList<CiCWidgetSettings> ciCWidgetsSettings = null;
    private static final String FILE_NAME = "cic_player_settings_local.ser";
    /**
     * Created lazily in getInstance; the method is synchronized, so concurrent first calls share a
     * single instance.
     */
    private static CiCPlayerSettingsLocalFile sInstance;
    private final Object lockObject = new Object();

    public static synchronized CiCPlayerSettingsLocalFile getInstance() {
        if (sInstance == null) {
            sInstance = new CiCPlayerSettingsLocalFile();
        }
        return sInstance;
    }

    private static void readLocalObject() {
        // The listener is the static sInstance, so results reach readObject only after getInstance
        // has created that instance.
        ReadFileAsyn readFilePrefAsyn = new ReadFileAsyn(FILE_NAME);
        readFilePrefAsyn
                .setOnReadFileAsyncListener(sInstance);
        readFilePrefAsyn.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void writeCiCPlayerSettings() {
        synchronized (lockObject) {
            try {
                WriteFileAsyn writeFileAsyn = new WriteFileAsyn(
                        FILE_NAME, ciCWidgetsSettings);
                // execute only starts the task and returns at once, so the lock covers starting
                // the write, not its completion.
                writeFileAsyn.execute();

            } catch (Exception e) {
                L.e(
                        "CiC players settings Hours write Error: " + e.getMessage());
            }
        }
    }

    @Override
    public void readObject(Object object) {
        convertObjToCiCPlayerSettings(object);
    }

    private void convertObjToCiCPlayerSettings(Object object) {
        // A result that is not an ArrayList, such as null, leaves the cached list unchanged;
        // elements of any other type are dropped from the new list.
        if (object instanceof ArrayList<?>) {
            ArrayList<CiCWidgetSettings> ciCWidgetSettings = new ArrayList<CiCWidgetSettings>();
            ArrayList<?> values = (ArrayList<?>) object;
            for (Object tempObj : values) {
                if (tempObj instanceof CiCWidgetSettings) {
                    ciCWidgetSettings.add((CiCWidgetSettings) tempObj);
                }
            }
            this.ciCWidgetsSettings = ciCWidgetSettings;
        }
    }

    private ArrayList<CiCWidgetSettings> readCiCPlayerSettings() {
        synchronized (lockObject) {
            try {
                ReadFileAsyn readFileAsyn = new ReadFileAsyn(
                        FILE_NAME);
                // get() waits for the background read, so this call blocks its thread until the
                // file has been read.
                convertObjToCiCPlayerSettings(readFileAsyn
                        .execute().get());
                // Only logs when nothing has ever been loaded; the caller still receives null.
                if (ciCWidgetsSettings == null) {
                    L.e("CiC players settings read Error");
                }
            } catch (Exception e) {
                L.e(
                        "CiC players settings read Error: " + e.getMessage());
            }
            // If the read produced no list, this returns whatever list was cached before.
            return ciCWidgetsSettings;
        }

    }

    public ArrayList<CiCWidgetSettings> getCiCWidgetsSettings(boolean reload) {
        if (reload) {
            File file = new File(FileUtils.getInternalConfigurationDirectory(),
                    FILE_NAME);
            // A missing file returns null but leaves the cached list as it was.
            if (!file.exists())
                return null;
            return readCiCPlayerSettings();
        }
        return ciCWidgetsSettings;
    }

    public ArrayList<CiCWidgetSettings> getCiCWidgetsSettings() {
        return getCiCWidgetsSettings(false);
    }

    public void setCiCWidgetsSettings(
            ArrayList<CiCWidgetSettings> curCiCWidgetsSettings) {
        this.ciCWidgetsSettings = curCiCWidgetsSettings;
        // The cache is replaced before the write starts, so later getters see the new list even
        // while the file is still being written.
        writeCiCPlayerSettings();
    }
}
