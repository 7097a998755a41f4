// Stand-in for the old SignalR Java client StateChangedCallback: told of each connection state change.
package microsoft.aspnet.signalr.client;

public interface StateChangedCallback {
    void stateChanged(ConnectionState oldState, ConnectionState newState);
}
