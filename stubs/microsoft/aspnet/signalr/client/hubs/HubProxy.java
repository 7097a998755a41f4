// Stand-in for the old SignalR Java client HubProxy: invoke() records the call on the StandInHub while the
// connection is registered there (otherwise the returned future fails); on() registers handlers that the hub's
// pushes reach. Method names match case-insensitively.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private static final Gson GSON = new Gson();

    private final HubConnection connection;
    private final String hubName;
    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public <E1> void on(String method, SubscriptionHandler1<E1> handler, Class<E1> type) {
        subscriptions.add(new Subscription<>(method, handler, type));
    }

    /**
     * The future completes or fails before invoke returns. The real client sends the call to the
     * server and completes the future when the server replies.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        if (StandInHub.record(connection, hubName, method, args))
            future.setResult(null);
        else
            future.triggerError(new IllegalStateException("not connected to the hub"));
        return future;
    }

    void deliver(String method, String payload) {
        for (Subscription<?> subscription : subscriptions) {
            if (subscription.method.equalsIgnoreCase(method))
                subscription.deliver(payload);
        }
    }

    private static class Subscription<E1> {
        final String method;
        final SubscriptionHandler1<E1> handler;
        final Class<E1> type;

        Subscription(String method, SubscriptionHandler1<E1> handler, Class<E1> type) {
            this.method = method;
            this.handler = handler;
            this.type = type;
        }

        // A String handler gets the pushed text as it is; other types get it parsed from JSON.
        void deliver(String payload) {
            if (type == String.class || payload == null)
                handler.run(type.cast(payload));
            else
                handler.run(GSON.fromJson(payload, type));
        }
    }
}
