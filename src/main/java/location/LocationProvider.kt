package location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import app.event.CurrentLocationEvent
import by.braverel.transport.app.App
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.CancellationTokenSource
import org.greenrobot.eventbus.EventBus

/**
 * The app's fused-location wrapper. While started, every fix is kept as the last location and
 * announced with a sticky [CurrentLocationEvent].
 */
object LocationProvider {

    private const val UPDATE_INTERVAL_MS = 10_000L
    private const val MIN_UPDATE_INTERVAL_MS = 5_000L

    @Volatile
    private var lastLocation: LatLng? = null

    @JvmField
    var locationClient: FusedLocationProviderClient? = null

    @JvmField
    val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let { onLocation(it) }
        }
    }

    private val context: Context
        get() = App.accessors.app

    private fun client(): FusedLocationProviderClient =
        locationClient ?: LocationServices.getFusedLocationProviderClient(context).also { locationClient = it }

    private fun onLocation(location: Location) {
        lastLocation = LatLng(location.latitude, location.longitude)
        EventBus.getDefault().postSticky(CurrentLocationEvent())
    }

    /** Needs the location permission. Requests location updates (a new request with the same callback replaces the earlier one). */
    @JvmStatic
    fun start() {
        val client = client()
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS)
            .setMinUpdateIntervalMillis(MIN_UPDATE_INTERVAL_MS)
            .build()
        client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        // The last known fix serves until the first update arrives.
        client.lastLocation.addOnSuccessListener { location ->
            if (location != null && lastLocation == null) {
                onLocation(location)
            }
        }
    }

    @JvmStatic
    fun stop() {
        locationClient?.removeLocationUpdates(locationCallback)
    }

    /** Both location permissions are granted. */
    @JvmStatic
    fun isEnabled(): Boolean =
        hasPermission(context, true) && hasPermission(context, false)

    /** Location services are switched on. */
    @JvmStatic
    fun isLocationEnabled(): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return manager != null && LocationManagerCompat.isLocationEnabled(manager)
    }

    /** A last location is known. */
    @JvmStatic
    fun isAvailable(): Boolean = lastLocation != null

    /** [fine]: the fine-location permission is granted; otherwise the coarse one. */
    @JvmStatic
    fun hasPermission(context: Context, fine: Boolean): Boolean =
        ContextCompat.checkSelfPermission(
            context,
            if (fine) Manifest.permission.ACCESS_FINE_LOCATION else Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

    /** An approximate location can still be asked for: the coarse permission and location services are on. */
    @JvmStatic
    fun canRequestLocation(): Boolean =
        hasPermission(context, false) && isLocationEnabled()

    /** Asks once for a current fix; it arrives like an update. */
    @JvmStatic
    fun requestLocation() {
        val priority = if (hasPermission(context, true)) {
            Priority.PRIORITY_HIGH_ACCURACY
        } else {
            Priority.PRIORITY_BALANCED_POWER_ACCURACY
        }
        client().getCurrentLocation(priority, CancellationTokenSource().token)
            .addOnSuccessListener { location ->
                if (location != null) {
                    onLocation(location)
                }
            }
    }

    @JvmStatic
    fun getLastLocation(): LatLng? = lastLocation
}
