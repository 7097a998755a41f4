/*
 * Runs a periodic watchdog for the player, where each start command triggers three checks that
 * each throttle themselves. The process check kills a recorded process id, relaunches the player
 * when it is not running, or reboots the device when playback, downloads, command polling and
 * heartbeats all look stalled. The update check reads a version file from the configured server;
 * when its version code exceeds 285, it downloads the package on a single worker thread and hands
 * it to a device-specific installer. The command check polls the content service for restart or
 * reboot commands. A shared in-progress flag stops update checks from overlapping until a download
 * or install ends.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.model.PlayStatusInfo;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandsResult;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.network.api.RFUrlConnectionClient;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.common.utils.parser.DotNetDateTimeAdapter;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.model.UpdateInfo;
import net.dravavan.android.imsmediaplayer.omniplay.network.UpdateServer;
import net.dravavan.android.imsmediaplayer.omniplay.qbic.QbicManager;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class UpdateCheckService extends Service {

    /**
     * Absolute timestamp fixed once when the class is initialized: the load time plus two minutes,
     * not a relative delay.
     */
    public static final long START_DELAY = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2);
    /**
     * Five minutes, the same interval checkProcess uses for its own throttle.
     */
    public static final long REPEAT_DELAY = TimeUnit.MINUTES.toMillis(5);
    /**
     * Extra keys and action carried by the progress broadcasts built in postProgress.
     */
    public static final String EXTRA_KEY_PROGRESS = "EXTRA_KEY_PROGRESS";
    public static final String EXTRA_KEY_FILESIZE = "EXTRA_KEY_FILESIZE";
    public static final String EXTRA_KEY_TOTAL = "EXTRA_KEY_TOTAL";
    public static final String EXTRA_KEY_IS_DOWNLOADING = "EXTRA_KEY_IS_DOWNLOADING";
    public static final String EXTRA_KEY_IS_INSTALLING = "EXTRA_KEY_IS_INSTALLING";
    public static final String INTENT_SEND_PROGRESS = "INTENT_SEND_PROGRESS";
    /**
     * Fully qualified name of this class, passed along with the package path to the Philips update
     * call.
     */
    private final static String SERVICE_PATH = "net.dravavan.android.imsmediaplayer.omniplay.service.UpdateCheckService";

    /**
     * Bound to the looper of the thread that creates the service, so the clean-up that installApk
     * posts from the worker thread runs on that thread instead.
     */
    private final Handler mHandler = new Handler();
    /**
     * Single-thread pool created in onCreate, so downloads and update-folder clean-ups run one at
     * a time in submission order.
     */
    private ExecutorService mExecutorService;
    private long mLastCheckUpdate;

    /**
     * Time at which lastPlayIndex last changed; it stays 0 until a first change is seen, and while
     * it is 0 the one-hour stall check is skipped.
     */
    private long lastPlayIndexAt;
    private int lastPlayIndex;
    /**
     * Both throttles start at construction time, so the first process check runs no earlier than
     * five minutes, and the first command check no earlier than fifteen minutes, after the service
     * is created.
     */
    private long mLastCheckProcess = System.currentTimeMillis();
    private long mLastCheckCommands = System.currentTimeMillis();
    /**
     * Counts kills made by checkProcess and is never reset, so once six kills have happened the
     * next recorded process id reboots the device instead.
     */
    private int processKilledCount;
    /**
     * Raised when an update check starts. It is cleared when no server URL is set, when the
     * request fails, when no newer version exists, when a download or non-root install ends, or
     * sixty seconds after a root install starts. While it is set, checkForUpdate does nothing.
     */
    private boolean isCheckInUpdateInProcess = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        L.v(UpdateCheckService.class.getSimpleName() + " created.");
        mExecutorService = Executors.newFixedThreadPool(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All three checks run on every start, in this order, and each returns early on its own
        // throttle, so frequent start commands are harmless. START_STICKY asks the system to
        // recreate the service after it is killed.
        checkProcess();
        checkForUpdate();
        checkCommands();
        return START_STICKY;
    }

    /**
     * Compares dotted numeric versions part by part and returns -1, 0 or 1. It skips the equal
     * leading parts, then compares the first differing parts as integers; if one string is a
     * prefix of the other, the longer one is greater. Example: "1.2.10" vs "1.2.9" stops at index
     * 2 and 10 > 9 gives 1; "1.2" vs "1.2.0" has no differing part, and lengths 2 vs 3 give -1.
     */
    private Integer versionCompare(String str1, String str2) {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    /**
     * Chooses the update endpoint by device type. Philips, Qbic or rooted devices query
     * getUpdateOMNIplayInfo, while a device where this package is a system app queries
     * getUpdateSharpInfo. In both cases the beta preference selects versionbeta.txt instead of
     * version.txt.
     */
    private void checkForUpdate() {
        if (!isCheckInUpdateInProcess) {
            // The flag is raised before the early return, so a second start command during the
            // request is ignored; the early return below lowers it again.
            isCheckInUpdateInProcess = true;

            String serverUrl = PreferencesManager.getInstance().getServerUrl();
            if (TextUtils.isEmpty(serverUrl)) {
                L.v("Local server not set");
                isCheckInUpdateInProcess = false;
                return;
            }

            // A new Retrofit adapter is built on every check, using the stored server URL as its
            // endpoint and with logging off.
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(serverUrl)
                    .setLogLevel(RestAdapter.LogLevel.NONE).build();

            UpdateServer updateServer = restAdapter.create(UpdateServer.class);

            boolean isBeta = PreferencesManager.getInstance().isBeta();

            if (PlayerApp.getInstance().isAppRunInPhilips() || PlayerApp.getInstance().isAppRunInQbic() || SystemUtils.isRooted()) {
                updateServer.getUpdateOMNIplayInfo(isBeta ? "versionbeta.txt" : "version.txt", new Callback<UpdateInfo>() {
                    @Override
                    public void success(UpdateInfo updateInfo, Response response) {
                        L.v(updateInfo.toString());
                        L.v("Current version: 285, server version: " + updateInfo.getVersionCode());
                        // A server version code of 286 or more queues a download of the given URL.
                        // Any other value queues a clean-up of the update folder, and that
                        // clean-up also clears the flag.
                        if (updateInfo.getVersionCode() > 285) {
                            String url = updateInfo.getDownloadUrl();
                            // Posted to the single worker thread, so the blocking download never
                            // runs inside the callback.
                            mExecutorService.execute(new FileDownload(url));
                        } else {
                            mExecutorService.execute(new FileDownload(null));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        L.w("checkForUpdate: " + error.getMessage(), error);
                        // Only the failure path clears the flag here; on success the queued
                        // FileDownload task clears it.
                        isCheckInUpdateInProcess = false;
                    }
                });
            } else if (SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay", this)) {
                // Same version decision as the branch above; only the endpoint method differs.
                updateServer.getUpdateSharpInfo(isBeta ? "versionbeta.txt" : "version.txt", new Callback<UpdateInfo>() {
                    @Override
                    public void success(UpdateInfo updateInfo, Response response) {
                        L.v(updateInfo.toString());
                        L.v("Current version: 285, server version: " + updateInfo.getVersionCode());
                        if (updateInfo.getVersionCode() > 285) {
                            String url = updateInfo.getDownloadUrl();
                            mExecutorService.execute(new FileDownload(url));
                        } else {
                            mExecutorService.execute(new FileDownload(null));
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        L.w("checkForUpdate: " + error.getMessage(), error);
                        isCheckInUpdateInProcess = false;
                    }
                });
            }
        }
    }

    /**
     * Worker task: with a URL it downloads and installs the package, and with null it deletes the
     * update folder and clears the in-progress flag.
     */
    private class FileDownload implements Runnable {
        private final String mUrl;

        private FileDownload(String url) {
            this.mUrl = url;
        }

        @Override
        public void run() {
            if (mUrl != null) {
                downloadUpdateAndInstall(mUrl);
            } else {
                deleteRecursive(new File(FileUtils.getMediaStorageDirectory(), "update/"));
                isCheckInUpdateInProcess = false;
            }
        }

        private void downloadUpdateAndInstall(String url) {
            L.v("Downloading new version...");
            // The base name is the last URL segment without its extension. For example,
            // ".../player_286.apk" gives "player_286", so the files become update/player_286.tmp
            // and update/player_286.apk.
            String filename = url.substring(url.lastIndexOf('/') + 1, url.length());
            filename = filename.substring(0, filename.lastIndexOf('.'));
            File dir = new File(FileUtils.getMediaStorageDirectory(), "update/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, String.format("%s.apk", filename));
            L.v("File name: " + file.getAbsolutePath());
            // Leftover copies of both files are removed first, so an old .apk cannot be handed on
            // and the rename target is free.
            if (file.exists()) {
                file.delete();
            }
            File tmpFile = new File(dir, String.format("%s.tmp", filename));
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            File fileInstall = new File(dir, String.format("%s.apk", filename));
            boolean installing = false;
            // The package is written under the .tmp name and renamed to .apk only after the whole
            // stream has been read, so an interrupted download never leaves a file with the .apk
            // name.
            if (downloadFile(url, tmpFile)) {
                if (tmpFile.exists()) {
                    tmpFile.renameTo(fileInstall);
                    // The install route follows the same device checks as checkForUpdate. Only the
                    // root route reports a pending install, so on the Philips, Qbic and system-app
                    // routes the flag is cleared right after the hand-off.
                    if (PlayerApp.getInstance().isAppRunInPhilips()) {
                        PlayerApp.getInstance().startPhilipsAppUpdate(fileInstall.getAbsolutePath(), SERVICE_PATH);
                    } else if (PlayerApp.getInstance().isAppRunInQbic()) {
                        //Qbic
                        QbicManager.getInstance().updateApplication(fileInstall);
                    } else if (SystemUtils.isSystemApp("net.dravavan.android.imsmediaplayer.omniplay", UpdateCheckService.this)) {
                        PlayerApp.getInstance().startAppUpdateBySystemApp(fileInstall.getAbsolutePath());
                    } else {
                        installing = installApk(fileInstall.getAbsolutePath());
                    }
                }
            }
            if (!installing) {
                isCheckInUpdateInProcess = false;
            }
        }

        /**
         * Deletes children before their directory because File.delete only removes empty
         * directories. A null listing or any other exception is logged rather than thrown.
         */
        private void deleteRecursive(File fileOrDirectory) {
            try {
                if (fileOrDirectory.exists()) {
                    if (fileOrDirectory.isDirectory()) {
                        for (File child : fileOrDirectory.listFiles()) {
                            deleteRecursive(child);
                        }
                    }
                    fileOrDirectory.delete();
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }

        /**
         * Copies the response into the file in 256 KiB chunks and broadcasts progress before the
         * loop, after each chunk and at the end. Progress is the percentage of the reported
         * content length: 5,242,880 of 20,971,520 bytes gives 25. Returns true only when the
         * stream reached its end without an IOException.
         */
        private boolean downloadFile(String url, File file) {
            try {
                URL u = new URL(url);
                URLConnection c = u.openConnection();
                c.connect();
                InputStream is = new BufferedInputStream(c.getInputStream());
                OutputStream os = new FileOutputStream(file);

                int fileLength = c.getContentLength();
                long total = 0;

                int size = 256 * 1024;
                byte data[] = new byte[size];
                int count;

                postProgress(fileLength, total, 0, true, false);

                while ((count = is.read(data)) != -1) {
                    total += count;
                    os.write(data, 0, count);
                    int progress = (int) (total * 100 / fileLength);
                    postProgress(fileLength, total, progress, true, false);

                }
                // The last broadcast sends 100 whatever the rounded value of the final chunk was.
                postProgress(fileLength, total, 100, true, false);

                os.flush();
                os.close();
                is.close();
                return true;
            } catch (IOException e) {
                L.e("Error:" + e.getMessage());
            }
            return false;
        }

        /** True when the install was started and its end will clear the in-progress flag. */
        private boolean installApk(String apkFile) {
            L.v("Installing apk: " + apkFile);
            final File file = new File(apkFile);
            if (file.exists()) {
                try {
                    // Only rooted devices install here: pm install -r runs through su and replaces
                    // the installed package.
                    if (SystemUtils.isRooted()) {
                        postProgress(0, 0, 100, false, true);
                        // Path is quoted for the shell run by su
                        Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r '" + apkFile.replace("'", "'\\''") + "'"});
                        // exec returns without waiting for pm, so removing the APK and lowering
                        // the flag is delayed sixty seconds on the handler's thread instead of
                        // following the command's end.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileUtils.deleteFile(file);
                                isCheckInUpdateInProcess = false;
                            }
                        }, 60000);
                        return true;
                    } else {
                        // Reached on non-rooted devices; returning false makes the caller clear
                        // the flag.
                        L.w("No root access, can't reboot device.");
                    }

                } catch (Exception e) {
                    L.e("Error", e);
                }
            } else {
                L.w("File not exists!");
            }
            return false;
        }
    }

    /**
     * Runs at most every five minutes; for example, a start command three minutes after the last
     * check logs timeLeft 120000 and returns. The steps are exclusive: a recorded process id is
     * killed, or else the player is relaunched, or else the stall checks run.
     */
    private void checkProcess() {
        long timeLeft = (mLastCheckProcess + TimeUnit.MINUTES.toMillis(5)) - System.currentTimeMillis();
        if (timeLeft > 0) {
            L.i("Too often process check, timeLeft: " + timeLeft + "ms");
            return;
        }
        mLastCheckProcess = System.currentTimeMillis();
        L.v("checkProcess begin");

        int pid = PlayStatusInfo.getInstance().getProcessId();
        // A nonzero id stored in PlayStatusInfo is killed and cleared. Once more than five kills
        // have happened, the device is rebooted instead, and either way the check ends here.
        if (pid > 0) {
            if (processKilledCount > 5) {
                PlayerApp.getInstance().rebootDevice(true);
            } else {
                android.os.Process.killProcess(pid);
                L.w("checkProcess Killed hanged process: " + String.valueOf(pid));
                PlayStatusInfo.getInstance().setProcessId(0);
                processKilledCount++;
            }
            return;
        } else {
            // When the player is absent it is relaunched, and the stall checks wait for the next
            // run.
            if (!Utils.isPlayerRunning(this, PlayerApp.getInstance().getPackageName())) {
                L.w("checkProcess Player not running: " + PlayerApp.getInstance().getPackageName());
                Utils.launchApplication(this, PlayerApp.getInstance().getPackageName());
                return;
            } else {
                int currentPlayIndex = PlayStatusInfo.getInstance().getLastPlayedIndex();
                // A changed index only restarts the timer; the stall checks below run only when
                // the index matches the one seen at the previous check.
                if (lastPlayIndex != currentPlayIndex) {
                    lastPlayIndex = currentPlayIndex;
                    lastPlayIndexAt = System.currentTimeMillis();
                } else {
                    L.v("checkProcess playIndex not changed: " + String.valueOf(currentPlayIndex));

//                    check commandCheck
                    long lastCommandCheckTime = PlayStatusInfo.getInstance().getLastCommandCheckTime();
                    // Command polling counts as stalled after more than five minutes, but a reboot
                    // follows only if the heartbeat is also more than fifteen minutes old. A zero
                    // timestamp means nothing was recorded, and the check is skipped.
                    if (lastCommandCheckTime > 0 && DateTime.now().getMillis() - lastCommandCheckTime > TimeUnit.MINUTES.toMillis(5)) {
                        L.v("checkProcess commandCheck not done since: " + String.valueOf(DateTime.now().getMillis() - lastCommandCheckTime));
//                      check heartBeat
                        long lastHeartbeatTime = PlayStatusInfo.getInstance().getLastHeartbeatTime();
                        if (lastHeartbeatTime > 0 && DateTime.now().getMillis() - lastHeartbeatTime > TimeUnit.MINUTES.toMillis(15)) {
                            L.v("checkProcess heartBeat not sent since: " + String.valueOf(DateTime.now().getMillis() - lastHeartbeatTime));
                            PlayerApp.getInstance().rebootDevice(true);
                        }
                    }

                    // After an hour on the same index, the device stays up if a download reported
                    // progress within the last hour or playback reported progress within the last
                    // five minutes; otherwise it reboots. Example: index unchanged for 61 minutes,
                    // last download progress two hours ago, last play progress ten minutes ago, so
                    // the device reboots.
                    if (this.lastPlayIndexAt > 0 && System.currentTimeMillis() - this.lastPlayIndexAt > TimeUnit.MINUTES.toMillis(60)) {
                        L.v("checkProcess playIndex not changed for an hour");

//                      check download progress
                        long lastDownloadProgressTime = PlayStatusInfo.getInstance().getLastDownloadProgressTime();
                        if (lastDownloadProgressTime > 0 && DateTime.now().getMillis() - lastDownloadProgressTime < TimeUnit.MINUTES.toMillis(60)) {
                            L.v("checkProcess download in progress");
                        } else {
                            L.v("checkProcess nothing downloading");
//                          check play progress
                            long lastPlayedProgressTime = PlayStatusInfo.getInstance().getLastPlayedProgressTime();
                            if (lastPlayedProgressTime > 0 && DateTime.now().getMillis() - lastPlayedProgressTime < TimeUnit.MINUTES.toMillis(5)) {
                                L.v("checkProcess play in progress");
                            } else {
                                L.v("checkProcess nothing Playing");
                                PlayerApp.getInstance().rebootDevice(true);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs at most once per fifteen minutes and needs a machine name. It asks the content service
     * for commands only as a fallback, when the last command check time is set and at least five
     * minutes old; otherwise it just logs that the command service works.
     */
    private void checkCommands() {
        long timeLeft = (mLastCheckCommands + TimeUnit.MINUTES.toMillis(15)) - System.currentTimeMillis();
        if (timeLeft > 0) {
            L.i("Too often commands check, timeLeft: " + timeLeft + "ms");
            return;
        }
        mLastCheckCommands = System.currentTimeMillis();
        L.v("checkCommands begin");

        String machineName = PreferencesManager.getInstance().getMachineName();
        if (TextUtils.isEmpty(machineName)) {
            L.w("Machine name not found!");
            return;
        }
        long lastCommandCheckTime = PlayStatusInfo.getInstance().getLastCommandCheckTime();
        if (lastCommandCheckTime != 0 && DateTime.now().getMillis() - lastCommandCheckTime >= TimeUnit.MINUTES.toMillis(5)) {
            L.v("CommandService not working since: " + String.valueOf(DateTime.now().getMillis() - lastCommandCheckTime));

            // Dates in the response are parsed with DotNetDateTimeAdapter, and requests go to the
            // service URL plus /iSignage.svc through RFUrlConnectionClient.
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapter(DateTime.class, new DotNetDateTimeAdapter());

            CommandsRequestData commandsRequestData = new CommandsRequestData(machineName);

            Gson gson = gsonBuilder.create();

            RestAdapter restAdapter = new RestAdapter.Builder().setConverter(
                    new GsonConverter(gson)).setEndpoint(Utils.getServiceUrl() + "/iSignage.svc").setLogLevel(RestAdapter.LogLevel.NONE).setClient(new RFUrlConnectionClient()).build();

            ImsContentServer contentServer = restAdapter.create(ImsContentServer.class);

            contentServer.getMachineCommands(commandsRequestData, new Callback<CommandsResult>() {
                @Override
                public void success(CommandsResult commandsResult, Response response) {
                    List<String> commands = commandsResult.getCommands();
                    if (commands == null) return;
                    // Commands are matched ignoring case: "restart" restarts the player and
                    // "reboot" reboots the device. Other strings and null entries are skipped, and
                    // a null list ends the callback.
                    for (String command : commands) {
                        if (command == null) continue;
                        if (command.equalsIgnoreCase("restart")) {
                            PlayerApp.getInstance().restartPlayer(true);
                        } else if (command.equalsIgnoreCase("reboot")) {
                            PlayerApp.getInstance().rebootDevice(true);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    L.w("getMachineCommands: " + error.getMessage(), error);
                }
            });
        } else {
            L.v("CommandService working.");
        }
    }

    /**
     * Returns true when a running app process has the given pid and a process name equal to this
     * package name, ignoring case. An error while reading one entry is swallowed and the scan
     * continues.
     */
    private boolean isOwnProcess(final int pid) {
        L.v("isOwnProcess: " + String.valueOf(pid) + " : " + getPackageName());
        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            try {
                L.v("isOwnProcess: " + String.valueOf(processInfo.pid) + ": " + processInfo.processName);
                if (processInfo.pid == pid) {
                    if (getPackageName() != null &&
                            getPackageName().equalsIgnoreCase(processInfo.processName)) {
                        L.v("isOwnProcess: TRUE");
                        return true;
                    }
                }
            } catch (final Exception e) {
                /*ignore*/
            }
        }
        L.v("isOwnProcess: FALSE");
        return false;
    }

    /**
     * Sends one broadcast with action INTENT_SEND_PROGRESS; the file size is widened to long, so
     * receivers read both size and byte count as longs. The installing state is sent as size 0,
     * total 0 and progress 100.
     */
    private void postProgress(int fileLength, long total, int progress, boolean isDownloading, boolean isInstalling) {
        Intent intent = new Intent();
        intent.setAction(INTENT_SEND_PROGRESS);
        intent.putExtra(EXTRA_KEY_FILESIZE, (long) fileLength);
        intent.putExtra(EXTRA_KEY_TOTAL, total);
        intent.putExtra(EXTRA_KEY_PROGRESS, progress);
        intent.putExtra(EXTRA_KEY_IS_DOWNLOADING, isDownloading);
        intent.putExtra(EXTRA_KEY_IS_INSTALLING, isInstalling);
        UpdateCheckService.this.sendBroadcast(intent);
    }

}
