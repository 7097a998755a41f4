// Stand-in for the old SignalR Java client HubConnection: connects to the in-process StandInHub under the
// machine named in its query string ("machine=<name>[&channelId=<id>]"). start() returns at once; the
// connect runs as a task on the main looper (so callbacks added after start() still see it): Connecting,
// then Connected and the future's done callbacks, or Disconnected and onError when the hub is offline.
// stop() unregisters and reports Disconnected on the caller's thread; a start still pending is cancelled.
package microsoft.aspnet.signalr.client.hubs;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {
    private final String queryString;
    private final String machine;
    private final Logger logger;
    private final List<StateChangedCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    private final List<HubProxy> proxies = new CopyOnWriteArrayList<>();
    private volatile ConnectionState state = ConnectionState.Disconnected;
    private int attempt;

    /**
     * url and useDefaultUrl are ignored, and logger is only handed back by getLogger. The real
     * client connects to that url and writes its progress to the logger.
     */
    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        this.queryString = queryString == null ? "" : queryString;
        this.logger = logger;
        String name = "";
        for (String pair : this.queryString.split("&")) {
            if (pair.startsWith("machine="))
                name = pair.substring("machine=".length());
        }
        this.machine = name;
    }

    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.add(proxy);
        return proxy;
    }

    public Logger getLogger() {
        return logger;
    }

    public void stateChanged(StateChangedCallback callback) {
        stateCallbacks.add(callback);
    }

    /**
     * transport is ignored here, whereas the real client connects over the transport it is given.
     */
    public SignalRFuture<Void> start(ClientTransport transport) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        final int thisAttempt;
        synchronized (this) {
            thisAttempt = ++attempt;
        }
        Runnable connect = new Runnable() {
            @Override
            public void run() {
                synchronized (HubConnection.this) {
                    if (attempt != thisAttempt) {
                        future.cancel();
                        return;
                    }
                }
                changeState(ConnectionState.Connecting);
                if (!StandInHub.register(machine, HubConnection.this)) {
                    changeState(ConnectionState.Disconnected);
                    future.triggerError(new IOException("OMNI hub stand-in is offline"));
                    return;
                }
                changeState(ConnectionState.Connected);
                future.setResult(null);
            }
        };
        Looper main = Looper.getMainLooper();
        if (main != null)
            new Handler(main).post(connect);
        else
            new Thread(connect, "StandInHub-connect").start();
        return future;
    }

    public void stop() {
        synchronized (this) {
            attempt++;
        }
        StandInHub.unregister(machine, this);
        if (state != ConnectionState.Disconnected)
            changeState(ConnectionState.Disconnected);
    }

    String getMachine() {
        return machine;
    }

    String getQueryString() {
        return queryString;
    }

    // Called by the hub when it goes offline while this connection is registered.
    void lost() {
        if (state != ConnectionState.Disconnected)
            changeState(ConnectionState.Disconnected);
    }

    void deliver(String method, String payload) {
        for (HubProxy proxy : proxies)
            proxy.deliver(method, payload);
    }

    private void changeState(ConnectionState newState) {
        ConnectionState oldState = state;
        state = newState;
        for (StateChangedCallback callback : stateCallbacks)
            callback.stateChanged(oldState, newState);
    }
}
