// Stand-in for the old SignalR Java client ErrorCallback: run when a future fails.
package microsoft.aspnet.signalr.client;

public interface ErrorCallback {
    void onError(Throwable error);
}
