/*
 * Keeps one ChannelDTO, the last channel info, in memory and mirrors it to a file shared by every
 * read and write. getInstance creates the single instance and starts a background read whose
 * callback fills the field. getLastChannelInfo falls back to a blocking read when the field is
 * still null and the file exists, and setLastChannelInfo updates the field and then starts a
 * write.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

public class LastChannelInfoBackFile implements ReadFileAsyn.OnReadFileAsyncListener {

	private static final String FILE_NAME = "last_channel_info_backup.ser";

	private static LastChannelInfoBackFile sInstance;

	private ChannelDTO lastChannelInfo;

	private final Object lockObject = new Object();

	private void writeLastChannelInfo() {
		synchronized (lockObject) {
			try {
				WriteFileAsyn writeFileAsyn = new WriteFileAsyn(FILE_NAME,
						lastChannelInfo);
				writeFileAsyn.execute();
			} catch (Exception e) {
				L.e("Last Channel Info write Error: " + e.getMessage());
			}
		}
	}

	private ChannelDTO readLastChannelInfo() {
		synchronized (lockObject) {
			try {
				ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
				// get() blocks the caller until the read task finishes. A failed cast or read
				// lands in the catch, and the field keeps its old value.
				lastChannelInfo = (ChannelDTO) readFileAsyn.execute().get();
				if (lastChannelInfo == null) {
					L.e("Last Channel Info read Error");
				}
			} catch (Exception e) {
				L.e("Last Channel Info read Error: " + e.getMessage());
			}
		}
		return lastChannelInfo;
	}

	public ChannelDTO getLastChannelInfo() {
		if (lastChannelInfo == null) {
			File file = new File(FileUtils.getInternalConfigurationDirectory(),
					FILE_NAME);
			if (file.exists()) {
				lastChannelInfo = readLastChannelInfo();
			} else {
				// With no file, the result is null and the next call checks again.
				return null;
			}
		}
		return lastChannelInfo;
	}

	public void setLastChannelInfo(ChannelDTO lastChannelInfo) {
		this.lastChannelInfo = lastChannelInfo;
		writeLastChannelInfo();
	}

	public static synchronized LastChannelInfoBackFile getInstance() {
		if (sInstance == null) {
			sInstance = new LastChannelInfoBackFile();
			// This must follow the assignment, since readLocalObject registers sInstance as the
			// listener.
			readLocalObject();
		}
		return sInstance;
	}

	private static void readLocalObject(){
		ReadFileAsyn readFileAsyn = new ReadFileAsyn(FILE_NAME);
		readFileAsyn.setOnReadFileAsyncListener(sInstance);
		readFileAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Whenever the startup read completes, this replaces the field, even if setLastChannelInfo has
	 * stored a value in the meantime.
	 */
	@Override
	public void readObject(Object obj) {
		lastChannelInfo = (ChannelDTO)obj;
	}
}
