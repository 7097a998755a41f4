/*
 * On each connectivity broadcast, starts four sync services, empties the IPv4 and IPv6 addresses
 * cached in NetworkUtils and posts a ConnectionChangeEvent on the app bus.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.dravavan.android.imsmediaplayer.common.utils.NetworkUtils;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.event.ConnectionChangeEvent;
import net.dravavan.android.imsmediaplayer.omniplay.service.AssetSaveService;
import net.dravavan.android.imsmediaplayer.omniplay.service.LocationServiceHoursService;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaPlanUpdateService;
import net.dravavan.android.imsmediaplayer.omniplay.service.ScreenDesignsGetService;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Restart the sync services and reset the cached ip addresses on connection change
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The services are started in this order with no extras, whether the network came up or
        // went down; startService on a running service delivers another start request instead of
        // creating a second instance.
        Intent assetSaveService = new Intent(context, AssetSaveService.class);
        context.startService(assetSaveService);
        Intent mediaPlanService = new Intent(context, MediaPlanUpdateService.class);
        context.startService(mediaPlanService);
        Intent locationActivatePlanService = new Intent(context, LocationServiceHoursService.class);
        context.startService(locationActivatePlanService);
        Intent screendesignService = new Intent(context, ScreenDesignsGetService.class);
        context.startService(screendesignService);
        NetworkUtils.setIpAddress4("");
        NetworkUtils.setIpAddress6("");
        // Posted last, after the address caches are emptied, so a subscriber that reads the cached
        // addresses on this event finds them already cleared.
        PlayerApp.getInstance().getBus().post(new ConnectionChangeEvent());

    }


}
