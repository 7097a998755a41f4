/*
 * Keeps one cached DbMachineLocation and stores it with plain Java serialization in
 * db_machine_location_backup.ser under the internal configuration directory. setDbMachineLocation
 * replaces the cache and rewrites the file at once on the calling thread. getDbMachineLocation
 * returns the cache, or loads the file when the cache is null. Both file operations run under one
 * lock, so within this singleton a read and a write of the file do not interleave.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

public class MachineDbLocationBackFile {

    private DbMachineLocation dbMachineLocation;
    private final Object lockObject = new Object();

    private static MachineDbLocationBackFile sInstance;

    private void writeDbMachineLocation() {
        synchronized (lockObject) {
            try {
                File internalConfigFile = new File(FileUtils.getInternalConfigurationDirectory(), "db_machine_location_backup.ser");
                // Opening without append truncates the file, so each write replaces the previous
                // backup. If writeObject fails, for example on a DbMachineLocation that is not
                // Serializable, the exception is only logged.
                FileOutputStream fileOut = new FileOutputStream(internalConfigFile);
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(dbMachineLocation);
                out.close();
            } catch (Exception e) {
                L.e("DB Machine Location write Error: " + e.getMessage());
            }
        }
    }

    private DbMachineLocation readDBMachineLocation() {
        synchronized (lockObject) {
            try {
                File internalConfigFile = new File(FileUtils.getInternalConfigurationDirectory(), "db_machine_location_backup.ser");
                FileInputStream fis = new FileInputStream(internalConfigFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                dbMachineLocation = (DbMachineLocation) ois.readObject();
                ois.close();
                return dbMachineLocation;
            } catch (Exception e) {
                L.e("DB Machine Location read Error: " + e.getMessage());
            }
        }
        // Reached only after a failed read; it returns the cache unchanged, which is null on a
        // first load.
        return dbMachineLocation;
    }

    public DbMachineLocation getDbMachineLocation() {
        // The file is read only while the cache is null; a missing file gives null without
        // logging.
        if (dbMachineLocation == null) {
            File internalConfigFile = new File(FileUtils.getInternalConfigurationDirectory(),
                    "db_machine_location_backup.ser");
            if (!internalConfigFile.exists()) {
                return null;
            }
            return readDBMachineLocation();
        } else
            return dbMachineLocation;
    }

    public void setDbMachineLocation(DbMachineLocation dbMachineLocation) {
        this.dbMachineLocation = dbMachineLocation;
        writeDbMachineLocation();
    }

    public synchronized static MachineDbLocationBackFile getInstance() {
        if (sInstance == null) {
            sInstance = new MachineDbLocationBackFile();
        }
        return sInstance;
    }
}
