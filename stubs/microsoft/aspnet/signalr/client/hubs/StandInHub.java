// Stand-in for the OMNI control hub (the server side of the old SignalR Java client): an in-process hub that
// HubConnection registers with under its machine name. It records what players invoke and lets a test push
// client methods (e.g. "onCommand", "onNewMessage") to a connected machine. push() runs the handlers on the
// caller's thread before it returns.
package microsoft.aspnet.signalr.client.hubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInHub {

    // One call a player made on the hub.
    public static final class Invocation {
        public final String machine;
        public final String hub;
        public final String method;
        public final List<Object> args;

        Invocation(String machine, String hub, String method, Object[] args) {
            this.machine = machine;
            this.hub = hub;
            this.method = method;
            this.args = Collections.unmodifiableList(Arrays.asList(args == null ? new Object[0] : args.clone()));
        }

        @Override
        public String toString() {
            return machine + " -> " + hub + "." + method + args;
        }
    }

    private static final Map<String, HubConnection> connections = new HashMap<>();
    private static final List<Invocation> invocations = new ArrayList<>();
    private static boolean online = true;

    private StandInHub() {
    }

    // Pushes a client method to the machine's handlers: String handlers get the text as it is, others parse it
    // as JSON. Returns false (and does nothing) if the machine is not connected.
    public static boolean push(String machine, String method, String jsonOrString) {
        HubConnection connection;
        synchronized (StandInHub.class) {
            connection = connections.get(machine);
        }
        if (connection == null)
            return false;
        connection.deliver(method, jsonOrString);
        return true;
    }

    public static synchronized List<Invocation> invocations() {
        return new ArrayList<>(invocations);
    }

    public static synchronized boolean isConnected(String machine) {
        return connections.containsKey(machine);
    }

    // The query string the machine connected with, or null if it is not connected.
    public static synchronized String queryString(String machine) {
        HubConnection connection = connections.get(machine);
        return connection == null ? null : connection.getQueryString();
    }

    // Offline: new starts fail with onError, and connected machines are dropped (Disconnected).
    public static void setOnline(boolean up) {
        List<HubConnection> dropped = new ArrayList<>();
        synchronized (StandInHub.class) {
            online = up;
            if (!up) {
                dropped.addAll(connections.values());
                connections.clear();
            }
        }
        for (HubConnection connection : dropped)
            connection.lost();
    }

    // Forgets connections and invocations and brings the hub back online; no callbacks run.
    public static synchronized void reset() {
        connections.clear();
        invocations.clear();
        online = true;
    }

    static synchronized boolean register(String machine, HubConnection connection) {
        if (!online)
            return false;
        connections.put(machine, connection);
        return true;
    }

    static synchronized void unregister(String machine, HubConnection connection) {
        if (connections.get(machine) == connection)
            connections.remove(machine);
    }

    static synchronized boolean record(HubConnection connection, String hub, String method, Object[] args) {
        if (connections.get(connection.getMachine()) != connection)
            return false;
        invocations.add(new Invocation(connection.getMachine(), hub, method, args));
        return true;
    }
}
