package app.nearest

import com.google.android.gms.maps.model.LatLng

/**
 * Map operations of MapFragment; declares the defaults its overrides rely on.
 */
interface MapController {

    fun refreshMapContent(googleContent: Boolean = true, routeContent: Boolean = false)

    fun moveCamera(latLng: LatLng?, zoom: Float? = null, isFromUser: Boolean? = null, bottomPadding: Int? = null)
}
