package state

import app.transit.FixedTimeWithWeekend
import app.transit.Scoreboards
import app.transit.SearchParams
import app.transit.SelectedMapPoint
import app.transit.SelectedMarker
import app.transit.ShapeWithStops
import app.transit.StopsOnMap
import app.transit.Trip
import com.google.android.gms.maps.model.CameraPosition
import java.util.concurrent.atomic.AtomicReference

/**
 * Process-wide UI state. BaseActivity writes the persisted fields to the preferences in onPause
 * (under the key named beside each field) and reads them back in onCreate.
 */
object AppState {
    /** "selected_marker" */
    @JvmField var selectedMarker: SelectedMarker? = null

    /** "fix_time" */
    @JvmField var fixedTime: FixedTimeWithWeekend? = null

    /** "stops_on_map" */
    @JvmField var stopsOnMap: StopsOnMap? = null

    /** "route_shapes" */
    @JvmField var shapes: List<ShapeWithStops>? = null

    /** "is_selected_active" */
    @JvmField var showMarkerInfo: Boolean = false

    /** "selected_point" */
    @JvmField var selectedPoint: SelectedMapPoint? = null

    /** "from_point" */
    @JvmField var fromPoint: SelectedMapPoint? = null

    /** "to_point" */
    @JvmField var toPoint: SelectedMapPoint? = null

    /** "trips" */
    @JvmField var trips: List<Trip>? = null

    /** "search_params" */
    @JvmField var searchParams: SearchParams? = null

    /** "position" */
    @JvmField var savedCameraPosition: CameraPosition? = null

    /** "is_tile_shown" */
    @JvmField var isGridMode: Boolean = false

    /** "is_online_on" */
    @JvmField var isOnlineOn: Boolean = true

    /** Last scoreboard data received from the server; not persisted. */
    @JvmField val scoreboards: AtomicReference<Scoreboards?> = AtomicReference(null)

    @JvmField var selectedTrip: Trip? = null

    @JvmField var pendingRoute: Any? = null
}
