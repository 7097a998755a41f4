// Stand-in for the old SignalR Java client LogLevel: levels passed to Logger.log.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose
}
