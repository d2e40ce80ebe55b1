package event

/** A route or trip was selected for display on the map. */
class RouteSelectedEvent
