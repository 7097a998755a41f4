/*
 * Keeps one WeatherData in memory, backed by weather_data_backup.ser, and moves the file work onto
 * AsyncTask-based helpers. The first getInstance call starts a background read whose result
 * arrives in readObject and fills the cache. setWeatherData replaces the cache and starts an
 * asynchronous write. getWeatherData answers from the cache; if the background read has not filled
 * it yet and the file exists, it reads the file itself and waits for the result.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import android.os.AsyncTask;

import java.io.File;

import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.ReadFileAsyn;
import net.dravavan.android.imsmediaplayer.common.utils.WriteFileAsyn;

public class WeatherDataBackFile implements ReadFileAsyn.OnReadFileAsyncListener {

	private static final String FILE_NAME = "weather_data_backup.ser";

	private WeatherData weatherData;

	private final Object lockObject = new Object();

	private void writeWeatherData() {
		synchronized (lockObject) {
			try {
				new WriteFileAsyn(FILE_NAME, weatherData).execute();
			} catch (Exception ex) {
				L.e("Weather write Error: " + ex.getMessage());
			}
		}
	}

	private WeatherData readWeatherData() {
		synchronized (lockObject) {
			try {
				// get() blocks the calling thread until the read task finishes, so this path is
				// synchronous even though the helper is asynchronous.
				weatherData = (WeatherData) new ReadFileAsyn(FILE_NAME).execute().get();
				if (weatherData == null) {
					L.e("Weather Data read Error");
				}

				return weatherData;
			} catch (Exception ex) {
				L.e("Weather Data read Error: " + ex.getMessage());
			}
		}

		return weatherData;
	}

	public WeatherData getWeatherData() {
		WeatherData result = weatherData;
		if (result == null) {
			File file = new File(FileUtils.getInternalConfigurationDirectory(), FILE_NAME);
			if (file.exists()) {
				result = readWeatherData();
			} else {
				return null;
			}
		}

		return result;
	}

	public void setWeatherData(WeatherData weatherData) {
		this.weatherData = weatherData;

		writeWeatherData();
	}

	private static WeatherDataBackFile sInstance;

	public static synchronized WeatherDataBackFile getInstance() {
		if (sInstance == null) {
			sInstance = new WeatherDataBackFile();

			// Must run after sInstance is assigned, because readLocalObject registers sInstance as
			// the listener.
			readLocalObject();
		}
		return sInstance;
	}

	private static void readLocalObject() {
		ReadFileAsyn readObject = new ReadFileAsyn(FILE_NAME);
		readObject.setOnReadFileAsyncListener(sInstance);
		readObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void readObject(Object object) {
		this.weatherData = (WeatherData) object;
	}
}
