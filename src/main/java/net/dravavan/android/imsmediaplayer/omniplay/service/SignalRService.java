/*
 * Keeps a SignalR hub connection to the server open and turns the hub's calls into app actions.
 * Starting or binding the service runs startSignalR, which drops any earlier connection, opens a
 * new one that names this machine and its saved channel, and registers handlers for connection
 * state, message and command calls from the hub. State changes update the app's hub-connected flag
 * and post a status icon color on the event bus; incoming messages and commands post bus events,
 * start other services or change preferences. Most commands are acknowledged back through
 * updateMachineCommand, one of the three public methods that invoke hub methods through the shared
 * mHubProxy.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import microsoft.aspnet.signalr.client.Action;
import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

import net.dravavan.android.imsmediaplayer.common.event.OperationalEvent;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MailAttachment;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.Utils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.ChannelChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.PostitWindowShowEvent;
import net.dravavan.android.imsmediaplayer.omniplay.event.RemoteButtonEvent;
import net.dravavan.android.imsmediaplayer.omniplay.ui.popupwindow.OmniHubStatusIndicator;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.utils.NetworkRecoveryManager;

/**
 * This service handles omni hub connection and disconnection and reacts to commands from the hub.
 * Bound clients get the SignalRService object through LocalBinder.
 */
public class SignalRService extends Service {

    /**
     * Names of client-side methods the hub calls; the handlers registered in startSignalR match on
     * these strings.
     */
    private static final String CLIENT_METHOD_ON_NEW_MESSAGE = "onNewMessage";
    private static final String CLIENT_METHOD_BROADCAST_MESSAGE = "broadcastMessage";
    private static final String CLIENT_METHOD_ON_COMMAND_MESSAGE = "onCommand";

    /**
     * Hub name and server-side method names passed to HubProxy.invoke; sendLogToServer invokes the
     * method named by SERVER_METHOD_SEND_TO.
     */
    private static final String SERVER_OMNI_CONTROL_HUB = "omniControlHub";
    private static final String SERVER_METHOD_SEND = "Send";
    private static final String SERVER_METHOD_SEND_TO = "sendLog";
    private static final String SERVER_UPDATE_MACHINE_COMMAND = "updateMachineCommand";

    /**
     * Built once when the class loads, from the service base URL followed by "/signalr/".
     */
    private static final String OMNI_HUB_SERVER_URL = Utils.getServiceUrl()+"/signalr/";

    private final IBinder mBinder = new LocalBinder();

    /**
     * Bound to the main looper in onCreate, so every runnable posted from the SignalR callbacks
     * (bus events, delayed restarts, the isJustArrive reset) runs on the main thread.
     */
    private  Handler mHandler;
    /**
     * Throttle flag for onNewMessage: true for five seconds after a message is shown, and any
     * message arriving in that window is dropped.
     */
    private boolean isJustArrive;
    /**
     * Both are replaced on each startSignalR call and stay null until the first start or bind.
     */
    private HubConnection mHubConnection;
    private HubProxy mHubProxy;

