// Stand-in for the old SignalR Java client ServerSentEventsTransport: carries no traffic; the in-process
// StandInHub is reached directly.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class ServerSentEventsTransport implements ClientTransport {
    private final Logger logger;

    /**
     * Only keeps the logger; the SignalR client's transport streams server-sent events.
     */
    public ServerSentEventsTransport(Logger logger) {
        this.logger = logger;
    }
}
