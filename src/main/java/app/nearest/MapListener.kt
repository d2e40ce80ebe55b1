package app.nearest

import app.stop.StopType
import com.google.android.gms.maps.model.LatLng

/**
 * Host callbacks of the map and its panels, implemented by MainActivity.
 */
interface MapListener {

    fun onStopIdChanged(stopId: Int)

    fun showToolbarButtons()

    fun onPointSelected(point: LatLng, type: StopType, markerId: Int?, addressName: String?)

    /** Closes the open overlays, or else the marker panels. */
    fun onNavigationChanged()

    /** Shows the marker panels. */
    fun onDataLoading()

    /** Redraws the map. */
    fun onViewTypeChanged()

    fun onMapPointChanged(point: LatLng? = null, zoom: Int? = null)

    fun onMapClicked(point: LatLng?)

    fun showAppBar()

    fun showTripResult()
}
