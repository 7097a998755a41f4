// Stand-in for the old SignalR Java client Logger: the log sink a HubConnection is given.
package microsoft.aspnet.signalr.client;

public interface Logger {
    void log(String message, LogLevel level);
}