    // Class used for the client Binder.  Because we know this service always
    // runs in the same process as its clients, we don't need to deal with IPC.
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            // Return this instance of SignalRService so clients can call public methods
            return SignalRService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any start or bind, so startSignalR's callbacks can always post to it.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Whatever the base class returns is passed on; the only extra work is (re)connecting on
        // every start request.
        int val = super.onStartCommand(intent, flags, startId);
        startSignalR();
        return val;
    }

    @Override
    public void onDestroy() {
        // Stops the hub connection, clears the connected flag and then posts the same red, alpha
        // 50 icon state that a Disconnected transition posts.
        mHubConnection.stop();
        PlayerApp.getInstance().setOMNIHubConnected(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(OmniHubStatusIndicator.KEY_COLOR, "#ff0000");
                bundle.putInt(OmniHubStatusIndicator.KEY_ALPHA,50);
                PlayerApp.getInstance().getBus().post(new OperationalEvent("SET_OMNI_HUB_STATUS_ICON_COLOR", bundle));
            }
        });

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also reconnects: each onBind call tears down and rebuilds the hub connection
        // before the binder is returned.
        startSignalR();
        return mBinder;
    }

    /**
     * Passed to HubConnection and, through getLogger, to the transport, so none of the client
     * library's log output is kept.
     */
    private Logger logger = new Logger() {
        @Override
        public void log(String s, LogLevel logLevel) {
            // SignalR log output is discarded
        }
    };

    /**
     * Any earlier connection is stopped first, so repeated start or bind calls leave one active
     * connection and one set of handlers rather than several.
     */
    private void startSignalR() {
        if (mHubConnection != null)
            mHubConnection.stop();

        Platform.loadPlatformComponent(new AndroidPlatformComponent());

        final String machineName = PreferencesManager.getInstance().getMachineName();


        // The machine name is always sent; the channel id is appended only when a player config is
        // saved, e.g. machine "m1" with channel 7 gives "machine=m1&channelId=7".
        String queryString = "machine="+machineName;
        PlayerConfig playerConfig  = PlayerConfigBackFile.getInstance().getPlayerConfig();
        if (playerConfig == null)
            queryString = "machine="+machineName;
        else
            queryString = "machine="+machineName+"&channelId="+playerConfig.getChannelId();

        // The false argument keeps the library's default query string off, so only the query built
        // above is sent.
        mHubConnection = new HubConnection(OMNI_HUB_SERVER_URL, queryString, false, logger);

        mHubProxy = mHubConnection.createHubProxy(SERVER_OMNI_CONTROL_HUB);

        // SignalR transport implementation class
        ServerSentEventsTransport transport = new ServerSentEventsTransport(mHubConnection.getLogger());

        // Start is asynchronous: done, onError and onCancelled fire later, and only the error and
        // cancel paths clear the connected flag; setting it true is left to the Connected state
        // callback.
        mHubConnection.start(transport)
                .done(new Action<Void>() {
                    @Override
                    public void run(Void voidArg) throws Exception {
                        L.v("OMNIhub connected");
                    }
                })
                .onError(new ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        L.v("OMNIhub connection error");
                        PlayerApp.getInstance().setOMNIHubConnected(false);
                    }
                })
                .onCancelled(new Runnable() {
                    @Override
                    public void run() {
                        L.v("OMNIhub connection cancelled");
                        PlayerApp.getInstance().setOMNIHubConnected(false);
                    }
                });

        // Every transition creates one Bundle, fills it on the main thread and posts it as
        // SET_OMNI_HUB_STATUS_ICON_COLOR: green with alpha 0 for Connected and Connecting, red
        // with alpha 50 for Disconnected and yellow with alpha 0 for Reconnecting. The connected
        // flag is true only in the Connected branch.
        mHubConnection.stateChanged(new StateChangedCallback() {
            @Override
            public void stateChanged(final ConnectionState oldState, final ConnectionState newState) {
                L.v("connectionState"+newState.name());

                final Bundle bundle = new Bundle();

                if (newState == ConnectionState.Connected)
                {
                    PlayerApp.getInstance().setOMNIHubConnected(true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bundle.putString(OmniHubStatusIndicator.KEY_COLOR, "#00ff00");
                            bundle.putInt(OmniHubStatusIndicator.KEY_ALPHA,0);
                            PlayerApp.getInstance().getBus().post(new OperationalEvent("SET_OMNI_HUB_STATUS_ICON_COLOR", bundle));
                        }
                    });
                    PlayerConfig playerConfig1 = PlayerConfigBackFile.getInstance().getPlayerConfig();
                    // Network status is logged on connect and on disconnect only when a config is
                    // saved and network recovery is on in it.
                    if (playerConfig1 != null && playerConfig1.isNetworkRecoveryON())
                        NetworkRecoveryManager.getInstance().logConnectedNetworkStatus();
                }
                else if (newState == ConnectionState.Connecting)
                {
                    PlayerApp.getInstance().setOMNIHubConnected(false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bundle.putString(OmniHubStatusIndicator.KEY_COLOR, "#00ff00");
                            bundle.putInt(OmniHubStatusIndicator.KEY_ALPHA,0);
                            PlayerApp.getInstance().getBus().post(new OperationalEvent("SET_OMNI_HUB_STATUS_ICON_COLOR", bundle));
                        }
                    });
                }
                else if (newState == ConnectionState.Disconnected)
                {
                    PlayerApp.getInstance().setOMNIHubConnected(false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bundle.putString(OmniHubStatusIndicator.KEY_COLOR, "#ff0000");
                            bundle.putInt(OmniHubStatusIndicator.KEY_ALPHA,50);
                            PlayerApp.getInstance().getBus().post(new OperationalEvent("SET_OMNI_HUB_STATUS_ICON_COLOR", bundle));
                        }
                    });
                    PlayerConfig playerConfig1 = PlayerConfigBackFile.getInstance().getPlayerConfig();
                    if (playerConfig1 != null && playerConfig1.isNetworkRecoveryON())
                        NetworkRecoveryManager.getInstance().logDisconnectedNetworkStatus(PlayerApp.getInstance().getNetworkStatusCheckMinutesElapsed().get());
                }
                else if (newState == ConnectionState.Reconnecting)
                {
                    PlayerApp.getInstance().setOMNIHubConnected(false);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bundle.putString(OmniHubStatusIndicator.KEY_COLOR, "#ffff00");
                            bundle.putInt(OmniHubStatusIndicator.KEY_ALPHA,0);
                            PlayerApp.getInstance().getBus().post(new OperationalEvent("SET_OMNI_HUB_STATUS_ICON_COLOR", bundle));
                        }
                    });
                }
            }
        });

        // Message comes from server, firstly MailAttachment
        mHubProxy.on(CLIENT_METHOD_ON_NEW_MESSAGE, new SubscriptionHandler1<MailAttachment>() {
            @Override
            public void run(final MailAttachment mailAttachment) {
                // A null attachment is ignored; otherwise the flag is set here and cleared five
                // seconds later on the main thread, so at most one post-it window is shown per
                // five-second window.
                if (!isJustArrive && mailAttachment != null) {
                    isJustArrive = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isJustArrive = false;
                        }
                    }, TimeUnit.SECONDS.toMillis(5));

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerApp.getInstance().getBus().post(new PostitWindowShowEvent(mailAttachment));
                        }
                    });
                }
            }
        }, MailAttachment.class);


        // Message comes from server, as string btw
        mHubProxy.on(CLIENT_METHOD_ON_COMMAND_MESSAGE, new SubscriptionHandler1<String>() {
            @Override
            public void run(String commandMessage) {
                // Commands arrive as "name" or "name|argument", are lower-cased, and the part
                // before the first "|" selects the case; Pattern.quote is needed because split
                // takes a regex in which "|" alone means alternation.
                if (TextUtils.isEmpty(commandMessage))
                    return;
                L.i("method:" + CLIENT_METHOD_ON_COMMAND_MESSAGE + " command:" + commandMessage);

                final String commandMessageFinal = commandMessage.toLowerCase();

                if (TextUtils.isEmpty(commandMessageFinal))
                    return;

                final String[] commandParts = commandMessageFinal.split(Pattern.quote("|"));

                switch (commandParts[0])
                {
                    // "live" has no action and is not acknowledged back to the hub.
                    case "live":
                        break;
                    case "restart":
                        // The acknowledgement carries the whole lower-cased message as the command
                        // id; the player restart runs one second later on the main thread. Reboot
                        // below follows the same order.
                        updateMachineCommand(machineName, commandMessageFinal, true);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlayerApp.getInstance().restartPlayer(false);
                            }
                        }, TimeUnit.SECONDS.toMillis(1));
                        break;
                    case "reboot":
                        updateMachineCommand(machineName, commandMessageFinal, true);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlayerApp.getInstance().rebootDevice(false);
                            }
                        }, TimeUnit.SECONDS.toMillis(1));
                        break;
                    case "alert":
                        updateMachineCommand(machineName, commandMessageFinal, true);
                        // Alert mode turns on only when the whole message is exactly "alert"; for
                        // example "alert|off" or any text after a "|" turns it off. Dependent
                        // services are restarted only when the stored mode actually changes, and
                        // the new mode is saved afterwards.
                        boolean alertmode = false;
                        if (commandMessageFinal != null && commandMessageFinal.equalsIgnoreCase("alert"))
                            alertmode = true;
                        if (PreferencesManager.getInstance().isAlertMode() != alertmode) {
                            // Restart alert mode depended services
                            PlayerApp.getInstance().restartAlertDependedServices();
                        }
                        PreferencesManager.getInstance().setIsAlertMode(alertmode);
                        break;
                    case "screenshot":
                        updateMachineCommand(machineName, commandMessageFinal, true);
                        // Reports the command, starts HeartbeatService with IS_ON_DEMAND set, and
                        // stores the full command text in preferences.
                        PlayerApp.getInstance().sendCommandReport("screenshot");
                        Intent heartBeatIntent = new Intent(SignalRService.this, HeartbeatService.class);
                        heartBeatIntent.putExtra("IS_ON_DEMAND",true);
                        startService(heartBeatIntent);
                        PreferencesManager.getInstance().setScreenshotCommand(commandMessageFinal);
                        break;
                    case "sendlog_yes":
                        updateMachineCommand(machineName, commandMessageFinal, true);
                        // Both sendlog cases only toggle whether the app sends its logs to the
                        // server, after acknowledging the command.
                        PlayerApp.getInstance().setSendLogToServer(true);
                        break;
                    case "sendlog_no":
                        updateMachineCommand(machineName, commandMessageFinal, true);
                        PlayerApp.getInstance().setSendLogToServer(false);
                        break;
                    case "channelchange":

                        // Reset channel name for the channel change
                        PlayerConfig currentPlayerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();
                        if (currentPlayerConfig == null) {
                            // Do nothing
                        }
                        else {
                            // The channel name is cleared and saved before ChannelChangeEvent is
                            // posted, so handlers of the event see the emptied name. With no
                            // saved config, only the event is sent.
                            currentPlayerConfig.setChannelName("");
                            PlayerConfigBackFile.getInstance().setPlayerConfig(currentPlayerConfig);
                        }

                        // Acknowledged whether or not a config was saved, and the event is posted
                        // on the main thread after the config has been saved.
                        updateMachineCommand(machineName, commandMessageFinal, true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerApp.getInstance().getBus().post(new ChannelChangeEvent());
                            }
                        });
                        break;
                    case "volumechange":
                        final String[] parts = commandMessageFinal.split(Pattern.quote("|"));
                        // A volume command with no argument, or with no saved config or no content
                        // type, is dropped without acknowledgement.
                        if (parts.length <= 1){
                            return;
                        }
                        PlayerConfig playerConfig = PlayerConfigBackFile.getInstance().getPlayerConfig();

                        if (playerConfig == null || TextUtils.isEmpty(playerConfig.getContentType()))
                            return;

                        String volume = commandMessageFinal.split(Pattern.quote("|"))[1];
                        // Example "volumechange|40": for content type "A" (any case) the level 40
                        // is parsed, stored in the saved config and a plain "volume_set" event
                        // follows; for any other type the config is left untouched and the string
                        // "40" travels in the event.
                        if (playerConfig.getContentType().equalsIgnoreCase("A")) {
                            playerConfig.setAudioLevel(Integer.parseInt(volume));
                            PlayerConfigBackFile.getInstance().setPlayerConfig(playerConfig);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerApp.getInstance().getBus().post(new RemoteButtonEvent("volume_set"));
                                }
                            });
                        }
                        else {
                            final String finalVolume = volume;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PlayerApp.getInstance().getBus().post(new RemoteButtonEvent("volume_set", finalVolume));
                                }
                            });
                        }

                        break;
                    case "mediaplanchange":
                        // The three media and widget cases report the command through the app
                        // instead of updateMachineCommand, then start the update service; the
                        // urgent variant sets the urgent flag first so it is in place when the
                        // service starts.
                        PlayerApp.getInstance().sendCommandReport("mediaplanchange");
                        Intent mediaplanIntent = new Intent(SignalRService.this, MediaPlanUpdateService.class);
                        startService(mediaplanIntent);
                        break;
                    case "mediaplanchangeurgent":
                        PlayerApp.getInstance().sendCommandReport("mediaplanchangeurgent");
                        PlayerApp.getInstance().setPrimaryMediaPlanChangeUrgent(true);
                        Intent mediaPlanUpdateServiceIntent = new Intent(SignalRService.this, MediaPlanUpdateService.class);
                        startService(mediaPlanUpdateServiceIntent);
                        break;
                    case "widgetchange":
                        PlayerApp.getInstance().sendCommandReport("widgetchange");
                        Intent getDesignsServiceIntent = new Intent(SignalRService.this, ScreenDesignsGetService.class);
                        // IS_FORCE_RELOAD asks the designs service to reload even when it would
                        // otherwise keep what it has.
                        getDesignsServiceIntent.putExtra("IS_FORCE_RELOAD",true);
                        startService(getDesignsServiceIntent);
                        break;
                    default:
                        // Unknown commands are only logged and not acknowledged.
                        L.v("Unknown command, id:" + commandMessageFinal);
                        break;
                }

            }
        }, String.class);
    }

    /**
     * Sends the message to all the clients through the server (hub).
     */
    public void sendMessageToAllClients(String message) {
        // mHubProxy is assigned only in startSignalR, so this and the two methods below need the
        // service to have been started or bound first; the hub's Send method receives the message
        // as its only argument.
        mHubProxy.invoke(SERVER_METHOD_SEND, message);
    }

    public void sendLogToServer(String machineName, String tag, String error) {
        // The tag and error are joined with a colon, e.g. tag "net" and error "timeout" give
        // "net:timeout", and sent with the machine name.
        mHubProxy.invoke(SERVER_METHOD_SEND_TO, machineName, tag + ":" + error);
    }

    public void updateMachineCommand(String machineName, String commandId, boolean result) {
        // Called from the command handler with the full lower-cased command text as commandId and
        // true as the result.
        mHubProxy.invoke(SERVER_UPDATE_MACHINE_COMMAND, machineName, commandId, result);
    }
}
