/*
 * Keeps one shared, synchronized outage state machine layered on the network status stored in
 * PreferencesManager, and uploads the buffered player logs. The periodic check times an outage
 * from its first down tick using elapsedRealtime. It escalates through status logging, the
 * no-network screen, interface resets and one reboot. Each up tick clears the counters and records
 * which kind of recovery happened. Status changes go through setStatus, which writes and logs
 * together, and UI work reaches the main thread as OperationalEvent posts on the app bus. Log
 * upload runs independently, and an atomic flag keeps at most one request in flight.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.dravavan.android.imsmediaplayer.common.event.OperationalEvent;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerLogsFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerLog;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerLogsRequestData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.common.utils.Logging;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkStatus;
import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static net.dravavan.android.imsmediaplayer.common.utils.NetworkStatus.*;

/**
 * Network recovery (when the player config has it on) and upload of the stored player logs.
 * <p>
 * The network counts as up when the device is connected and the OMNIhub is connected (the same
 * test PlayerActivity uses to show "no network"). Every status change is stored
 * ({@code PreferencesManager.setNWStatus}) and logged through {@link Logging#log(NetworkStatus)}.
 * CommandsService runs {@link #executeNetworkRecoveryProcess()} every minute; while the network is
 * down it keeps {@code PlayerApp.getNetworkStatusCheckMinutesElapsed()} at the whole minutes since
 * the loss and, counted from the loss: after 1 minute logs the loss and shows the no-network
 * status, at 5 and 10 minutes resets the Wi-Fi/LAN interface, at 15 minutes reboots once (with
 * PlayerActivity's countdown, or directly when no player screen is up). No second recovery reboot
 * happens until the network has come back.
 */
public class NetworkRecoveryManager {

    /**
     * Thresholds are whole minutes counted from the first down tick. With a one-minute check,
     * resets land at 5 and 10, and minute 15 takes the reboot branch instead of a third reset.
     */
    static final int SHOW_NO_NETWORK_AFTER_MINUTES = 1;
    static final int RESET_EVERY_MINUTES = 5;
    static final int REBOOT_AFTER_MINUTES = 15;
    private static final int RESET_PAUSE_SECONDS = 5;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static NetworkRecoveryManager sInstance;

    /**
     * Bound to the main looper, so bus events reach subscribers on the UI thread whichever thread
     * posts them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * True while an upload is in flight; both callbacks clear it.
     */
    private final AtomicBoolean mReportingLogs = new AtomicBoolean();
    /**
     * The elapsedRealtime of the first down tick, or 0 while the network is up; 0 is the "no
     * outage" sentinel. elapsedRealtime is not moved by wall-clock changes.
     */
    private long mLostSince;
    /**
     * Resets done in this outage, compared with minutes / RESET_EVERY_MINUTES. Each five-minute
     * step therefore resets once, even when ticks arrive late or one is missed.
     */
    private int mResetsDone;
    /**
     * Limits SHOW_NO_NETWORK_STATUS to one post per outage.
     */
    private boolean mNoNetworkShown;
    /**
     * Never cleared in this class, so once a reboot is requested, later down ticks in this process
     * keep NETWORK_RECOVERY_REBOOT. A new process starts with false, and its first down tick then
     * stores NO_NETWORK_DETECTED.
     */
    private boolean mRebootRequested;

    public static synchronized NetworkRecoveryManager getInstance() {
        if (sInstance == null) sInstance = new NetworkRecoveryManager();
        return sInstance;
    }

