// Stand-in for the old SignalR Java client Action: a callback run with a future's result.
package microsoft.aspnet.signalr.client;

public interface Action<E> {
    void run(E obj) throws Exception;
}
