// Stand-in for the old SignalR Java client ConnectionState: the states a hub connection goes through.
package microsoft.aspnet.signalr.client;

public enum ConnectionState {
    Connecting, Connected, Reconnecting, Disconnected
}
