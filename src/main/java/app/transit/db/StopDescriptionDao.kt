/*
 * Inserts only the stops not yet stored. findStopIds must return one id per stop, in the same
 * order, and toEntity converts each missing stop for a single insertStops call.
 */
package app.transit.db

import app.transit.entity.StopSummary
import transit.model.Stop

interface StopDescriptionDao<T : StopSummary> {

    suspend fun insertStops(urbanMainDescription: List<T>)

    suspend fun updateStops(stops: List<Stop>)

    suspend fun insertOrUpdateStops(stops: List<Stop>) {
        val ids = findStopIds(stops)
        // An id of -1 marks a stop that is not stored yet
        val entities = buildList {
            for (i in ids.indices) {
                if (ids[i] == -1L) {
                    add(toEntity(stops[i]))
                }
            }
        }
        // Skips insertStops when nothing is missing, including on empty input.
        if (entities.isEmpty()) {
            return
        }
        insertStops(entities)
    }

    suspend fun findStopIds(stops: List<Stop>): List<Long>

    fun toEntity(stop: Stop): T
}
