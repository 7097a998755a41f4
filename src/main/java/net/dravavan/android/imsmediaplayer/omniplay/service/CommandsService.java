/*
 * Runs periodic device housekeeping and processes remote commands on the IntentService worker
 * thread. Each intent first checks service hours, runs network recovery and log reporting, stamps
 * the last valid time, and asks for a hub reconnect when the hub link is down. The start-type
 * extra then selects either polling the server for commands or reporting that a command was
 * carried out, followed by the low-memory and daily-reboot checks. Most bus events go through
 * mHandler so they run on the main thread. Polled command strings are stored in their received
 * spelling so that reportCommand can later send them back in the same form.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dravavan.android.imsmediaplayer.common.event.LowMemoryEvent;
import net.dravavan.android.imsmediaplayer.common.event.OperationalEvent;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayStatusInfo;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfigurationalData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandStatusRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandsRequestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.CommandsResult;
import net.dravavan.android.imsmediaplayer.common.network.api.ImsContentServer;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.SystemUtils;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.ChannelChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.ReconnectOMNIHubEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.StreamingLiveEvent;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.NetworkRecoveryManager;
import net.dravavan.android.imsmediaplayer.omniplay.utils.UIUtils;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommandsService extends IntentService {

    // @formatter:off
    public static final long REPEAT_DELAY =             TimeUnit.MINUTES.toMillis(1);
    /**
     * Holds START_TYPE_CHECK_COMMANDS or START_TYPE_REPORT_COMMAND; without it only the
     * housekeeping steps at the top of onHandleIntent run.
     */
    public static final String EXTRA_KEY_START_TYPE =   "EXTRA_KEY_START_TYPE";
    /**
     * Name of the command to report, read only when the start type is START_TYPE_REPORT_COMMAND.
     */
    public static final String EXTRA_KEY_COMMAND_TYPE = "EXTRA_KEY_COMMAND_TYPE";

    public static final int START_TYPE_CHECK_COMMANDS = 1;
    public static final int START_TYPE_REPORT_COMMAND = 2;
    // @formatter:on

    private ImsContentServer mImsContentServer;
    /**
     * Created when Android constructs the service, which happens on the main thread, so runnables
     * posted here run on the main looper rather than on the worker thread that calls
     * onHandleIntent.
     */
    private final Handler mHandler = new Handler();

    public CommandsService() {
        super(CommandsService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        L.v(CommandsService.class.getSimpleName() + " created.");

        // Cached once per service instance; checkCommands and reportCommand both rely on it being
        // set before onHandleIntent runs.
        mImsContentServer = PlayerApp.getInstance().getImsContentServer();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on every intent, even one with no start type, before any network work.
        checkLocationServiceHour();

        NetworkRecoveryManager.getInstance().executeNetworkRecoveryProcess();
        NetworkRecoveryManager.getInstance().reportPlayerLogs();

        // Stamped after recovery and log reporting on every pass, whatever the command step later
        // does.
        PreferencesManager.getInstance().setLastValidDatetime(System.currentTimeMillis());

        L.v("OMNIhub connections status: " + PlayerApp.getInstance().isOMNIHubConnected());

        //reconnect only if OMNIHub not connected to omniplay
        if (!PlayerApp.getInstance().isOMNIHubConnected()) {
            // Posted to the main thread so bus subscribers are not called from the worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerApp.getInstance().getBus().post(new ReconnectOMNIHubEvent());
                }
            });
        }

        // A null intent, or one without a start type, skips command handling and also the memory
        // and reboot checks below.
        if (intent != null && intent.hasExtra(EXTRA_KEY_START_TYPE)){
            int startType = intent.getIntExtra(EXTRA_KEY_START_TYPE, -1);

            switch (startType){
                case START_TYPE_CHECK_COMMANDS:
                    checkCommands();
                    break;

                case START_TYPE_REPORT_COMMAND:
                    if (intent.hasExtra(EXTRA_KEY_COMMAND_TYPE)){
                        // The name goes through reportCommand, which may swap it for the spelling
                        // saved when the command was received.
                        reportCommand(intent.getStringExtra(EXTRA_KEY_COMMAND_TYPE));
                    } else {
                        L.w("Command type not passed");
                    }
                    break;

                default:
                    L.w("Unknown start type: " + startType);
                    break;
            }

            // Runs right after the command step has been started; because checkCommands is
            // asynchronous, its results may not have arrived yet.
            checkMemoryUsageAndReboot(this);

            rebootPlayerOnceInHour5OfDay();
        }
    }

    private void rebootPlayerOnceInHour5OfDay(){

        // True only during minute 300 of the day (05:00). In that minute a new reboot minute is
        // set to 300 plus Utils.getRandomNumberInRange(2, 59); for example, an offset of 17 gives
        // minute 317, i.e. 05:17. Every intent handled during 05:00 draws again, and the last draw
        // is kept.
        if (DateTime.now().getMinuteOfDay() == TimeUnit.HOURS.toMinutes(5)){
            PlayerApp.getInstance().setTvRebootAtMinOfTheDay((int) TimeUnit.HOURS.toMinutes(5) + Utils.getRandomNumberInRange(2, 59));
        }

        LocationServiceHours locationSH = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();

        // The stored reboot minute only causes a reboot for locations whose service hours are
        // 24/7.
        if (locationSH != null && locationSH.is24_7()) {

            // An exact minute match is required, so the reboot happens only if an intent with a
            // start type is handled during that minute.
            if (PlayerApp.getInstance().getTvRebootAtMinOfTheDay() == DateTime.now().getMinuteOfDay()) {
                PlayerApp.getInstance().rebootDevice(false);
            }
        }
    }

    private void checkMemoryUsageAndReboot(Context context){
        ActivityManager.MemoryInfo memoryInfo = SystemUtils.getAvailableMemory(context);

        // A null result from getAvailableMemory is treated as not low; only the system's lowMemory
        // flag triggers the event.
        if (memoryInfo != null && memoryInfo.lowMemory) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerApp.getInstance().getBus().post(new LowMemoryEvent());
                }
            });
        }
    }

    private void checkLocationServiceHour(){
        try {
            LocationServiceHours locationSH = LocationServiceHoursBackFile.getInstance().getLocationServiceHours();

            // No stored service hours means no restriction. When outside the hours, the event is
            // posted on the main thread after a one-second delay.
            if (locationSH != null && !UIUtils.isWithinServiceHours(locationSH)) {
                // The media service is out of service hours - stop
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerApp.getInstance().getBus().post(new OperationalEvent("OUT_OF_SERVICE_HOUR"));
                    }
                }, TimeUnit.SECONDS.toMillis(1));
            }
        }
        catch (Exception ex){
            // Any exception, including one from reading the stored hours, is caught and logged at
            // verbose level so the rest of onHandleIntent still runs.
            L.v("Error in checkLocationServiceHour::" + ex.getMessage());
        }
    }

    private void checkCommands(){

        String machineName = PreferencesManager.getInstance().getMachineName();
        if (TextUtils.isEmpty(machineName)){
            L.w("Machine name not found!");
            return;
        }

        // Stamped before the hub test, so the check time advances even when the server request is
        // skipped.
        PlayStatusInfo.getInstance().setLastCommandCheckTime(DateTime.now().getMillis());

        //If OMNI hub connected skip this request
        if (PlayerApp.getInstance().isOMNIHubConnected()) {
            L.w("OMNI hub connected, do not need to get command from service");
            return;
        }

        // Asynchronous request: the callback below handles the result, possibly after
        // onHandleIntent has already returned.
        CommandsRequestData requestData = new CommandsRequestData(machineName);

        mImsContentServer.getMachineCommands(requestData, new Callback<CommandsResult>() {

            @Override
            public void success(CommandsResult result, Response response) {

                List<String> commands = result.getCommands();
                // A null list clears the live override and returns before the alert-mode step, so
                // alert mode keeps its stored value. An empty list skips the loop but still sets
                // alert mode to false below.
                if (commands == null) {

                    PlayerApp.getInstance().setLiveOverride(false);
                    return;
                }

                // Computed up front so the loop knows, at its first non-live command, whether a
                // live entry comes later. Example: for ["reboot", "LIVE"], hasLive is true, so
                // "reboot" does not clear the override before "LIVE" sets it.
                final boolean hasLive = containsIgnoreCase(commands, "live");
                boolean liveStateSet = false;

                for (String command : commands) {

                    // Null entries are skipped before any equalsIgnoreCase call on them.
                    if (command == null){
                        continue;
                    }

                    if (command.equalsIgnoreCase("live")) {

                        PlayerApp.getInstance().setLiveOverride(true);
                        PreferencesManager.getInstance().setLiveOverrideCommand(command);
                        PlayerApp.getInstance().getBus().post(new StreamingLiveEvent());

                    } else if (!hasLive && !liveStateSet) {

                        // liveStateSet limits clearing to once per response, at the first non-null
                        // command, and only when no live entry exists. If there are no non-null
                        // commands, the override is left unchanged.
                        liveStateSet = true;
                        PlayerApp.getInstance().setLiveOverride(false);
                        PlayerApp.getInstance().getBus().post(new StreamingLiveEvent());
                    }

                    // This chain is separate from the live block, so a live entry passes through
                    // it without matching anything.
                    if (command.equalsIgnoreCase("restart")) {

                        // Each command saves its received spelling before acting, so a later
                        // report of that command sends back the same string (see reportCommand).
                        PreferencesManager.getInstance().setRestartCommand(command);
                        PlayerApp.getInstance().restartPlayer(true);

                    } else if (command.equalsIgnoreCase("reboot")) {

                        PreferencesManager.getInstance().setRebootCommand(command);
                        PlayerApp.getInstance().rebootDevice(true);

                    }  else if (command.equalsIgnoreCase("channelchange")) {

                        // Turns on channel reporting, saves the command, then posts
                        // ChannelChangeEvent on the main thread.
                        PreferencesManager.getInstance().setReportChannel(true);

                        PreferencesManager.getInstance().setChannelChangeCommand(command);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerApp.getInstance().getBus().post(new ChannelChangeEvent());
                            }
                        });

                    } else if (command.equalsIgnoreCase("screenshot")) {

                        PreferencesManager.getInstance().setScreenshotCommand(command);
                        PlayerApp.getInstance().sendCommandReport("screenshot");

                        // A heartbeat is started right after the screenshot command report is
                        // sent.
                        startService(new Intent(CommandsService.this, HeartbeatService.class));

                    } else if (command.equalsIgnoreCase("beta")) {

                        PreferencesManager.getInstance().setBetaCommand(command);

                        //update playerConfiguration beta status
                        PlayerConfigurationalData.getInstance().setIsBeta(true);

                        // Only a change from production to beta updates the stored flag and turns
                        // on version reporting. If the device was already beta, the command is
                        // just reported back.
                        if (!PreferencesManager.getInstance().isBeta()) {
                            PreferencesManager.getInstance().setIsBeta(true);
                            PreferencesManager.getInstance().setIsReportVersion(true);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, TimeUnit.SECONDS.toMillis(2));

                        } else {
                            PlayerApp.getInstance().sendCommandReport("beta");
                        }

                    } else if (command.equalsIgnoreCase("production")) {

                        PreferencesManager.getInstance().setProductionCommand(command);
                        //update playerConfiguration beta status
                        PlayerConfigurationalData.getInstance().setIsBeta(false);

                        // Mirrors the beta branch: only a change from beta to production updates
                        // the stored flags; otherwise the command is just reported back.
                        if (PreferencesManager.getInstance().isBeta()) {
                            PreferencesManager.getInstance().setIsBeta(false);
                            PreferencesManager.getInstance().setIsReportVersion(true);

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, TimeUnit.SECONDS.toMillis(2));

                        } else {
                            PlayerApp.getInstance().sendCommandReport("production");
                        }

                    } else if (command.equalsIgnoreCase("mediaplanchange")) {

                        PlayerApp.getInstance().sendCommandReport("mediaplanchange");
                        startService(new Intent(CommandsService.this, MediaPlanUpdateService.class));

                    } else if (command.equalsIgnoreCase("mediaplanchangeurgent")) {
                        PlayerApp.getInstance().sendCommandReport("mediaplanchangeurgent");

                        // Same as mediaplanchange, except the primary media plan change is marked
                        // urgent before MediaPlanUpdateService starts.
                        PlayerApp.getInstance().setPrimaryMediaPlanChangeUrgent(true);

                        startService(new Intent(CommandsService.this, MediaPlanUpdateService.class));

                    } else if (command.equalsIgnoreCase("widgetchange")) {

                        PlayerApp.getInstance().sendCommandReport("widgetchange");
                        startService(new Intent(CommandsService.this, ScreenDesignsGetService.class));

                    }
                }

                // Unlike the other commands, this uses List.contains, an exact case-sensitive
                // match, so only the spelling "alert" turns alert mode on.
                boolean isAlertMode = commands.contains("alert");
                // Compared before saving so the alert-dependent services restart only when the
                // mode actually flips, not on every poll.
                if (PreferencesManager.getInstance().isAlertMode() != isAlertMode) {

                    PlayerApp.getInstance().restartAlertDependedServices();
                }
                PreferencesManager.getInstance().setIsAlertMode(isAlertMode);
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed poll clears the live override, so live mode does not persist while the
                // server cannot be reached.
                PlayerApp.getInstance().setLiveOverride(false);
                L.w("getMachineCommands: " + error.getMessage(), error);
            }
        });
    }

    private void reportCommand(final String type) {

        String machineName = PreferencesManager.getInstance().getMachineName();
        if (TextUtils.isEmpty(machineName)){
            L.w("Machine name not found!");
            return;
        }

        // For a known command name, this is replaced by the spelling saved when the command was
        // received, or lowercased if nothing was saved. Example: the server sent "Reboot",
        // setRebootCommand stored it, so reportCommand("reboot") reports "Reboot". Unknown names
        // and null pass through unchanged.
        String commandType = type;

        if (commandType != null){

            if (commandType.equalsIgnoreCase("restart")){

                if (TextUtils.isEmpty(PreferencesManager.getInstance().getRestartCommand())){
                    commandType = commandType.toLowerCase();
                } else {
                    commandType = PreferencesManager.getInstance().getRestartCommand();
                }

            } else if (commandType.equalsIgnoreCase("reboot")){

                if (TextUtils.isEmpty(PreferencesManager.getInstance().getRebootCommand())){
                    commandType = commandType.toLowerCase();
                } else {
                    commandType = PreferencesManager.getInstance().getRebootCommand();
                }

            } else if (commandType.equalsIgnoreCase("screenshot")){

                if (TextUtils.isEmpty(PreferencesManager.getInstance().getScreenshotCommand())){
                    commandType = commandType.toLowerCase();
                } else {
                    commandType = PreferencesManager.getInstance().getScreenshotCommand();
                }

            } else if (commandType.equalsIgnoreCase("beta")){

                if (TextUtils.isEmpty(PreferencesManager.getInstance().getBetaCommand())){
                    commandType = commandType.toLowerCase();
                } else {
                    commandType = PreferencesManager.getInstance().getBetaCommand();
                }

            } else if (commandType.equalsIgnoreCase("production")){

                if (TextUtils.isEmpty(PreferencesManager.getInstance().getProductionCommand())){
                    commandType = commandType.toLowerCase();
                } else {
                    commandType = PreferencesManager.getInstance().getProductionCommand();
                }

            } else if (commandType.equalsIgnoreCase("live")){

                if (TextUtils.isEmpty(PreferencesManager.getInstance().getLiveOverrideCommand())){
                    commandType = commandType.toLowerCase();
                } else {
                    commandType = PreferencesManager.getInstance().getLiveOverrideCommand();
                }

            }   else if (commandType.equalsIgnoreCase("channelchange")){

                if (TextUtils.isEmpty(PreferencesManager.getInstance().getChannelChangeCommand())){
                    commandType = commandType.toLowerCase();
                } else {
                    commandType = PreferencesManager.getInstance().getChannelChangeCommand();
                }

            }
        }

        // The third argument is always true from this method.
        CommandStatusRequestData requestData = new CommandStatusRequestData(machineName, commandType, true);
        // The resolved name is kept for the retry; resolving it again maps to the same saved
        // value.
        final String reportedCommandType = commandType;

        mImsContentServer.reportCommand(requestData, new Callback<Response>() {

            @Override
            public void success(Response json, Response response) {
                //do nothing
            }

            @Override
            public void failure(RetrofitError error) {
                L.w(error.getMessage(), error);

                // A failed report is retried after 10 seconds on the main-thread handler, and
                // again after each failure, with no limit until one succeeds.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportCommand(reportedCommandType);
                    }
                }, 10000L);
            }
        });
    }

    /**
     * Case-insensitive membership test. Null items never match, because
     * value.equalsIgnoreCase(null) is false, but value itself must not be null.
     */
    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (value.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

}
