package app.geo

import com.google.android.gms.maps.model.LatLng
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Spherical helper used to widen camera bounds.
 */
object LatLngUtils {

    private const val EARTH_RADIUS_M = 6371009.0

    /** Distance of an offset point from its origin, in metres. */
    private const val OFFSET_DISTANCE_M = 5000.0

    /**
     * The point [OFFSET_DISTANCE_M] metres from [from] in the direction [heading] (degrees
     * clockwise from north), on a sphere.
     */
    @JvmStatic
    fun offset(from: LatLng, heading: Double): LatLng {
        val distance = OFFSET_DISTANCE_M / EARTH_RADIUS_M
        val headingRad = Math.toRadians(heading)
        val fromLat = Math.toRadians(from.latitude)
        val fromLng = Math.toRadians(from.longitude)
        val cosDistance = cos(distance)
        val sinDistance = sin(distance)
        val sinFromLat = sin(fromLat)
        val cosFromLat = cos(fromLat)
        val sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * cos(headingRad)
        val dLng = atan2(
            sinDistance * cosFromLat * sin(headingRad),
            cosDistance - sinFromLat * sinLat
        )
        return LatLng(Math.toDegrees(asin(sinLat)), Math.toDegrees(fromLng + dLng))
    }
}
