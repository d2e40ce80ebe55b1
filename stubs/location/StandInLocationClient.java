/*
 * Stand-in for the fused location client of Google Play services (which Robolectric lacks, so the
 * real client never delivers a fix): keeps the location a run sets and the registered callbacks in
 * memory. A run installs it where LocationProvider would otherwise create the real client:
 *     StandInLocationClient client = new StandInLocationClient();
 *     LocationProvider.locationClient = client;
 *     client.setLocation(location);   // delivered to the requested updates on their loopers
 * Only the members LocationProvider calls work; the others throw UnsupportedOperationException.
 */
package location;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.DeviceOrientationListener;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public final class StandInLocationClient implements FusedLocationProviderClient {

    private final Map<LocationCallback, Looper> callbacks = new LinkedHashMap<>();
    private Location location;

    /** The device's location from now on; each callback with requested updates gets it on its looper. */
    public synchronized void setLocation(Location location) {
        this.location = location;
        LocationResult result = LocationResult.create(Collections.singletonList(location));
        for (Map.Entry<LocationCallback, Looper> entry : callbacks.entrySet()) {
            LocationCallback callback = entry.getKey();
            new Handler(entry.getValue()).post(() -> callback.onLocationResult(result));
        }
    }

    /** The callbacks with requested updates (stand-in only). */
    public synchronized boolean hasUpdateRequests() {
        return !callbacks.isEmpty();
    }

    @Override
    public synchronized Task<Location> getLastLocation() {
        return Tasks.forResult(location);
    }

    /**
     * Unlike the real client, which seeks a fresh fix at the given priority and can be cancelled
     * through the token, this ignores both and returns at once the location last given to
     * setLocation, or null before any call.
     */
    @Override
    public synchronized Task<Location> getCurrentLocation(int priority, CancellationToken cancellationToken) {
        return Tasks.forResult(location);
    }

    /** A new request with the same callback replaces the earlier one. */
    @Override
    public synchronized Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // The request's interval and priority are ignored. The real client sends fixes on its own
        // schedule, but here results come only when setLocation is called, one result per call for
        // each registered callback.
        callbacks.put(callback, looper != null ? looper : Looper.myLooper());
        return Tasks.forResult(null);
    }

    @Override
    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        callbacks.remove(callback);
        return Tasks.forResult(null);
    }

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Location> getLastLocation(LastLocationRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken cancellationToken) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<LocationAvailability> getLocationAvailability() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent pendingIntent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> removeLocationUpdates(LocationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> flushLocations() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> setMockMode(boolean isMockMode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> setMockLocation(Location mockLocation) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, Executor executor, DeviceOrientationListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> requestDeviceOrientationUpdates(DeviceOrientationRequest request, DeviceOrientationListener listener, Looper looper) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Task<Void> removeDeviceOrientationUpdates(DeviceOrientationListener listener) {
        throw new UnsupportedOperationException();
    }
}
