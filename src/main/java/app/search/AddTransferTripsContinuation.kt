/*
 * Builds journeys made of three transit legs: a first trip, a transfer route and a final trip.
 * Route ids linking the first and final trips are fetched in batches. Each candidate is timed leg
 * by leg, with walking between stops. A candidate is dropped if it has no usable schedule or if
 * the wait at either change exceeds the limit. The rest go to addThreeLegTrip. Batches run
 * concurrently on Dispatchers.Default, and the function returns only after every batch finishes.
 */
package app.search

import android.util.Pair
import app.repository.TransferRepository
import app.repository.TripRepository
import app.search.RoutePlanner.addThreeLegTrip
import app.stop.StopEvent
import app.stop.TransportType
import app.transit.TripEndData
import app.util.GeoUtils
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun addTransferTrips(
    fromTripData: HashMap<Int, RoutePlanner.IndexedTripData>,
    toTripData: HashMap<Int, TripEndData>,
    fromRouteStops: Map<String, HashSet<String>>,
    fromTripIds: HashSet<Int>,
    toTripIds: HashSet<Int>,
    maxTransfers: Int,
    useTimeLimit: Boolean,
    router: RoutePlanner,
    walkSpeedKmH: Float,
    maxTransferWalkMinutes: Int,
    fromPoint: LatLng,
    toPoint: LatLng,
    requestedTime: Int,
    stopEvent: StopEvent,
    allowFerry: Boolean
) {
    // withContext suspends until all coroutines launched in its scope complete, so callers see
    // every added trip.
    withContext(Dispatchers.Default) {
        val transferRouteIds = TransferRepository.getTransferRouteIds(fromTripData.keys, toTripData.keys)

        // Route ids are processed in batches of 10, each batch in its own coroutine
        for (routeIds in transferRouteIds.chunked(10)) {
            // Batches run in parallel, so addThreeLegTrip can be called from several threads at
            // once.
            launch {
                val tripEnds = TripRepository.getTwoTransferData(fromRouteStops, routeIds, fromTripIds, toTripIds, maxTransfers, useTimeLimit)

                tripEnds.forEach { transferTrip ->
                    val fromTripEntry = fromTripData[transferTrip.fromRouteId] ?: return@forEach
                    // This local shadows the parameter, so from here fromTripData means this
                    // entry's trip data.
                    val fromTripData = fromTripEntry.tripData
                    val toTripData: TripEndData = toTripData[transferTrip.toRouteId] ?: return@forEach

                    // Both times use the same time index: the first is departure on the first trip
                    // and the second is arrival at its last stop.
                    val fromTimes = Pair(fromTripData.scheduleTime[fromTripEntry.timeIndex], transferTrip.finishFromScheduleTime[fromTripEntry.timeIndex])
                    val firstTransferArrival = fromTimes.second

                    // The last argument is true when either leg at this change is metro.
                    val walkStartToStart = router.estimateWalkMinutes(
                        GeoUtils.toLatLng(transferTrip.finishFromStopLat, transferTrip.finishFromStopLng),
                        GeoUtils.toLatLng(transferTrip.startTransferStopLat, transferTrip.startTransferStopLng),
                        walkSpeedKmH,
                        TransportType.METRO == transferTrip.transferRouteTransport || TransportType.METRO == fromTripData.routeTransport
                    )

                    // The earliest usable departure is arrival plus walking time. A null result
                    // means no fitting time, and the candidate is skipped.
                    val transferTimes = router.findStopTimes(
                        transferTrip.startTransferScheduleTime, transferTrip.finishTransferScheduleTime, walkStartToStart + firstTransferArrival, StopEvent.DEPART
                    ) ?: return@forEach
                    val startTransferArrival = transferTimes.first

                    // Skip when the wait at the first transfer stop is too long
                    val transferWaitTime = startTransferArrival - walkStartToStart - firstTransferArrival
                    // Example: arrival at 600, a 5 minute walk and departure at 615 give a wait of
                    // 10, which is skipped when the limit is 8.
                    if (transferWaitTime > maxTransferWalkMinutes) {
                        return@forEach
                    }

                    val finishTransferDeparture = transferTimes.second

                    val walkFinishToFinish = router.estimateWalkMinutes(
                        GeoUtils.toLatLng(transferTrip.finishTransferStopLat, transferTrip.finishTransferStopLng),
                        GeoUtils.toLatLng(transferTrip.startToStopLat, transferTrip.startToStopLng),
                        walkSpeedKmH,
                        TransportType.METRO == transferTrip.transferRouteTransport || TransportType.METRO == toTripData.routeTransport
                    )

                    // The final trip's earliest departure is the transfer route's arrival at its
                    // last stop plus the walk.
                    val toTimes = router.findStopTimes(
                        transferTrip.startToScheduleTime,
                        toTripData.scheduleTime, walkFinishToFinish + finishTransferDeparture, StopEvent.DEPART
                    ) ?: return@forEach
                    val startToArrival = toTimes.first

                    // Skip when the wait at the second transfer stop is too long
                    val transferWaitTime2 = startToArrival - walkFinishToFinish - finishTransferDeparture
                    if (transferWaitTime2 > maxTransferWalkMinutes) {
                        return@forEach
                    }

                    // Only candidates that pass both wait checks reach this call.
                    addThreeLegTrip(router, fromTripData, toTripData, transferTrip, fromTimes, transferTimes,
                        toTimes, fromPoint, toPoint, requestedTime, walkSpeedKmH, stopEvent, allowFerry)
                }
            }
        }
    }
}
