package by.braverel.transport.dto

import app.stop.TransportType

/**
 * One live arrival of a scoreboard reply (Gson; JSON keys are the property names). [routeId] is
 * Int.MIN_VALUE when the reply carries none; [delta] is minutes to arrival; [attr] 4 = not
 * connected.
 */
class Scoreboard(
    val routeId: Int = Int.MIN_VALUE,
    val num: String = "",
    val delta: Int = 0,
    val attr: Int = 0,
    val destStopNameRu: String? = null,
    val destStopNameEn: String? = null
) {
    lateinit var transport: TransportType
}
