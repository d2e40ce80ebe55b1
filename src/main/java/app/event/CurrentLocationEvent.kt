package app.event

/** The current location changed (see location.LocationProvider). */
class CurrentLocationEvent
