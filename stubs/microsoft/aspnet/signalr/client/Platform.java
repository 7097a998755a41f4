// Stand-in for the old SignalR Java client Platform: keeps the platform component it is given; nothing else uses it.
package microsoft.aspnet.signalr.client;

public class Platform {
    private static PlatformComponent component;

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }
}
