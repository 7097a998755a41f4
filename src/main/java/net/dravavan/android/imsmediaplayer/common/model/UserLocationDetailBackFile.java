/*
 * Caches one UserLocation in memory and in db_user_location_detail_backup.ser under the internal
 * configuration directory through Java object serialization. setUserLocation replaces the value
 * and rewrites the file straight away. getUserLocationDetail returns the cached value and reads
 * the file only when the cache is null and the file exists. File access runs under lockObject, and
 * the single instance comes from the synchronized getInstance.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;

public class UserLocationDetailBackFile {
	private UserLocation userLocationDetail;

	private final Object lockObject = new Object();

	private void writeUserLocation() {
		synchronized (lockObject) {
			try {

				File file = new File(FileUtils.getInternalConfigurationDirectory(), "db_user_location_detail_backup.ser");

				FileOutputStream fileOut = new FileOutputStream(file);
				ObjectOutputStream out = new ObjectOutputStream(fileOut);

				out.writeObject(userLocationDetail);
				out.close();
			} catch (Exception ex) {
				L.e("DB user location detail write Error: " + ex.getMessage());
			}
		}

	}

	/**
	 * A successful read also refills the cache, so later getUserLocationDetail calls skip the
	 * disk.
	 */
	private UserLocation readUserLocationDetail() {
		synchronized (lockObject) {
			try {

				File file = new File(FileUtils.getInternalConfigurationDirectory(), "db_user_location_detail_backup.ser");

				FileInputStream fileIn = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fileIn);
				userLocationDetail = (UserLocation) in.readObject();
				in.close();

				return userLocationDetail;
			} catch (Exception ex) {
				// On failure the cache is left unchanged and returned, which is null when nothing
				// was set or loaded before.
				L.e("DB Machine Location read Error: " + ex.getMessage());
			}
		}

		return userLocationDetail;

	}

	public UserLocation getUserLocationDetail() {
		UserLocation result = userLocationDetail;
		if (result == null) {
			File file = new File(FileUtils.getInternalConfigurationDirectory(), "db_user_location_detail_backup.ser");

			if (file.exists()) {
				result = readUserLocationDetail();
			} else {
				return null;
			}
		}

		return result;
	}

	/**
	 * Passing null writes a serialized null, after which every read of the file yields null again.
	 */
	public void setUserLocation(UserLocation userLocationDetail) {
		this.userLocationDetail = userLocationDetail;
		writeUserLocation();
	}

	private static UserLocationDetailBackFile sInstance;

	public static synchronized UserLocationDetailBackFile getInstance() {
		if (sInstance == null) {
			sInstance = new UserLocationDetailBackFile();
		}
		return sInstance;
	}
}
