// Stand-in for the old SignalR Java client PlatformComponent: a marker type for Platform.loadPlatformComponent.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}
