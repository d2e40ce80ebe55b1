package app.event

/** Time tick for the screens that show times relative to now. */
class SystemEvent