    public synchronized void executeNetworkRecoveryProcess() {
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        // With recovery off or no config nothing is tracked, not even the up status.
        if (config == null || !config.isNetworkRecoveryON()) return;
        // Down means either the device connection or the isOMNIHubConnected check fails.
        if (NetworkUtils.isConnected(PlayerApp.getInstance()) && PlayerApp.getInstance().isOMNIHubConnected()) {
            logConnectedNetworkStatus();
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The first down tick starts the clock, and toMinutes truncates, so that tick gives 0. A
        // tick 60000 ms later gives 1.
        if (mLostSince == 0) mLostSince = now;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(now - mLostSince);
        // Published on PlayerApp even during the silent first minute.
        PlayerApp.getInstance().getNetworkStatusCheckMinutesElapsed().set(minutes);
        // Drops shorter than a minute produce no status, no screen and no reset.
        if (minutes < SHOW_NO_NETWORK_AFTER_MINUTES) return;

        logDisconnectedNetworkStatus(minutes);
        if (!mNoNetworkShown) {
            mNoNetworkShown = true;
            displayNetworkStatusUI(OperationalEvent.SHOW_NO_NETWORK_STATUS);
        }
        // Read after logDisconnectedNetworkStatus and displayNetworkStatusUI, because both may
        // have just changed the stored status.
        NetworkStatus status = PreferencesManager.getInstance().getNWStatus();
        // A stored NETWORK_RECOVERY_REBOOT or NO_NETWORK_DETECTED blocks a second reboot until
        // logConnectedNetworkStatus replaces it. Ticks past 15 minutes then fall to the reset
        // branch: minute 16 gives 16 / 5 = 3 > 2, so a third reset follows, and another comes
        // every five minutes.
        if (minutes >= REBOOT_AFTER_MINUTES && !isAfterRecoveryReboot(status)) {
            setStatus(NETWORK_RECOVERY_REBOOT);
            mRebootRequested = true;
            // Without a player info provider the device reboots at once; otherwise the countdown
            // event is posted for the player screen.
            if (PlayerApp.getInstance().getPlayerInfoProvider() == null) {
                PlayerApp.getInstance().rebootDevice(false);
            } else {
                post(OperationalEvent.NETWORK_RECOVERY_REBOOT_COUNT_DOWN);
            }
        } else if (minutes / RESET_EVERY_MINUTES > mResetsDone) {
            mResetsDone = minutes / RESET_EVERY_MINUTES;
            L.i("Network recovery: resetting the network interface after " + minutes + " min");
            NetworkUtils.attemptReset(PlayerApp.getInstance(), RESET_PAUSE_SECONDS);
        }
    }

    /** The OMNIhub (or the periodic check) found the network up: end any outage and tell it. */
    public synchronized void logConnectedNetworkStatus() {
        // Zeroing mLostSince makes the next down tick start a new outage clock.
        mLostSince = 0;
        mResetsDone = 0;
        mNoNetworkShown = false;
        PlayerApp.getInstance().getNetworkStatusCheckMinutesElapsed().set(0);
        // null on first contact becomes connected, a reboot status becomes
        // SUCCESSFUL_REBOOT_RECOVERY, and any other non-connected status becomes re-connected. An
        // already connected status is left alone, so repeated up ticks neither log nor post.
        NetworkStatus previous = PreferencesManager.getInstance().getNWStatus();
        if (previous == null) {
            setStatus(NETWORK_CONNECTED_SUCCESSFULLY);
            displayNetworkStatusUI(OperationalEvent.SHOW_NETWORK_CONNECTED_STATUS);
        } else if (isAfterRecoveryReboot(previous)) {
            setStatus(SUCCESSFUL_REBOOT_RECOVERY);
            displayNetworkStatusUI(OperationalEvent.SHOW_NETWORK_RE_CONNECTED_STATUS);
        } else if (!isConnected(previous)) {
            setStatus(NETWORK_RE_CONNECTED_SUCCESSFULLY);
            displayNetworkStatusUI(OperationalEvent.SHOW_NETWORK_RE_CONNECTED_STATUS);
        }
    }

    /** The network is down (OMNIhub disconnected, or the check), {@code minutes} after the loss was first seen. */
    public synchronized void logDisconnectedNetworkStatus(int minutes) {
        L.i("Network down for " + minutes + " min");
        NetworkStatus previous = PreferencesManager.getInstance().getNWStatus();
        if (previous == NETWORK_RECOVERY_REBOOT) {
            // Still no network after the recovery reboot (not merely waiting for it).
            if (!mRebootRequested) setStatus(NO_NETWORK_DETECTED);
        } else if (previous == null || isConnected(previous)) {
            setStatus(LOST_NETWORK_DETECTED);
        }
    }

    /** Posts the status operation (OperationalEvent constants) for PlayerActivity on the main thread. */
    public void displayNetworkStatusUI(String operation) {
        // Only the no-network operation touches the stored status, and it never overwrites the two
        // reboot statuses that the reboot check and reconnect logic read. The lock covers the
        // read-then-write; the post runs outside it.
        if (OperationalEvent.SHOW_NO_NETWORK_STATUS.equals(operation)) {
            synchronized (this) {
                NetworkStatus previous = PreferencesManager.getInstance().getNWStatus();
                if (previous != NO_NETWORK_DISPLAYED_ON_SCREEN && !isAfterRecoveryReboot(previous)) {
                    setStatus(NO_NETWORK_DISPLAYED_ON_SCREEN);
                }
            }
        }
        post(operation);
    }

    /** Forgets the outage and the stored status (new player). */
    public synchronized void resetNetworkRecoveryProcess() {
        // Unlike logConnectedNetworkStatus, this writes null straight to PreferencesManager
        // without logging it, and mRebootRequested keeps its value.
        mLostSince = 0;
        mResetsDone = 0;
        mNoNetworkShown = false;
        PlayerApp.getInstance().getNetworkStatusCheckMinutesElapsed().set(0);
        PreferencesManager.getInstance().setNWStatus(null);
    }

    /**
     * {@code POST /saveplayerlogs} of the stored player logs once there are at least
     * {@link Logging#PLAYER_LOG_SENT_MINIMUM_COUNT} of them (or any, when the server asked for logs
     * with "sendlog_yes"). The sent entries are removed from the file on success.
     */
    public void reportPlayerLogs() {
        PlayerConfig config = PlayerConfigBackFile.getInstance().getPlayerConfig();
        // Only device connectivity is checked here, not the hub.
        if (config == null || !NetworkUtils.isConnected(PlayerApp.getInstance())) return;
        List<PlayerLog> logs = PlayerLogsFile.getInstance().getPlayerLogList();
        if (logs == null || logs.isEmpty()) return;
        // Below the minimum count, the upload waits unless PlayerApp's send-log flag is set.
        if (logs.size() < Logging.PLAYER_LOG_SENT_MINIMUM_COUNT && !PlayerApp.getInstance().isSendLogToServer()) return;
        // A call made while a request is in flight returns at once; nothing is queued.
        if (!mReportingLogs.compareAndSet(false, true)) return;
        // A snapshot, so entries added during the request are not sent and batch.size() stays
        // fixed for the success path.
        final List<PlayerLog> batch = new ArrayList<>(logs);
        PlayerLogsRequestData body = new PlayerLogsRequestData(PreferencesManager.getInstance().getAuthToken(),
                (int) config.getMachineID(), batch);
        PlayerApp.getInstance().getImsContentServer().reportPlayerLogs(body, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // When the file has grown, only the first batch.size() entries are cleared. For
                // example, 50 sent with 53 now stored clears 0 to 50 and keeps 3; otherwise the
                // whole file is cleared.
                List<PlayerLog> current = PlayerLogsFile.getInstance().getPlayerLogList();
                if (current != null && current.size() > batch.size()) {
                    PlayerLogsFile.getInstance().clearPlayerLogFromLocal(0, batch.size());
                } else {
                    PlayerLogsFile.getInstance().clearPlayerLogFromLocal();
                }
                L.v("Player logs sent: " + batch.size());
                mReportingLogs.set(false);
            }

            @Override
            public void failure(RetrofitError error) {
                L.w("Player logs not sent: " + error.getMessage());
                // The file is left as it was, so the same entries go out on the next call.
                mReportingLogs.set(false);
            }
        });
    }

    /**
     * The three statuses that count as an up network when logConnectedNetworkStatus decides
     * whether anything changed.
     */
    private static boolean isConnected(NetworkStatus status) {
        return status == NETWORK_CONNECTED_SUCCESSFULLY || status == NETWORK_RE_CONNECTED_SUCCESSFULLY
                || status == SUCCESSFUL_REBOOT_RECOVERY;
    }

    /**
     * The two statuses that mark a recovery reboot as already done or pending.
     */
    private static boolean isAfterRecoveryReboot(NetworkStatus status) {
        return status == NETWORK_RECOVERY_REBOOT || status == NO_NETWORK_DETECTED;
    }

    private static void setStatus(NetworkStatus status) {
        PreferencesManager.getInstance().setNWStatus(status);
        Logging.log(status);
    }

    /**
     * Posts from any thread; delivery happens later on the main thread.
     */
    private void post(final String operation) {
        mMainHandler.post(() -> PlayerApp.getInstance().getBus().post(new OperationalEvent(operation)));
    }
}
