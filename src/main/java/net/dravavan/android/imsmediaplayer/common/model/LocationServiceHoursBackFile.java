/*
 * Keeps one cached LocationServiceHours and backs it with the file named by FILE_NAME through the
 * ReadFileAsyn and WriteFileAsyn helpers. getInstance creates the singleton and starts a
 * background read, whose readObject callback fills the cache. Callers then get the cached copy, or
 * a blocking read of the file when the cache is empty or a run-time call asks for one.
 * setLocationServiceHours replaces the cache and hands it to a write task.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

public class LocationServiceHoursBackFile implements ReadFileAsyn.OnReadFileAsyncListener {

    private final Object lockObject = new Object();

    private LocationServiceHours locationServiceHours;

    private static final String FILE_NAME = "location_service_hours_backup.ser";

    private static LocationServiceHoursBackFile sInstance;

    private void writeLocationServiceHours() {
        synchronized (lockObject) {
            try {
                WriteFileAsyn writeFileAsyn = new WriteFileAsyn(FILE_NAME, locationServiceHours);
                writeFileAsyn.execute();
            } catch (Exception e) {
                L.e("Location Service Hours write Error: " + e.getMessage());
            }
        }
    }

    private LocationServiceHours readLocationServiceHours() {
        synchronized (lockObject) {
            try {
                ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
                // get() blocks the calling thread until the read task finishes. The result is
                // stored even when it is null, which clears the cache.
                locationServiceHours = (LocationServiceHours) readFileAsyn.execute().get();
                if (locationServiceHours == null) {
                    L.e("Location Service read Error");
                }
                return locationServiceHours;
            } catch (Exception e) {
                L.e("Location Service read Error: " + e.getMessage());
            }
        }
        // Reached only after an exception; it returns whatever was cached before this read.
        return locationServiceHours;
    }

    public LocationServiceHours getLocationServiceHours() {
        return getLocationServiceHours(false);
    }

    public LocationServiceHours getLocationServiceHours(boolean runTimeCall) {
        // With runTimeCall true the cache is bypassed, so if the file is missing this returns null
        // even though a cached value exists.
        if (locationServiceHours != null && !runTimeCall) {
            return locationServiceHours;
        }
        File internalConfigFile = new File(FileUtils.getInternalConfigurationDirectory(), FILE_NAME);
        if (!internalConfigFile.exists()) {
            return null;
        }
        return readLocationServiceHours();
    }

    public void setLocationServiceHours(LocationServiceHours locationServiceHours) {
        this.locationServiceHours = locationServiceHours;
        writeLocationServiceHours();
    }

    public synchronized static LocationServiceHoursBackFile getInstance() {
        if (sInstance == null) {
            sInstance = new LocationServiceHoursBackFile();
            readLocalObject();
        }
        return sInstance;
    }

    private static void readLocalObject() {
        ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
        readFileAsyn.setOnReadFileAsyncListener(sInstance);
        readFileAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void readObject(Object object) {
        // Callback of the read started in getInstance; it overwrites the cache with whatever
        // object that read produces, whenever it finishes.
        locationServiceHours = (LocationServiceHours) object;
    }
}
