// Stand-in for the old SignalR Java client AndroidPlatformComponent: the Android platform marker; does nothing.
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {
}
