/*
 * Location callback with empty default handlers, so subclasses override only the results or
 * availability changes they need.
 */
package app.location;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public abstract class LocationCallbacks {
    public void onLocationResult(@RecentlyNonNull LocationResult result) {
    }

    public void onLocationAvailability(@RecentlyNonNull LocationAvailability locationAvailability) {
    }
}
