/*
 * Turns per-route schedule text into a flat list of Schedule, one per route line and stop that has
 * times. parseStops and parseLinks split lines on semicolons and take each route's stop order from
 * timeBuffer, which RouteParser.parseRoutes fills; parseLinks can also take it from the line
 * itself. Each stop's comma-separated column goes to appendSegment, which makes absolute times,
 * usually by adding offsets to the previous stop's times through addOffset. The returned list
 * becomes the base for the next stop. Int.MIN_VALUE marks a missing time throughout.
 */
package app.routes

import android.util.SparseArray
import app.ui.transport.TimesParser
import transit.model.Schedule

object StopParser {
    /**
     * Parses stop schedules from text
     * @param stopsText Schedule text
     * @param timeBuffer Temporary station storage
     */
    fun parseStops(
        stopsText: String?,
        timeBuffer: SparseArray<List<Int>>
    ): List<Schedule> {
        val schedules: MutableList<Schedule> = ArrayList()
        // Null text gives an empty list.
        if (stopsText == null) {
            return schedules
        }
        val data = stopsText.split("\n").dropLastWhile { it.isEmpty() }

        for (stringData in data) {
            // Field 0 is the route id, field 1 the direction, and field i + 2 holds the
            // comma-separated times for the route's i-th stop.
            val strings = stringData.split(";")
            val routeId = strings[0].toInt()
            val direction = strings[1]

            // Holds the times of the last stop that produced a schedule. An empty result leaves it
            // unchanged, so the next stop is offset from the last known stop.
            var prevTime: MutableList<Int> = ArrayList()
            val routeScheduleList: MutableList<Schedule> = ArrayList()
            // The route id must be present in timeBuffer, and its stop list sets how many time
            // fields are read.
            val stopIds: List<Int> = timeBuffer.get(routeId)
            for (i in stopIds.indices) {
                // Every value must parse as an Int; blank or non-numeric values throw.
                val times: List<Int> = strings[i + 2].split(",").map { obj: String -> obj.toInt() }
                val segment = appendSegment(
                    times = times,
                    prevTime = prevTime,
                    schedules = routeScheduleList,
                    routeId = routeId,
                    stopId = stopIds[i],
                    stopIdx = i,
                    direction = direction
                )
                if (segment.isNotEmpty()) {
                    prevTime = segment
                }
            }
            schedules.addAll(routeScheduleList)
        }
        return schedules
    }

    /**
     * Turns offset i into an absolute time from prev, and a missing i stays missing. If prev is
     * missing, it walks schedules backwards from the second-to-last entry and adds i to the first
     * non-missing time at idx; for example, i = 4 with an earlier time of 480 gives 484. If
     * nothing is found, or the sum is 0, i itself is returned.
     */
    fun addOffset(i: Int, prev: Int, schedules: List<Schedule>, idx: Int): Int {
        if (i == Int.MIN_VALUE) {
            return Int.MIN_VALUE
        }
        if (prev == Int.MIN_VALUE) {
            // Previous time is missing: look back through earlier schedules for a known time at this index
            var res = 0
            for (j in schedules.lastIndex - 1 downTo 0) {
                // times is asserted non-null and must have an entry at idx.
                val listScheduleNumbers: List<Int?> = schedules[j].times!!
                if (listScheduleNumbers[idx] != Int.MIN_VALUE) {
                    res = listScheduleNumbers[idx]!! + i
                    break
                }
            }
            if (res != 0) {
                return res
            } else {
                return i
            }
        } else {
            return i + prev
        }
    }

    fun parseLinks(
        routeLinksText: String?,
        timeBuffer: SparseArray<List<Int>>
    ): List<Schedule> {
        val schedules: MutableList<Schedule> = mutableListOf<Schedule>()
        if (routeLinksText == null) {
            return schedules
        }
        val data = routeLinksText.split("\n").dropLastWhile { it.isEmpty() }

        for (stringData in data) {
            val strings = stringData.split(";")
            val routeId = strings[0].toInt()
            val direction = strings[1]
            // A non-empty list parsed from field 2 gives this line's own stop ids. Otherwise the
            // route's list from timeBuffer is used, and per-stop times start at field 3.
            val times: List<Int> = TimesParser.parseTimes(strings[2])
            val stopIds = if (times.isEmpty()) timeBuffer.get(routeId) else times

            var prevTime: MutableList<Int> = ArrayList()
            val routeScheduleList: MutableList<Schedule> = ArrayList()
            for (i in stopIds.indices) {
                val times: List<Int> = strings[i + 3].split(",").map { obj: String -> obj.toInt() }
                val segment = appendSegment(
                    times = times,
                    prevTime = prevTime,
                    schedules = routeScheduleList,
                    routeId = routeId,
                    stopId = stopIds[i],
                    stopIdx = i,
                    direction = direction
                )
                if (segment.isNotEmpty()) {
                    prevTime = segment
                }
            }
            schedules.addAll(routeScheduleList)
        }
        return schedules
    }

    /**
     * Converts one stop's column, appends a Schedule when the result is non-empty, and returns the
     * result for the caller to use as prevTime. When offsets are applied, the result has as many
     * entries as prevTime.
     */
    fun appendSegment(
        times: List<Int>,
        prevTime: List<Int>,
        schedules: MutableList<Schedule>,
        routeId: Int,
        stopId: Int,
        stopIdx: Int,
        direction: String
    ): MutableList<Int> {
        var times = times
        val start = times.size
        // A single value is one offset for every trip: prevTime [600, 630] with [5] gives [605,
        // 635]. At a first stop it is kept as is, and a lone Int.MIN_VALUE yields nothing.
        times = if (start == 1) {
            val current = times[0]
            if (current != Int.MIN_VALUE) {
                if (prevTime.isNotEmpty()) {
                    prevTime.mapIndexed { index, prev ->
                        addOffset(current, prev, schedules, index)
                    }
                } else {
                    times
                }
            } else {
                listOf()
            }
        } else {
            // A leading -1 means the remaining values are taken as they are
            if (times[0] == -1) {
                // After the -1 marker the rest are absolute times; a lone Int.MIN_VALUE after it
                // means no times.
                val sub = times.subList(1, times.size)
                if (sub.size == 1 && sub[0] == Int.MIN_VALUE) {
                    listOf()
                } else {
                    sub
                }
            } else {
                // Per-trip offsets add times[index] to prevTime[index], so times needs at least as
                // many entries as prevTime; for example, [600, 630] with [5, 7] gives [605, 637].
                if (prevTime.isNotEmpty()) {
                    prevTime.mapIndexed { index, prev ->
                        addOffset(times[index], prev, schedules, index)
                    }
                } else {
                    if (times.size == 1 && times[0] == Int.MIN_VALUE) {
                        return mutableListOf()
                    }
                    // With no previous times the values are taken as absolute, as at a route's
                    // first stop.
                    times
                }
            }
        }
        val newPrevTime = times.toMutableList()
        // An empty result adds no Schedule, and the callers then keep their previous prevTime.
        if (newPrevTime.isNotEmpty()) {
            val schedule = Schedule(
                routeId,
                stopId,
                stopIdx,
                direction,
                newPrevTime
            )
            schedules.add(schedule)
        }
        return newPrevTime
    }
}
