package app.event

import app.transit.SelectedMarker

/** Selects a marker on the map; [periodicity] is the weekday of [arrivalTime]. */
class MarkerEvent @JvmOverloads constructor(
    @JvmField val selectedMarker: SelectedMarker,
    @JvmField val arrivalTime: Int? = null,
    @JvmField val periodicity: Int? = null
)
