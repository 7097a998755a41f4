/*
 * Keeps a single session result both in memory and in tidal_session_backup.ser under the internal
 * configuration directory, using Java object serialization. Callers go through getInstance.
 * setTidalSession stores the value and writes the file at once, while getTidalSession answers from
 * memory and reads the file only when nothing is held yet. Reads and writes share lockObject, so
 * file access from this instance does not overlap.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

public class TidalSessionBackFile {
	private TidalSessionResult tidalSessionResult;

	public static final int UNAUTHORIZED = 401;

	private final Object lockObject = new Object();

	private void writeTidalSession() {
		synchronized (lockObject) {
			try {
				File file = new File(FileUtils.getInternalConfigurationDirectory(), "tidal_session_backup.ser");

				FileOutputStream fileOut = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(fileOut);

				out.writeObject(tidalSessionResult);
				out.close();
			} catch (Exception ex) {
				L.e("Tidal Session write Error: " + ex.getMessage());
			}
		}
	}

	private TidalSessionResult readTidalSession() {
		synchronized (lockObject) {
			try {
				File file = new File(FileUtils.getInternalConfigurationDirectory(), "tidal_session_backup.ser");

				FileInputStream fileIn = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fileIn);
				tidalSessionResult = (TidalSessionResult) in.readObject();
				in.close();

				return tidalSessionResult;
			} catch (Exception ex) {
				// On any failure, such as a missing or incompatible file, the field is left
				// unchanged and returned below, which is null if nothing was set or loaded before.
				L.e("Tidal Session read Error: " + ex.getMessage());
			}
		}

		return tidalSessionResult;
	}

	/**
	 * Returns null without touching the disk only when nothing is cached and the file is absent.
	 */
	public TidalSessionResult getTidalSession() {
		TidalSessionResult result = tidalSessionResult;
		if (result == null) {
			File file = new File(FileUtils.getInternalConfigurationDirectory(), "tidal_session_backup.ser");
			if (file.exists()) {
				result = readTidalSession();
			} else {
				return null;
			}
		}

		return result;
	}

	public void setTidalSession(TidalSessionResult tidalSession) {
		this.tidalSessionResult = tidalSession;
		writeTidalSession();
	}

	private static TidalSessionBackFile sInstance;

	public static synchronized TidalSessionBackFile getInstance() {
		if (sInstance == null) {
			sInstance = new TidalSessionBackFile();
		}
		return sInstance;
	}
}
