package event

import app.transit.SelectedMarker
import app.transit.ShapeWithStops
import app.transit.StopsOnMap

/** Shows a route's stops and shapes on the map, optionally with a selected marker. */
class StopsOnMapEvent @JvmOverloads constructor(
    @JvmField val marker: SelectedMarker? = null,
    @JvmField val stopsOnMap: StopsOnMap? = null,
    @JvmField val shapes: List<ShapeWithStops>? = null
)
