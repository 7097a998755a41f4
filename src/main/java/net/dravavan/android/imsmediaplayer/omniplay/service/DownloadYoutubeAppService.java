/*
 * Downloads a package from the configured server and installs it when it is missing, on rooted
 * devices only. onStartCommand checks for root and calls downloadYoutubeApp. That method either
 * stops the service through PlayerApp when the package is already installed, or queues a
 * FileDownload on a single-thread executor. FileDownload fetches the APK into a temp file under
 * the media storage directory, renames it on success and installs it with pm through su. After
 * three minutes, on the main-thread handler, it checks the result and asks PlayerApp to stop the
 * service.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

public class DownloadYoutubeAppService extends Service {

    // @formatter:off
    public static final long START_DELAY =          System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15);
    /**
     * Package checked with PlayerApp.isAppInstalled both before downloading and three minutes
     * after installing.
     */
    public static final String YOUTUBE_PACKAGE_NAME = "com.google.android.youtube";
    /**
     * Rebuilt from the stored server URL on every download attempt; static, so it is shared across
     * instances.
     */
    public static String YOUTUBE_DOWNLOAD_URL;
    /**
     * Subdirectory of the media storage directory that holds both the downloaded .apk and its .tmp
     * file.
     */
    public static final String YOUTUBE_APP_DIRECTORY = "youtube_app/";

    // @formatter:on

    private ExecutorService mExecutorService;
    /**
     * Created when the service is constructed on the main thread, so the post-install check runs
     * on the main looper and not on the executor thread.
     */
    private final Handler mHandler = new Handler();

    public DownloadYoutubeAppService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        L.v(DownloadYoutubeAppService.class.getSimpleName() + " created.");

        //currently set download allow only one youtube at the same time
        mExecutorService = Executors.newFixedThreadPool(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without root the install cannot run, so nothing is downloaded. START_STICKY still asks
        // the system to restart the service if it is killed.
        if (!SystemUtils.isRooted()) {
            L.w("No root access, can't install the youtube app");
            return START_STICKY;
        }

        downloadYoutubeApp();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void downloadYoutubeApp() {

        // An installed package ends the service without any network access.
        if (PlayerApp.getInstance().isAppInstalled(this, YOUTUBE_PACKAGE_NAME)) {
            L.v("Youtube app already exist");
            PlayerApp.getInstance().stopDownloadYoutubeAppService();

        } else {

            String localServerURL = PreferencesManager.getInstance().getServerUrl();
            if (TextUtils.isEmpty(localServerURL)) {
                L.v("Local server not set");
                return;
            }
            YOUTUBE_DOWNLOAD_URL = localServerURL + "/dbap/youtube.apk";
            // Each start queues another download. With one worker thread these run one after
            // another, and a later one finds the saved .apk and only reinstalls it.
            mExecutorService.execute(new FileDownload(YOUTUBE_DOWNLOAD_URL));
        }
    }

    private class FileDownload implements Runnable {

        private final String mUrl;

        private FileDownload(String url) {
            mUrl = url;
        }

        @Override
        public void run() {

            // A null URL deletes the whole download directory instead.
            if (mUrl != null) {

                downloadUpdateAndInstall(mUrl);

            } else {

                File updateDirectory = new File(FileUtils.getMediaStorageDirectory(), YOUTUBE_APP_DIRECTORY);
                deleteRecursive(updateDirectory);
            }
        }

        private void downloadUpdateAndInstall(String url) {

            L.v("Downloading youtube app...");

            // The local name is the last path segment without its extension:
            // ".../dbap/youtube.apk" gives "youtube", so the files become youtube.apk and
            // youtube.tmp. The segment must contain a dot for the second substring to succeed.
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));

            File updateDirectory = new File(FileUtils.getMediaStorageDirectory(), YOUTUBE_APP_DIRECTORY);
            if (!updateDirectory.exists()) {
                updateDirectory.mkdirs();
            }

            File file = new File(updateDirectory, String.format("%s.apk", fileName));
            L.v("File name: " + file.getAbsolutePath());

            // A finished .apk from an earlier run is installed directly, without downloading
            // again.
            if (file.exists()) {
                installYoutubeApk(file.getAbsolutePath());

                return;
            }

            // Downloading into a .tmp file and renaming only after success means an interrupted
            // download never leaves a partial .apk for the check above to install.
            File tempFile = new File(updateDirectory, String.format("%s.tmp", fileName));
            if (tempFile.exists()) {
                tempFile.delete();
            }

            boolean downloadFlag = downloadFile(url, tempFile);
            if (downloadFlag && tempFile.exists()) {
                tempFile.renameTo(file);
                installYoutubeApk(file.getAbsolutePath());
            }
        }

        private void deleteRecursive(File file) {
            try {
                if (file.exists()) {
                    // Children are deleted first because File.delete does not remove a non-empty
                    // directory.
                    if (file.isDirectory()) {
                        File[] files = file.listFiles();
                        for (File child : files) {
                            deleteRecursive(child);
                        }
                    }
                    file.delete();
                }
            } catch (Exception ex) {
                L.e(ex.getMessage());
            }
        }

        private boolean downloadFile(String webFileUrl, File localOutputFile) {
            try {
                URL url = new URL(webFileUrl);
                URLConnection connection = url.openConnection();
                connection.connect();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(connection.getInputStream());

                // Output stream to write file
                OutputStream output = new FileOutputStream(localOutputFile);

                long total = 0;
                int lenghtOfFile = connection.getContentLength();

                // Data is copied in chunks of up to 256 KiB per read from the buffered stream.
                byte data[] = new byte[256 * 1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Write data to file
                    output.write(data, 0, count);

                    long progress = (total * 100) / lenghtOfFile;
                }

                // Flushing output
                output.flush();

                // Closing streams
                output.close();
                input.close();

                // Returns true only after the whole stream was copied and both streams were
                // closed. Any IOException returns false, so the caller never renames or installs.
                return true;
            } catch (IOException e) {
                L.e("Error:" + e.getMessage());
                return false;
            }
        }

        private void installYoutubeApk(String fileNamePath) {

            L.v("Installing youtube apk: " + fileNamePath);

            File file = new File(fileNamePath);
            if (file.exists()) {

                try {
                    if (SystemUtils.isRooted()) {

                        // exec starts the su process and returns without waiting for pm to finish;
                        // -r lets pm replace an existing install.
                        Runtime.getRuntime().exec(new String[]{"su",
                                "-c", "pm install -r " + fileNamePath});

                        // Because the install runs in the background, the result is checked three
                        // minutes later. The service is asked to stop either way, and only success
                        // is logged.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (PlayerApp.getInstance().isAppInstalled(DownloadYoutubeAppService.this, YOUTUBE_PACKAGE_NAME)) {
                                    L.v("Youtube app successfully installed.");
                                }

                                PlayerApp.getInstance().stopDownloadYoutubeAppService();

                            }
                        }, TimeUnit.MINUTES.toMillis(3));

                    } else {
                        L.w("No root access, can't reboot device.");
                        return;
                    }
                } catch (Exception ex) {
                    L.e("Error", ex);
                }
            } else {
                L.w("File not exists!");
            }
        }
    }
}
