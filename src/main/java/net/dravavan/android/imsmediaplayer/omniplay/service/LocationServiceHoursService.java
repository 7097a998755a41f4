/*
 * Resolves the player's location ID, then asks for that location's service hours and saves them. A
 * cached location goes straight to getServiceHours. Otherwise the machine name drives a location
 * lookup whose answer is cached before the hours request, so the chain is lookup, cache, hours
 * request, store. Each step runs in a Retrofit callback and stops with a log line on failure or on
 * a missing value.
 */
package net.dravavan.android.imsmediaplayer.omniplay.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;
import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHoursBackFile;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationServiceHourGetReqestData;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.LocationServiceHourGetResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.MachineLocationResult;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.config.GetPlayerConfigRequestData;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fetches the service hours of the player's location ({@code POST /location_locationservicehoursget})
 * and stores them through {@link LocationServiceHoursBackFile}. The location comes from the cached
 * machine location; when none is cached yet it is fetched first (and cached) the way
 * MediaPlanUpdateService does. A failed or empty answer keeps the stored hours.
 */
public class LocationServiceHoursService extends IntentService {

    public LocationServiceHoursService() {
        super(LocationServiceHoursService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DbMachineLocation location = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
        // A cached ID of 0 or less counts as missing and triggers the lookup.
        if (location != null && location.getLocationID() > 0) {
            // The long ID is narrowed to int for the request, as in the callback below.
            getServiceHours((int) location.getLocationID());
            return;
        }
        String machineName = PreferencesManager.getInstance().getMachineName();
        // The machine name is only needed for the lookup, so a cached location works without it.
        if (TextUtils.isEmpty(machineName)) {
            L.w("Service hours: machine name not found");
            return;
        }
        // The request carries the machine name, with null as its second argument.
        PlayerApp.getInstance().getImsContentServer().getMachineLocation(new GetPlayerConfigRequestData(machineName, null),
                new Callback<MachineLocationResult>() {
                    @Override
                    public void success(MachineLocationResult result, Response response) {
                        DbMachineLocation loc = result == null ? null : result.getMachineLocation();
                        if (loc == null || loc.getLocationID() <= 0) {
                            L.w("Service hours: machine location not found");
                            return;
                        }
                        // Cached before asking for hours, so later runs skip the lookup even if
                        // the hours request fails.
                        MachineDbLocationBackFile.getInstance().setDbMachineLocation(loc);
                        getServiceHours((int) loc.getLocationID());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Nothing is cached, so the next start repeats the lookup.
                        L.w("Service hours: machine location failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Static, so the anonymous callback holds no reference to the service; it uses only singletons
     * and the location ID.
     */
    private static void getServiceHours(int locationId) {
        LocationServiceHourGetReqestData body =
                new LocationServiceHourGetReqestData(PreferencesManager.getInstance().getAuthToken(), locationId);
        PlayerApp.getInstance().getImsContentServer().getLocationServiceHours(body, new Callback<LocationServiceHourGetResult>() {
            @Override
            public void success(LocationServiceHourGetResult result, Response response) {
                LocationServiceHours hours = result == null ? null : result.getLocationServiceHour();
                if (hours == null) {
                    L.w("Service hours: none returned for location " + locationId);
                    return;
                }
                LocationServiceHoursBackFile.getInstance().setLocationServiceHours(hours);
                L.v("Service hours stored for location " + locationId);
            }

            @Override
            public void failure(RetrofitError error) {
                L.w("Service hours: request failed: " + error.getMessage());
            }
        });
    }
}
