package app.util

import com.google.android.gms.maps.model.LatLng

/** Stored coordinates are degrees multiplied by 100000. */
object GeoUtils {
    @JvmStatic
    fun toLatLng(lat: Int, lng: Int): LatLng = LatLng(lat / 100000.0, lng / 100000.0)
}
