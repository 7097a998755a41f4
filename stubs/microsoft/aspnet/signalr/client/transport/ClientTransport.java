// Stand-in for the old SignalR Java client ClientTransport: the transport handed to HubConnection.start.
package microsoft.aspnet.signalr.client.transport;

/**
 * Declares no methods, unlike the SignalR client's interface.
 */
public interface ClientTransport {
}
