/*
 * Holds the LocationServiceHours object that Gson reads from
 * Location_LocationServiceHoursGetResult. The setter lets code replace it, and the getter returns
 * null when that key was absent and nothing was set.
 */
package net.dravavan.android.imsmediaplayer.common.model.network.dravavan;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.dravavan.android.imsmediaplayer.common.model.LocationServiceHours;

public class LocationServiceHourGetResult implements Serializable {

    private static final long serialVersionUID = 8908805611682920713L;

    @SerializedName("Location_LocationServiceHoursGetResult") private LocationServiceHours mLocationServiceHour;

    public LocationServiceHours getLocationServiceHour() {
        return mLocationServiceHour;
    }

    public void setLocationServiceHour(LocationServiceHours locationServiceHour) {
        this.mLocationServiceHour = locationServiceHour;
    }
}
