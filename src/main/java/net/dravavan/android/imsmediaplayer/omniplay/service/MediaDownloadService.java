/*
 * Downloads the media files of the primary and CiC playlists one at a time and records the result
 * in the local media plan table. Each ACTION_DOWNLOAD intent picks one task from the primary list
 * if any is left, otherwise from the CiC list, preferring a task whose play window covers the
 * current time, and hands it to a one-thread executor. The worker runnable picks a storage
 * directory, frees space, skips files already present and valid, resolves the URL by media type,
 * streams into a .tmp file, then renames it or encrypts its header and verifies it by SHA-1 or by
 * size. Its finally block removes the task and posts ACTION_DOWNLOAD again after five seconds, so
 * the service loops until both lists are empty and then posts a PlayMediaEvent. The task lists,
 * the stop flag and the downloading flag live in PlayerApp and are shared with other code.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayStatusInfo;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.TidalSessionBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo.MediaType;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MediaPlanFilesStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.tidal.TidalSessionResult;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadProgressEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.FileDownloadedEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;
import net.dravavan.android.imsmediaplayer.omniplay.utils.WiMPUrlLoadTask;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MediaDownloadService extends Service {

	/**
	 * ACTION_DOWNLOAD runs one step of the download loop; ACTION_CLEAR_TASKS stops the loop.
	 */
	public static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";
	public static final String ACTION_CLEAR_TASKS = "ACTION_CLEAR_TASKS";

	public static final String CIC_MEDIA_DOWNLOAD = "CIC_MEDIA_DOWNLOAD";

	/**
	 * Key under which the finished MediaInfo is passed to ReportMediaFileStatusService.
	 */
	public static final String EXTRA_KEY_MEDIA_INFO = "EXTRA_KEY_MEDIA_INFO";

	/**
	 * Bound to the main looper, so bus events and the rescheduling of the next download run on the
	 * main thread rather than on the download worker.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * A single thread keeps downloads strictly sequential. The executor is also handed to
	 * PlayerApp, and it is set to null on clear so that the next download creates a fresh pool.
	 */
	public static ExecutorService mExecutorService;
	private ImsContentServer mImsContentServer;

	/**
	 * Set in onStartCommand before a CiC task is submitted. The worker reads it to pick the task
	 * list, progress reporting and events, and resets it to false in its finally block.
	 */
	private boolean isThisCiCDownload;

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.v(MediaDownloadService.class.getSimpleName() + " created.");
		// Used only by reportMediaPlanFilesStatus to send file counts to the server.
		mImsContentServer = PlayerApp.getInstance().getImsContentServer();
	}

	/**
	 * Sends ACTION_DOWNLOAD to this service again, so each finished task triggers the selection of
	 * the next one.
	 */
	private final Runnable mDownloadNextTrackRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(getApplicationContext(),
					MediaDownloadService.class);
			intent.setAction(ACTION_DOWNLOAD);
			startService(intent);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// With START_STICKY the system may restart the service with a null intent, which is
		// ignored here.
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equalsIgnoreCase(ACTION_DOWNLOAD)) {
				// first download main playlist and then CiC
				if (PlayerApp.getInstance()
						.getRunningPrimaryMediaDownloadTasks().size() > 0
						&& isMediaAllowToDoDownload()) {
					PlayerApp.getInstance().setIsDownloading(true);
					// Prefers the task scheduled to play now; if none matches, the head of the
					// list is taken.
					MediaInfo mediaInfoToDownload = getScheduledMediaInfo(PlayerApp
							.getInstance()
							.getRunningPrimaryMediaDownloadTasks());
					if (mediaInfoToDownload == null) {
						mediaInfoToDownload = PlayerApp.getInstance()
								.getRunningPrimaryMediaDownloadTasks().get(0);
					}

					prepareAndExecuteDownload(mediaInfoToDownload);
				} else if (PlayerApp.getInstance()
						.getRunningCiCMediaDownloadTasks().size() > 0
						&& isMediaAllowToDoDownload()) {

					PlayerApp.getInstance().setIsDownloading(true);
					// Must be set before submission because the runnable reads this field when it
					// runs, not when it is created.
					isThisCiCDownload = true;
					MediaInfo mediaInfoToDownload = getScheduledMediaInfo(PlayerApp
							.getInstance()
							.getRunningCiCMediaDownloadTasks());
					if (mediaInfoToDownload == null) {
						mediaInfoToDownload = PlayerApp.getInstance()
								.getRunningCiCMediaDownloadTasks().get(0);
					}
					prepareAndExecuteDownload(mediaInfoToDownload);
				} else {
					// Reached when both lists are empty or downloading is disallowed in service
					// hours, so playback is told to proceed without waiting for files.
					PlayerApp.getInstance().setIsDownloading(false);
					// nothing left to download: post a PlayMediaEvent on the main thread
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							PlayerApp
									.getInstance()
									.getBus()
									.post(new PlayMediaEvent(
											false,
											PlayerApp.getInstance()
													.isPrimaryMediaPlanChangeUrgent()));

						}
					});
					
					L.v("PlayerApp.getInstance().getRunningPrimaryMediaDownloadTasks().size() = "
							+ PlayerApp.getInstance()
									.getRunningPrimaryMediaDownloadTasks()
									.size());
					L.v("PlayerApp.getInstance().getRunningCiCMediaDownloadTasks().size() = "
							+ PlayerApp.getInstance()
									.getRunningCiCMediaDownloadTasks()
									.size());
				}
			} else if (intent.getAction().equalsIgnoreCase(ACTION_CLEAR_TASKS)) {
				// stop downloading
				PlayerApp.getInstance().setIsDownloading(false);

				// shutdown download executor
				if (mExecutorService != null) {
					// shutdownNow interrupts the running worker; its read loop checks for
					// interruption and returns, leaving the .tmp file behind.
					mExecutorService.shutdownNow();
					mExecutorService = null;
				}
				
				// Only the primary list is cleared; CiC tasks remain queued.
				PlayerApp.getInstance()
						.getRunningPrimaryMediaDownloadTasks().clear();
			}
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	/**
	 * Returns the first media that plays today and whose from/to times, in seconds of the day,
	 * enclose the current time. Example: at 10:00 now is 36000, so a window of 28800 to 43200
	 * matches. Returns null when none matches.
	 */
	private MediaInfo getScheduledMediaInfo(List<MediaInfo> runningTasks) {
		for (MediaInfo mediaInfo : runningTasks) {
			if (Utils.isTodayPlay(mediaInfo)
					&& DateTime.now().getSecondOfDay() >= mediaInfo
							.getMFFromTime()
					&& DateTime.now().getSecondOfDay() <= mediaInfo
							.getMFToTime()) {
				return mediaInfo;
			}
		}
		return null;
	}

	/**
	 * Returns false only when service hours are known, the current time falls within them, and a
	 * player config exists that forbids downloading in service hours. Missing hours or a missing
	 * config allow the download.
	 */
	private boolean isMediaAllowToDoDownload() {
		// check whether downloading is allowed within service hours
		LocationServiceHours locationServiceHours = LocationServiceHoursBackFile
				.getInstance().getLocationServiceHours();
		if (locationServiceHours != null) {
			boolean serviceAvailable = UIUtils
					.isWithinServiceHours(locationServiceHours);
			PlayerConfig mPlayerConfig = PlayerConfigBackFile.getInstance()
					.getPlayerConfig();
			if (serviceAvailable && mPlayerConfig != null
					&& !mPlayerConfig.isDownloadInServiceHours()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A null media is ignored. The pool is created lazily, so a new one is built after
	 * ACTION_CLEAR_TASKS nulls it.
	 */
	private void prepareAndExecuteDownload(MediaInfo mediaInfoToDownload) {
		if (mediaInfoToDownload != null) {
			if (mExecutorService == null)
				mExecutorService = Executors.newFixedThreadPool(1);
			
			PlayerApp.getInstance()
			.setDownloadExecutorService(mExecutorService);

			mExecutorService
					.execute(new MediaDownloadRunnable(mediaInfoToDownload));
			L.v("Media download task added: "
					+ mediaInfoToDownload.getFileName());
		}
	}

	/**
	 * Downloads and verifies one media file. It runs on the executor thread, and its finally block
	 * always schedules the next loop step.
	 */
	private class MediaDownloadRunnable implements Runnable {
		private final MediaInfo mMediaInfo;
		/**
		 * The last progress decile reported, so each multiple of ten is posted only once per
		 * change.
		 */
		private int mLastProgress;

		private MediaDownloadRunnable(MediaInfo mediaInfo) {
			mMediaInfo = mediaInfo;
		}

		@Override
		public void run() {
			try {
				// Clears any stop request left over from a previous task.
				PlayerApp.getInstance().setDownloadStop(false);
				if (mMediaInfo == null)
					return;
				else if (!mMediaInfo.isExistsOnServer())
					return;

				L.v("Media download task started: "
						+ mMediaInfo.getFileName());

				// choose storage location and update media info in local cache
				File mediaStorageRoot = FileUtils.getMediaStorageDirectory();

				// An unknown size is assumed to be 30 MiB (31457280 bytes) for the free-space
				// checks.
				long fileSize = 30 * 1048576;

				if (mMediaInfo.getFileSize() > 0)
					fileSize = mMediaInfo.getFileSize();

				// On API 23 and later with external storage mounted, the internal directory is
				// chosen when the external root is missing or would keep 600 MiB or less after the
				// file. Example: 700 MiB free with a 150 MiB file leaves 550, so internal storage
				// is used. Without mounted external storage, an existing path is kept.
				if (Build.VERSION.SDK_INT >= 23){
					if (FileUtils.IS_EXTERNAL_STORAGE_MOUNTED) {
						File mediaStorageRootInternal = FileUtils.getInternalMediaDirectory();
						if (mediaStorageRoot.exists()) {
							if (mediaStorageRoot.getFreeSpace() - fileSize <= 600 * 1048576) {
								L.d("Try to download in internal storage, low disk space [EXTERNAL STORAGE] (< 600 MB) " + mMediaInfo.getFileName() + " : " + mediaStorageRoot.getFreeSpace());
								mMediaInfo.setLocalFilePath(mediaStorageRootInternal.getPath());
							} else {
								mMediaInfo.setLocalFilePath(mediaStorageRoot.getPath());
							}
						}else{
							mMediaInfo.setLocalFilePath(mediaStorageRootInternal.getPath());
						}
					}else{
						if (TextUtils.isEmpty(mMediaInfo.getLocalFilePath()))
							mMediaInfo.setLocalFilePath(mediaStorageRoot.getPath());
					}
				}else {
					L.d("Path: " + mediaStorageRoot.getPath());
					mMediaInfo.setLocalFilePath(mediaStorageRoot.getPath());
				}
				// Persists the chosen path before downloading, so the table points where the file
				// will be written.
				MediaInfo.updateMediaInLocal(PlayerApp.getInstance(),mMediaInfo,isThisCiCDownload, MediaPlanTable.CONTENT_URI);

				// check file size and existence
				File file = mMediaInfo.getMediaDownloadLocalFile();
				
				L.d("Path: " + file.getPath());
				
				// Parent folders are created when missing; if that fails the task ends, and the
				// finally block still removes it and reschedules.
				if (!file.exists()) {
					if (file.getParentFile() != null) {
						if (!file.getParentFile().exists()) {
							if (!file.getParentFile().mkdirs()) {
								L.e("Cant create folders: "
										+ file.getParentFile());
								return;
							}
						}
					}
				}

				// Tries to delete old media if free space minus the file size is 600 MB or less
				if ((file.getParentFile() != null)
						&& mediaStorageRoot.getFreeSpace()-fileSize <= 600 * 1048576) {

					L.d("low disk space (< 600 MB + FileSizeOfMediaToBeDownloaded), try to free storage "
							+ mMediaInfo.getFileName()
							+ " : "
							+ String.valueOf(file.getParentFile()
									.getFreeSpace()));

					// Asks for 600 MiB plus the file size. If that much cannot be freed, the task
					// ends without downloading. Free space is measured on the media storage root
					// even when the internal directory was chosen.
					if (!FileUtils.tryToFreeStorage(600 * 1048576 + fileSize,
							PlayerApp.getInstance(), MediaPlanTable.CONTENT_URI)) {
							L.d("low disk space (< 600 MB + FileSizeOfMediaToBeDownloaded) "
									+ mMediaInfo.getFileName()
									+ " : "
									+ String.valueOf(file.getParentFile()
											.getFreeSpace()));
							return;
					}
				}

				// The barcode holds the expected SHA-1; only a 40-character value is treated as a
				// hash, since SHA-1 in hex is 40 characters long.
				String sha1 = mMediaInfo.getMediaBarCode();

				// Three early exits for an existing file: TIDAL, FRY or ISM media count as present
				// if the file exists; a non-hash barcode with a matching size counts; otherwise
				// the hash must match. A failing existing file falls through and is downloaded
				// again.
				boolean fileExists = file.exists();
				// check if exists and file
				if (fileExists
						&& (mMediaInfo.getMediaType() == MediaType.TIDAL || mMediaInfo.getMediaType() == MediaType.FRY 
						|| !TextUtils.isEmpty(mMediaInfo.getISMFileName()))) {
					// no size or SHA1 check for these media
					mMediaInfo.setExistsLocal(true);
					// update vg tv media size to local file size
					if (mMediaInfo.getMediaType() == MediaType.VG_TV_VIDEO
							&& file.length() > 0)
						mMediaInfo.setFileSize(file.length());

					MediaInfo.updateMediaInLocal(PlayerApp.getInstance(),
							mMediaInfo, isThisCiCDownload,
							MediaPlanTable.CONTENT_URI);
					return;
				} else if (fileExists
						&& sha1.length() != 40
						&& file.length() == mMediaInfo.getFileSize()) {
					// skip checking for invalid sha1
					mMediaInfo.setExistsLocal(true);
					MediaInfo.updateMediaInLocal(PlayerApp.getInstance(),
							mMediaInfo, isThisCiCDownload,
							MediaPlanTable.CONTENT_URI);
					return;
				} else if (fileExists) {
					// A mismatching or empty checksum falls through to a fresh download that
					// replaces the file.
					String checksum = FileUtils.sha1Checksum(file);
					if (!TextUtils.isEmpty(checksum)
							&& checksum.equals(sha1)) {
						mMediaInfo.setExistsLocal(true);
						MediaInfo.updateMediaInLocal(PlayerApp.getInstance(),
								mMediaInfo, isThisCiCDownload,
								MediaPlanTable.CONTENT_URI);
						return;
					}
				}

				// Default server URL with the media id filled into %d; TIDAL, FRY and VG TV media
				// replace it below.
				String txUrl = mMediaInfo
						.getMediaUrl(Utils.getServiceUrl()
								+ "/downloadhandler.ashx?CONTEXT=YOUR_DOWNLOAD_CONTEXT&ID=%d");

				// TIDAL needs a player config and a session whose credentials match the licence.
				// Otherwise it logs in again; execute().get() blocks this worker until the login
				// finishes.
				if (mMediaInfo.getMediaType() == MediaType.TIDAL) {
					TidalSessionResult session = TidalSessionBackFile
							.getInstance().getTidalSession();
					PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
					
					if(playerConfig==null){
						return;
					}else if (session == null) {
						// new login attempt
						PlayerApp.TidalSession tidalSession = new PlayerApp.TidalSession();
						tidalSession.execute().get();
					}else if (!(session.getUsername().equals(playerConfig.getLicenceUserName()) && session.getPassword().equals(playerConfig.getLicencePassword()))) {
						TidalSessionBackFile.getInstance().setTidalSession(null);
						PlayerApp.TidalSession tidalSession = new PlayerApp.TidalSession();
						tidalSession.execute().get();
					}
					// Re-read after the login attempt; if there is still no session, the task
					// ends.
					session = TidalSessionBackFile.getInstance().getTidalSession();
					if (session == null){
						return;
					}
					PlayerApp.getInstance().setLastRequestedMediaID(
							mMediaInfo.getMediaID());
					// A null URL or the STREAM_NOT_ALLOWED answer ends the task without a
					// download.
					txUrl = WiMPUrlLoadTask
							.getTidalUrl((int) mMediaInfo.getMediaID());
					if (txUrl == null || txUrl.equalsIgnoreCase("STREAM_NOT_ALLOWED")){
						L.d("mediaUrl is null");
						return;
					}
				} else if (mMediaInfo.getMediaType() == MediaType.FRY) {
					// new fry url will be available in filename field
					if (mMediaInfo.getFileName() == null){
						L.v("fry stream url is null");
						return;
					}
					// For FRY media the file name field holds the stream URL.
					txUrl = mMediaInfo.getFileName();
				} else if (mMediaInfo.getMediaType() == MediaType.VG_TV_VIDEO){
					if (TextUtils.isEmpty(mMediaInfo.getDownloadURL())){
						L.v("vg tv download url is null");
						return;
					}
					// VG TV media download from their own URL and end the task when it is empty.
					txUrl = mMediaInfo.getDownloadURL();
				}

				L.d("Url: " + txUrl + ", Id: "
						+ mMediaInfo.getMediaID() + " Media Name:"
						+ mMediaInfo.getMediaTitle() + "  "
						+ mMediaInfo.isCiCMedia());

				InputStream input = null;
				OutputStream output = null;
				int count = 0;
				long total = 0;
				try {
					// Writing into a .tmp sibling keeps a partial download from replacing the real
					// file.
					File tmpFile = new File(file.getParent(), file.getName()
							+ ".tmp");
					URL url = new URL(txUrl);
					URLConnection connection = url.openConnection();
					// A stalled server fails the file instead of holding the download thread.
					connection.setConnectTimeout(60000);
					connection.setReadTimeout(60000);
					connection.connect();
					input = new BufferedInputStream(connection.getInputStream());
					// Exposes the stream through PlayerApp so that other code can reach the
					// running download.
					PlayerApp.getInstance().setCurrentMediaInputInputStream(input);
					output = new BufferedOutputStream(new FileOutputStream(
							tmpFile));

					// Returns -1 when the server sends no length; the value is an int, so lengths
					// above 2 GiB do not fit.
					int lengthOfFile = connection.getContentLength();

					// 256 KiB reads by default, reduced to 16 KiB when the content type is "A",
					// streaming is allowed and audio is playing.
					int BUFFER_SIZE = 256 * 1024;

					PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
					if(playerConfig != null){
						if (playerConfig.getContentType() != null && playerConfig.getContentType().equalsIgnoreCase("A")){
							if(playerConfig.isAllowStreaming()){
								if (PlayerApp.getInstance().isPlayingAudio()) {
									BUFFER_SIZE = 16 * 1024;
								}
							}
						}
					}

					byte[] data = new byte[BUFFER_SIZE];

					// Reports 0 % and stamps the progress time before the first read.
					postProgress(lengthOfFile, 0, 0);
					PlayStatusInfo.getInstance().setLastDownloadProgressTime(
							DateTime.now().getMillis());
					while ((count = input.read(data)) != -1) {
						// Set by shutdownNow on ACTION_CLEAR_TASKS; the .tmp file is left as
						// written so far.
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						// The stop flag is raised from outside through PlayerApp; it is reset, the
						// streams are closed and the task ends, while finally still reschedules.
						if (PlayerApp.getInstance().isDownloadStop()){
							PlayerApp.getInstance().setDownloadStop(false);
							// close streams
							output.flush();
							output.close();
							input.close();
							return;
						}
						total += count;

						output.write(data, 0, count);

						// Percent of the announced length. Example: 5 MiB of 50 MiB gives 10. A
						// multiple of ten passed over within one read is not posted.
						int progress = (int) (total * 100 / lengthOfFile);
						// we report 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100
						if (progress % 10 == 0 && mLastProgress != progress) {
							mLastProgress = progress;
							L.d(mMediaInfo.getFileName() + " progress: "
									+ progress + " Media name:"
									+ mMediaInfo.getMediaTitle());
							postProgress(lengthOfFile, total, progress);
							PlayStatusInfo.getInstance()
									.setLastDownloadProgressTime(
											DateTime.now().getMillis());
						}
					}

					// completed download
					postProgress(lengthOfFile, total, 100);
					// Streams are closed before the file is replaced so the .tmp content is
					// complete on disk.
					output.flush();
					output.close();
					input.close();

					// The old file is removed first so that the rename or encrypted write can take
					// its name.
					if (file.exists()) {
						// delete existing file
						FileUtils.deleteFile(file);
					}

					// TIDAL files over 1 MiB and FRY files over 100 KiB have their first 512 bytes
					// encrypted; smaller ones and all other types are renamed unchanged.
					if (mMediaInfo.getMediaType() == MediaType.TIDAL
							&& tmpFile.length() > 1 * 1024 * 1024) {
						// encrypt only first 512 bytes and save as permanent file
						encryptAudio(tmpFile, file, 512);
					}else if (mMediaInfo.getMediaType() == MediaType.FRY
							&& tmpFile.length() > 100 * 1024) {
						// encrypt only first 512 bytes and save as permanent file
						encryptAudio(tmpFile, file, 512);
					} else
						tmpFile.renameTo(file);
				} catch (Exception e) {
					// Download errors are only logged; the checks below then judge the result by
					// whether the final file exists.
					L.e("Error", e);
				}

				L.d(mMediaInfo.getFileName() + " download completed");

				// The modification time is set to now, and the file is then verified before it is
				// marked as present locally.
				if (file.exists()) {
					// set modification time to now
					boolean result = file.setLastModified(System
							.currentTimeMillis());
					L.v("time set result in the file " + result
							+ "  time: " + new Date(file.lastModified()));

					// Regular media are checked by SHA-1 when the barcode is a 40-character hash,
					// otherwise by exact size. On a mismatch existsLocal is not set and the file
					// stays on disk.
					if (mMediaInfo.getMediaType() != MediaType.TIDAL
							&& !(mMediaInfo.getMediaType() == MediaType.FRY)
							&& TextUtils.isEmpty(mMediaInfo.getISMFileName())) {
						L.v("SHA1: " + sha1 + ", length: "
								+ sha1.length());
						if (sha1.length() == 40) {
							L.v("Checking SHA1 hash sum...");
							String checksum = FileUtils.sha1Checksum(file);
							if (!TextUtils.isEmpty(checksum) && checksum.equals(sha1)) {
								mMediaInfo.setExistsLocal(true);
								MediaInfo.updateMediaInLocal(
										PlayerApp.getInstance(), mMediaInfo,
										isThisCiCDownload,
										MediaPlanTable.CONTENT_URI);
								L.d("SHA1 hash correct.");
							} else {
								L
										.w("SHA1 mismatch for file: "
												+ mMediaInfo.getFileName());
							}
						} else {
							if (file.length() == mMediaInfo.getFileSize()) {
								mMediaInfo.setExistsLocal(true);
								MediaInfo.updateMediaInLocal(
										PlayerApp.getInstance(), mMediaInfo,
										isThisCiCDownload,
										MediaPlanTable.CONTENT_URI);
							} else
								L
										.w("SHA1 not found, file sizes mismatch!");
						}
					} else {
						// TIDAL, FRY and ISM media count as present once the file exists; VG TV
						// media take the actual file length as their size.
						mMediaInfo.setExistsLocal(true);
						// update vg tv media size to local file size
						if (mMediaInfo.getMediaType() == MediaType.VG_TV_VIDEO
								&& file.length() > 0)
							mMediaInfo.setFileSize(file.length());

						MediaInfo.updateMediaInLocal(PlayerApp.getInstance(),
								mMediaInfo, isThisCiCDownload,
								MediaPlanTable.CONTENT_URI);
						L.v("updateMediaInfoLocalCache: true: "
								+ mMediaInfo.getFileName());
					}
				} else {
					L.w("File not exists: "
							+ file.getAbsolutePath());
				}

				// Runs whenever no exception escaped, even if verification failed above.
				reportFileDownloaded();
			} catch (Exception e) {
				L.e("Error in downloading file ", e);
			} finally {
				// Always runs: the stop flag is cleared, the media is removed from the list chosen
				// by isThisCiCDownload, and the next step is queued.
				PlayerApp.getInstance().setDownloadStop(false);
				if (mMediaInfo != null) {
					if (isThisCiCDownload)
						PlayerApp.getInstance()
								.getRunningCiCMediaDownloadTasks()
								.remove(mMediaInfo);
					else
						PlayerApp.getInstance()
								.getRunningPrimaryMediaDownloadTasks()
								.remove(mMediaInfo);

					isThisCiCDownload = false;
				}
				if (mDownloadNextTrackRunnable != null) {
					// Removing pending callbacks first keeps only one queued restart at a time.
					mHandler.removeCallbacks(mDownloadNextTrackRunnable);
				}

				mHandler.postDelayed(mDownloadNextTrackRunnable,
						TimeUnit.SECONDS.toMillis(5));
			}
		}

		/**
		 * Reads the first sizeToEncrypt bytes, writes them encrypted by FileUtils.encrypt, copies
		 * the rest unchanged, then deletes the source. On any exception the source is renamed to
		 * the output, so the file is kept unencrypted.
		 */
		private void encryptAudio(File sourceFile, File outputFile,
				long sizeToEncrypt) {

			try {
				byte[] headerArr = new byte[(int) sizeToEncrypt];
				InputStream fiStream = new FileInputStream(sourceFile);
				fiStream.read(headerArr);
				headerArr = FileUtils.encrypt(headerArr);

				FileOutputStream fout = new FileOutputStream(outputFile);
				fout.write(headerArr);

				// For 512 this is 512 / 2 * 1024 = 262144 bytes per copy chunk.
				int sizeSingle = (int) (sizeToEncrypt / 2 * 1024);
				byte[] restchunk = new byte[sizeSingle];
				int count;
				while ((count = fiStream.read(restchunk)) > 0) {
					fout.write(restchunk, 0, count);
				}
				fout.close();
				fiStream.close();
				sourceFile.delete();

				L.v("Filesize downloaded after encryption: "
						+ outputFile.length());
			} catch (Exception e) {
				L.e("FileUtils.encrypt: ", e);
				sourceFile.renameTo(outputFile);
			}
		}

		// subservice to report file status (downloaded, progress...)
		private void reportFileDownloaded() {

			// Only primary downloads start ReportMediaFileStatusService with the media info.
			if (!isThisCiCDownload) {
				Intent intent = new Intent(getApplicationContext(),
						ReportMediaFileStatusService.class);
				intent.putExtra(EXTRA_KEY_MEDIA_INFO, mMediaInfo);
				startService(intent);
			}

			// Copied into a final variable so the posted runnable keeps the value even after
			// finally resets the field.
			final boolean isCiCDownload = isThisCiCDownload;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					PlayerApp.getInstance().getBus()
							.post(new FileDownloadedEvent(isCiCDownload));
				}
			});
		}

		private void postProgress(final int fileLength, final long total,
				final int progress) {
			// Progress is posted only for primary downloads; on the main thread the downloading
			// flag is set again and the event goes to the bus.
			if (!isThisCiCDownload)
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						PlayerApp.getInstance().setIsDownloading(true);
						FileDownloadProgressEvent fileDownloadProgressEvent = new FileDownloadProgressEvent(
								mMediaInfo.getFileName(), fileLength, total,
								progress, mMediaInfo.getMediaID(), mMediaInfo.getMediaTitle());
						PlayerApp.getInstance().getBus()
								.post(fileDownloadProgressEvent);
					}
				});
		}
	}

	/**
	 * Updates the media plan row matching the media id through the content resolver, and reports
	 * file counts to the server when asked.
	 */
	private void updateMediaInfoLocalCache(MediaInfo mediaInfo,
			boolean reportFilesStatus) {
		Uri mediaPlanRowUri = ContentUris.withAppendedId(
				MediaPlanTable.CONTENT_URI, mediaInfo.getMediaID());
		int rowsUpdated = getContentResolver().update(mediaPlanRowUri,
				mediaInfo.toContentValues(), null, null);
		L.d("Updated " + rowsUpdated + " rows.");

		if (reportFilesStatus) {
			// report local file status to server
			reportMediaPlanFilesStatus();
		}

	}

	/**
	 * Counts every row of the media plan table as a file and counts as missing those that exist on
	 * the server, are not links or stream types, and are not stored locally. The counts are then
	 * sent asynchronously, and success or failure is only logged.
	 */
	private void reportMediaPlanFilesStatus() {
		PlayerConfig playerConfig = PlayerConfigBackFile.getInstance()
				.getPlayerConfig();

		if (playerConfig == null) {
			L.w("Player config not found");
		} else {
			int numberOfFiles = 0;
			int numberOfFilesMissing = 0;

			Cursor mediaPlanTableCursor = getContentResolver().query(
					MediaPlanTable.CONTENT_URI, null, null, null, null);
			while (mediaPlanTableCursor.moveToNext()) {
				numberOfFiles++;
				MediaInfo mediaInfo = new MediaInfo(mediaPlanTableCursor);
				// ISM, DRM, DB_ISM, DB_BROADCAST, DB_DRM, YouTube and link media are not counted
				// as missing.
				if (mediaInfo.isExistsOnServer() && !mediaInfo.isLink()
						&& mediaInfo.getMediaType() != MediaType.ISM
						&& mediaInfo.getMediaType() != MediaType.DRM
						&& mediaInfo.getMediaType() != MediaType.DB_ISM
						&& mediaInfo.getMediaType() != MediaType.DB_BROADCAST
						&& mediaInfo.getMediaType() != MediaType.DB_DRM
						&& mediaInfo.getMediaType() != MediaType.YOUTUBE
						&& !mediaInfo.isExistsLocal()) {
					numberOfFilesMissing++;
				}
			}
			mediaPlanTableCursor.close();

			// The true argument is passed as given, together with the machine application id and
			// both counts.
			MediaPlanFilesStatusRequestData mediaPlanFilesStatusRequestData = new MediaPlanFilesStatusRequestData(
					playerConfig.getMachineApplicationId(), true, numberOfFiles,
					numberOfFilesMissing);

			mImsContentServer.reportMediaPlanFilesStatus(
					mediaPlanFilesStatusRequestData, new Callback<Response>() {
						@Override
						public void success(Response response,
								Response response2) {
							L.v("Media plan files status updated");
						}

						@Override
						public void failure(RetrofitError error) {
							L.w(
									"reportMediaPlanFilesStatus: "
											+ error.getMessage(), error);
						}
					});
		}
	}
}
