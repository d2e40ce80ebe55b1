/*
 * Searches for trips that need two changes, joining a route from the start set, a transfer route
 * and a route from the destination set, and hands each workable combination to
 * RoutePlanner.addThreeLegTrip. The outer run switches to the IO dispatcher and runs
 * TransferStopsJob. TransferStopsJob asks TransferRepository for candidate route ids and launches
 * one TransferPairJob per batch. Each TransferPairJob loads the transfer data for its batch and
 * works backward in time: from the destination leg's departure, minus walking, to the transfer
 * leg, then minus walking again to the from leg. Any candidate whose wait is longer than maxWait
 * is dropped. The constructor maps and id sets are read by all batches at the same time and are
 * not modified here.
 */
package app.search

import android.util.Pair
import app.repository.TransferRepository
import app.repository.TripRepository
import app.stop.StopEvent
import app.stop.TransportType
import app.transit.TripEndData
import app.util.GeoUtils
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.HashSet

internal class TransferTripsJob(
    private val fromTripData: HashMap<Int, TripEndData>,
    private val toTripData: HashMap<Int, RoutePlanner.IndexedTripData>,
    private val routeStops: Map<String, HashSet<String>>,
    private val fromIds: HashSet<Int>,
    private val toIds: HashSet<Int>,
    private val maxTransfer: Int,
    private val allowWalk: Boolean,
    private val searchHelper: RoutePlanner?,
    private val walkRadius: Float,
    private val maxWait: Int,
    private val fromPoint: LatLng?,
    private val toPoint: LatLng?,
    private val timeLimit: Int,
    private val timeMode: StopEvent?,
    private val showAll: Boolean
) {
    /**
     * The batches are launched in the withContext scope, so this call suspends until every
     * launched batch has finished.
     */
    suspend fun run(scope: CoroutineScope?) {
        withContext(Dispatchers.IO) {
            TransferStopsJob().run(this)
        }
    }

    inner class TransferStopsJob {
        suspend fun run(scope: CoroutineScope) {
            // Candidate ids come from the key sets of both trip maps.
            val transferIds =
                TransferRepository
                    .getTransferRouteIds(
                        fromTripData.keys,
                        toTripData.keys
                    )
            // Each batch of 10 route ids is handled in its own coroutine
            for (list in transferIds.chunked(10)) {
                // The last chunk may hold fewer than 10 ids, and an empty result launches nothing.
                scope.launch {
                    TransferPairJob(list)
                        .run()
                }
            }
        }

        /**
         * Holds one batch of route ids. run checks each returned transfer record against both trip
         * maps and the timing limits.
         */
        inner class TransferPairJob(private val list: List<Int>) {
            suspend fun run() {
                val transferTripDatas =
                    TripRepository
                        .getTwoTransferData(
                            routeStops,
                            list,
                            fromIds,
                            toIds,
                            maxTransfer,
                            allowWalk
                        )
                for (transferTripData in transferTripDatas) {
                    // A record whose to-route or from-route id has no entry in the matching map is
                    // skipped.
                    val tripToData = toTripData[transferTripData.toRouteId] ?: continue
                    val tripTo = tripToData.tripData
                    val tripFrom = fromTripData[transferTripData.fromRouteId] ?: continue

                    // Pairs the destination leg's time at its start stop with the scheduled time
                    // of the to-trip, both read at the same timeIndex.
                    val toTime = Pair(
                        transferTripData.startToScheduleTime[tripToData.timeIndex], tripTo.scheduleTime[tripToData.timeIndex]
                    )
                    val toStartLocation: LatLng? = GeoUtils.toLatLng(
                        transferTripData.finishTransferStopLat,
                        transferTripData.finishTransferStopLng
                    )
                    val toEndLocation: LatLng? = GeoUtils.toLatLng(
                        transferTripData.startToStopLat,
                        transferTripData.startToStopLng
                    )
                    // The metro flag is set when either the transfer route or the destination
                    // route is metro, and it is passed to the walk estimate.
                    val isToMetro: Boolean =
                        TransportType.METRO == transferTripData.transferRouteTransport
                                || TransportType.METRO == tripTo.routeTransport
                    // This is the target time for the transfer leg: the destination departure
                    // minus the walk from the transfer leg's last stop to the destination leg's
                    // first stop. For example, 600 minus a 5-minute walk gives 595. searchHelper
                    // must be non-null here, because !! throws otherwise.
                    val finishMinutes: Int =
                        toTime.first - searchHelper!!.estimateWalkMinutes(toStartLocation, toEndLocation, walkRadius, isToMetro)
                    val startFinishTransferTimes =
                        searchHelper.findStopTimes(
                            transferTripData.startTransferScheduleTime,
                            transferTripData.finishTransferScheduleTime,
                            finishMinutes,
                            StopEvent.ARRIVE
                        ) ?: continue
                    // The wait is finishMinutes minus the found pair's second value. For example,
                    // 595 - 580 = 15, and that candidate is dropped when maxWait is 10.
                    if (finishMinutes - startFinishTransferTimes.second > maxWait) {
                        continue
                    }
                    // The first value of the found pair becomes the reference time for the from
                    // leg, so the same backward search repeats one leg earlier.
                    val timeTransfer = startFinishTransferTimes.first
                    val transferStartLocation: LatLng? = GeoUtils.toLatLng(
                        transferTripData.finishFromStopLat,
                        transferTripData.finishFromStopLng
                    )
                    val transferEndLocation: LatLng? = GeoUtils.toLatLng(
                        transferTripData.startTransferStopLat,
                        transferTripData.startTransferStopLng
                    )
                    val isFromMetro: Boolean = TransportType.METRO == transferTripData.transferRouteTransport
                            || TransportType.METRO == tripFrom.routeTransport
                    // This is the same backward step as above, using the walk from the
                    // from-route's last stop to the transfer route's first stop.
                    val startMinutes: Int = timeTransfer - searchHelper.estimateWalkMinutes(
                        transferStartLocation,
                        transferEndLocation,
                        walkRadius,
                        isFromMetro
                    )
                    val startFinishFromTimes =
                        searchHelper.findStopTimes(
                            tripFrom.scheduleTime,
                            transferTripData.finishFromScheduleTime,
                            startMinutes,
                            StopEvent.ARRIVE
                        ) ?: continue
                    // The same wait limit applies between the from leg and the transfer leg.
                    if (startMinutes - startFinishFromTimes.second > maxWait) {
                        continue
                    }
                    // All three time pairs and the search options go to addThreeLegTrip, which
                    // receives the result; this loop returns nothing.
                    RoutePlanner.addThreeLegTrip(
                        searchHelper,
                        tripFrom,
                        tripTo,
                        transferTripData,
                        startFinishFromTimes,
                        startFinishTransferTimes,
                        toTime,
                        fromPoint,
                        toPoint,
                        timeLimit,
                        walkRadius,
                        timeMode,
                        showAll
                    )
                }
            }
        }
    }
}
