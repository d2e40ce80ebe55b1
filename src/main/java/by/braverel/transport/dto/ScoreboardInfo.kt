package by.braverel.transport.dto

import app.stop.TransportGroup

/**
 * Scoreboard server reply (Gson; JSON keys are the property names). [updateTime] is the epoch
 * millis of the server's data, [updateTypes] the transport groups it covers.
 */
class ScoreboardInfo(
    val updateTime: Long = 0L,
    val scoreboards: List<Scoreboard> = emptyList(),
    val updateTypes: List<TransportGroup> = emptyList()
)
