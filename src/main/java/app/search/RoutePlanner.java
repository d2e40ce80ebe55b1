/*
 * Searches for public transport journeys between two map points and returns at most five of them,
 * lightest first. findTrips works in stages. It first tries a walk-only answer, then direct rides
 * from a combined query, then one-transfer journeys built from repository end-trip and transfer
 * data, and then, unless isSearchDone stops it, runs a further coroutine job with the same inputs.
 * Each candidate is a TempTrip of walk and ride legs, weighed by computeTripWeight and stored in
 * the shared tripsByRouteId or overflowTrips collections. collectResults then ranks those
 * collections, trims them to five and resolves route and stop ids into Trip objects. Departure
 * searches work forward from the origin, while ARRIVE and LAST searches anchor the destination end
 * and work backward.
 */
package app.search;

import android.location.Location;
import android.util.Pair;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;

import com.google.android.gms.maps.model.LatLng;

import app.repository.NoTransferTripQueryKt;
import app.repository.RouteRepository;
import app.repository.StopRepository;
import app.repository.TripRepository;

import app.util.GeoUtils;

import app.transit.SelectedMapPoint;
import app.transit.Trip;
import app.transit.TripEndData;
import app.transit.TripNoneTransferData;
import app.transit.TripOneTransferData;
import app.transit.TripTwoTransferData;

import transit.model.Route;
import transit.model.Stop;

import app.stop.StopEvent;
import app.stop.TransportType;

import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

// Plans public transport trips between two map points, combining walking and transit legs.
public final class RoutePlanner {

    /**
     * Best trip per key, where the key is the route id of the first ride leg, or 0 for a walk-only
     * trip. addTwoLegTrip and addThreeLegTrip replace an entry only with a strictly lighter trip,
     * while direct trips overwrite without comparing. Nothing in this class clears it, so one
     * instance keeps trips across findTrips calls.
     */
    public final ConcurrentHashMap<Integer, WeightedTempTrip> tripsByRouteId = new ConcurrentHashMap<>();
    /**
     * Trips that lost the weight comparison for their key in addTwoLegTrip or addThreeLegTrip.
     * collectResults draws the lightest of them only when tripsByRouteId holds fewer than five
     * trips.
     */
    public final CopyOnWriteArrayList<WeightedTempTrip> overflowTrips = new CopyOnWriteArrayList<>();

    /**
     * Runs the staged search and returns the output of collectResults. queryTime and all schedule
     * times are minutes, because walk minutes are added to them and subtracted from them directly.
     * maxDelay caps idle slack at the query end and is ignored when sameStopOnly is set, while
     * maxWaitTime caps the wait at a transfer. The calling thread blocks while the coroutine
     * queries run, hence InterruptedException.
     */
    public final List<Trip> findTrips(
            SelectedMapPoint from,
            SelectedMapPoint to,
            int queryTime,
            LocalDate queryDate,
            Map<String, ? extends HashSet<String>> stopIdSearchList,
            int walkRadius,
            float walkSpeedInMetersPerMinute,
            int maxTransferSearchSize,
            int maxNumberOfTransfers,
            int maxWaitTime,
            int maxDelay,
            StopEvent queryType,
            boolean isFirstSequentialQuery,
            boolean useTimeLimit,
            boolean sameStopOnly
    ) throws InterruptedException {
        // if destination is within walking range, then return as walk trip immediately
        if (distanceMeters(from.point, to.point) <= walkRadius) {
            TempTrip tempTrip = new TempTrip(new ArrayList<>());
            // A single forward walk starting at queryTime, e.g. 400 m at 80 m/min gives the times
            // (queryTime, queryTime + 5).
            addWalkLeg(tempTrip, from.point, to.point, queryTime, walkSpeedInMetersPerMinute, true, false);
            // Stored under key 0 and returned with no schedule lookup at all.
            tripsByRouteId.put(0, new WeightedTempTrip(0, tempTrip));

            return collectResults(from, to, queryDate);
        }

        // If no routes available stop search.
        if (stopIdSearchList.isEmpty()) {
            // Reached only when the endpoints are farther apart than walkRadius, so without stop
            // ids nothing can be built.
            return CollectionsKt.emptyList();
        }

        // First find direct trips without transfers (just walk - travel - walk)
        // but only those that make sense so that there isn't too long wait for travel vehicle
        LatLng fromPoint = from.point;
        LatLng toPoint = to.point;

        // runBlocking holds this thread until noTransferTripQuery returns its direct connections.
        // Each item carries start-stop and finish-stop schedule lists for one route.
        for (TripNoneTransferData noTransferData : BuildersKt.<List<TripNoneTransferData>>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> NoTransferTripQueryKt.noTransferTripQuery(fromPoint, toPoint, walkRadius, stopIdSearchList, cont))) {
            // A metro route adds a fixed two minutes to each walk estimate (see
            // estimateWalkMinutes).
            boolean isMetro = TransportType.METRO == noTransferData.routeTransport;

            LatLng walkingPoint;
            int walkTime;
            // Only the walk at the anchored end shifts the time. For arrival searches that is the
            // walk from the finish stop to the destination, and for departures the walk from the
            // origin to the start stop. Integer stop coordinates are divided by 100000 to get
            // degrees.
            if(isArrivalSearch(queryType)) {
                walkingPoint = new LatLng(
                        ((double) noTransferData.finishStopLat) / 100000.0,
                        ((double) noTransferData.finishStopLng) / 100000.0
                );
                walkTime = estimateWalkMinutes(walkingPoint, toPoint, walkSpeedInMetersPerMinute, isMetro);
            } else {
                walkingPoint = new LatLng(
                        ((double) noTransferData.startStopLat) / 100000.0,
                        ((double) noTransferData.startStopLng) / 100000.0
                );
                walkTime = estimateWalkMinutes(walkingPoint, fromPoint, walkSpeedInMetersPerMinute, isMetro);
            }

            // findStopTimes reads these two lists at one shared index, so position i in each
            // describes the same run.
            List<Integer> startScheduleTime = noTransferData.startScheduleTime;
            List<Integer> finishScheduleTime = noTransferData.finishScheduleTime;
            int startQueryTime;
            // Moves the query time to the stop. An arrival at 600 with a 7-minute walk must reach
            // the finish stop by 593, and a departure at 600 must leave the start stop at 607 or
            // later. A stop lying exactly on the point needs no shift.
            if(isArrivalSearch(queryType)) {
                if(!Intrinsics.areEqual(walkingPoint, toPoint)) {
                    startQueryTime = queryTime - walkTime;
                } else {
                    startQueryTime = queryTime;
                }
            } else {
                if(!Intrinsics.areEqual(walkingPoint, fromPoint)) {
                    startQueryTime = queryTime + walkTime;
                } else {
                    startQueryTime = queryTime;
                }
            }

            // Picks the run matching the shifted time; null means no run fits and the route is
            // skipped.
            Pair<Integer, Integer> stopTimes = findStopTimes(
                    startScheduleTime,
                    finishScheduleTime,
                    startQueryTime,
                    queryType
            );

            if(stopTimes == null)
                continue;

            // maxDelay limits idle slack at the query end. Example: query 600, arrival 570 and
            // walk 5 leave 25 minutes of slack, which is rejected when maxDelay is 20. LAST
            // searches skip this check, and sameStopOnly turns it off.
            if(StopEvent.ARRIVE == queryType && !sameStopOnly) {
                // check the waiting times
                if (queryTime - stopTimes.second - walkTime > maxDelay) {
                    continue;
                }
            }

            // The same limit for departures: slack is the ride start minus the walk minus the
            // query time, e.g. start 625, walk 5 and query 600 give 20.
            if(StopEvent.DEPART == queryType && !sameStopOnly) {
                // check the walking and waiting times
                // if some busses are too far then these are not taken into account
                if (stopTimes.first - walkTime - queryTime > maxDelay) {
                    continue;
                }
            }

            List<Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>>> tempData = new ArrayList<>();
            // there will be only one leg so we can use a simple approach to initialise the trip
            TempTrip tempTrip = new TempTrip(tempData);

            LatLng startLatLng;
            LatLng endLatLng;
            // From point to starting busstop
            startLatLng = new LatLng(
                    ((double) noTransferData.startStopLat) / 100000.0,
                    ((double) noTransferData.startStopLng) / 100000.0
            );

            // This walk runs backward so that it ends exactly at the ride's start time; addWalkLeg
            // adds nothing when the stop equals the point.
            addWalkLeg(tempTrip, fromPoint, startLatLng, stopTimes.first, walkSpeedInMetersPerMinute, false, isMetro);
            // Travel with bus
            tempData.add(new Triple<>(
                    noTransferData.routeId,
                    new Pair<>(noTransferData.startStopId, noTransferData.finishStopId),
                    stopTimes
            ));

            // From ending busstop to the desired point
            endLatLng = new LatLng(
                    ((double) noTransferData.finishStopLat) / 100000.0,
                    ((double) noTransferData.finishStopLng) / 100000.0
            );
            // The last walk runs forward from the ride's finish time.
            addWalkLeg(tempTrip, endLatLng, toPoint, stopTimes.second, walkSpeedInMetersPerMinute, true, isMetro);

            int tripWeight = computeTripWeight(tempTrip, queryTime, queryType, sameStopOnly);
            // Keyed by route id without any weight comparison, so among several direct results on
            // one route the last one iterated stays.
            tripsByRouteId.put(noTransferData.routeId, new WeightedTempTrip(tripWeight, tempTrip));
        }

        // Step 0 is done when no transfers are allowed, or when this is the first sequential query
        // and at least one trip already exists.
        if (isSearchDone(0, maxNumberOfTransfers, isFirstSequentialQuery)) {
            return collectResults(from, to, queryDate);
        }

        LatLng fromLatLng = from.point;
        LatLng toLatLng = to.point;

        // ARRIVE and LAST: fix the second ride at the destination end first, then search the first
        // ride backward from it.
        if(isArrivalSearch(queryType)) {

            // Keyed by route id, so a later end-trip record for the same route overwrites an
            // earlier one. The stored index is the chosen schedule position.
            HashMap<Integer, IndexedTripData> toTripsData = new HashMap<>();
            HashSet<Integer> firstTransversalTripIds = new HashSet<>();
            // Queried around the destination point with walkRadius.
            for (TripEndData tripData : TripRepository.INSTANCE.getEndTripData(
                    stopIdSearchList, toLatLng, walkRadius)) {
                LatLng walkingPoint = new LatLng(
                        ((double) tripData.stopLat) / 100000.0,
                        ((double) tripData.stopLng) / 100000.0);

                boolean isMetro = TransportType.METRO == tripData.routeTransport;
                int walkTime = estimateWalkMinutes(walkingPoint, toLatLng, walkSpeedInMetersPerMinute, isMetro);

                int startIndex = -1;
                Integer stopTime = null;
                int startQueryTime = queryTime;

                // The arrival side subtracts the walk: reaching the destination by 600 with a
                // 6-minute walk means the stop time must be 594 or earlier.
                if(!Intrinsics.areEqual(walkingPoint, toLatLng)) {
                    startQueryTime = queryTime - walkTime;
                }

                // For ARRIVE, the backward scan keeps the last usable time not later than the
                // shifted query and skips Integer.MIN_VALUE entries. After previous(), nextIndex()
                // is the index of the element just returned. Example: [540, 580, 620] with limit
                // 600 gives index 1.
                if (StopEvent.ARRIVE == queryType) {
                    // last set schedule time that is not later than the query time
                    ListIterator<Integer> iterator = tripData.scheduleTime.listIterator(tripData.scheduleTime.size());
                    while (iterator.hasPrevious()) {
                        int time = iterator.previous();
                        if (time != Integer.MIN_VALUE && time <= startQueryTime) {
                            startIndex = iterator.nextIndex();
                            break;
                        }
                    }
                } else if (StopEvent.LAST == queryType) {
                    // for last trips we just get the last time stamp!
                    startIndex = CollectionsKt.getLastIndex(tripData.scheduleTime);
                }

                // An index of -1 means no time fits; stopTime then stays null and the route is
                // dropped below.
                if (startIndex != -1) {
                    stopTime = tripData.scheduleTime.get(startIndex);
                }

                // ARRIVE also rejects an arrival after queryTime or one with too much slack. LAST
                // keeps any found time.
                if (stopTime == null
                        || ((StopEvent.ARRIVE == queryType)
                        && ((stopTime > queryTime)
                        || ((!sameStopOnly) && (queryTime - stopTime - walkTime > maxDelay))))) {
                    continue;
                }

                toTripsData.put(tripData.routeId, new IndexedTripData(tripData, startIndex));
                // Collects the schedule ids of accepted trips for getOneTransferData.
                firstTransversalTripIds.add(tripData.scheduleId);
            }

            // Origin-side trips are stored without time filtering; their runs are chosen later,
            // per transfer, by findStopTimes.
            HashMap<Integer, TripEndData> fromTripsData = new HashMap<>();
            HashSet<Integer> lastTransversalTripIds = new HashSet<>();

            for (TripEndData tripData : TripRepository.INSTANCE.getEndTripData(
                    stopIdSearchList, fromLatLng, walkRadius)) {
                fromTripsData.put(tripData.routeId, tripData);
                lastTransversalTripIds.add(tripData.scheduleId);
            }

            // A one-transfer journey needs trips at both ends; otherwise this stage and the next
            // are both skipped.
            if (!fromTripsData.isEmpty() && !toTripsData.isEmpty()) {
                // In both branches the second argument receives origin-side schedule ids and the
                // fourth receives destination-side ones, even though the set names swap between
                // the branches.
                Iterable<TripOneTransferData> transferTrips = TripRepository.INSTANCE.getOneTransferData(
                        fromTripsData.keySet(),
                        lastTransversalTripIds,
                        toTripsData.keySet(),
                        firstTransversalTripIds,
                        maxTransferSearchSize,
                        useTimeLimit
                );

                // Groups transfer rows by destination-side route, keeping the query's order
                // through LinkedHashMap.
                LinkedHashMap<Integer, List<TripOneTransferData>> tripsPerRoutesFrom = new LinkedHashMap<>();
                for (TripOneTransferData transferTrip : transferTrips) {
                    List<TripOneTransferData> tripsSublist = tripsPerRoutesFrom.get(transferTrip.toRouteId);
                    if (tripsSublist == null) {
                        tripsSublist = new ArrayList<>();
                        tripsPerRoutesFrom.put(transferTrip.toRouteId, tripsSublist);
                    }
                    tripsSublist.add(transferTrip);
                }

                for (Map.Entry<Integer, List<TripOneTransferData>> tripsPerRouteFrom : tripsPerRoutesFrom.entrySet()) {
                    IndexedTripData indexToTrip = toTripsData.get(tripsPerRouteFrom.getKey());

                    // Rows whose destination route was not accepted above are skipped.
                    if (indexToTrip == null) {
                        continue;
                    }

                    TripEndData toTrip = indexToTrip.tripData;
                    for (TripOneTransferData transferTrip : tripsPerRouteFrom.getValue()) {
                        TripEndData fromTrip = fromTripsData.get(transferTrip.fromRouteId);
                        if (fromTrip == null) {
                            continue;
                        }

                        // The second ride uses the schedule position chosen earlier. This relies
                        // on transferTrip.startToScheduleTime being indexed like
                        // toTrip.scheduleTime.
                        Pair<Integer, Integer> startFinishToTimes = new Pair<>(
                                transferTrip.startToScheduleTime.get(indexToTrip.timeIndex),
                                toTrip.scheduleTime.get(indexToTrip.timeIndex)
                        );

                        int startToTimeQueryTime = startFinishToTimes.first;
                        LatLng finishFromLatLng = new LatLng(
                                ((double) transferTrip.finishFromStopLat) / 100000.0,
                                ((double) transferTrip.finishFromStopLng) / 100000.0
                        );
                        LatLng startToLatLng = new LatLng(
                                ((double) transferTrip.startToStopLat) / 100000.0,
                                ((double) transferTrip.startToStopLng) / 100000.0
                        );

                        // The connecting walk gets the metro penalty if either ride is metro.
                        boolean isMetroTrip = TransportType.METRO == toTrip.routeTransport
                                || TransportType.METRO == fromTrip.routeTransport;

                        int betweenWalkTime = estimateWalkMinutes(
                                finishFromLatLng, startToLatLng, walkSpeedInMetersPerMinute, isMetroTrip);
                        // Subtracting the connecting walk gives the latest time the first ride may
                        // finish: a second ride at 700 with a 4-minute walk needs arrival by 696.
                        startToTimeQueryTime -= betweenWalkTime;

                        // Uses the ARRIVE rule to find the last first-ride run finishing by that
                        // time.
                        Pair<Integer, Integer> startFinishFromTimes =
                                findStopTimes(
                                        fromTrip.scheduleTime,
                                        transferTrip.finishFromScheduleTime,
                                        startToTimeQueryTime,
                                        StopEvent.ARRIVE
                                );

                        if (startFinishFromTimes == null) {
                            continue;
                        }

                        // The wait is idle time at the transfer after walking, e.g. a finish at
                        // 690 gives 696 - 690 = 6 minutes.
                        int waitTime = startToTimeQueryTime - startFinishFromTimes.second;
                        if (waitTime > maxWaitTime) {
                            continue;
                        }

                        // addTwoLegTrip weighs the journey and places it in tripsByRouteId or
                        // overflowTrips.
                        addTwoLegTrip(fromTrip,
                                toTrip,
                                transferTrip,
                                startFinishFromTimes,
                                startFinishToTimes,
                                fromLatLng,
                                toLatLng,
                                queryTime,
                                walkSpeedInMetersPerMinute,
                                queryType,
                                sameStopOnly);
                    }
                }

                // Step 1 is done when maxNumberOfTransfers is 1 or when a first sequential query
                // already has a trip. Otherwise the job runs to completion on this thread with the
                // same maps, id sets and this planner.
                if (!isSearchDone(1, maxNumberOfTransfers, isFirstSequentialQuery)) {
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> new TransferTripsJob(
                            fromTripsData,
                            toTripsData,
                            stopIdSearchList,
                            lastTransversalTripIds,
                            firstTransversalTripIds,
                            maxTransferSearchSize,
                            useTimeLimit,
                            this,
                            walkSpeedInMetersPerMinute,
                            maxWaitTime,
                            fromLatLng,
                            toLatLng,
                            queryTime,
                            queryType,
                            sameStopOnly
                    ).run(scope, cont));
                }
            }
        } else {

            // Departure search: fix the first ride near the origin from queryTime, then search the
            // second ride forward from it.
            HashMap<Integer, IndexedTripData> fromTripsData = new HashMap<>();
            HashSet<Integer> firstTransversalTripIds = new HashSet<>();
            for (TripEndData tripData : TripRepository.INSTANCE.getEndTripData(
                    stopIdSearchList, fromLatLng, walkRadius)) {
                LatLng walkingPoint = new LatLng(
                        ((double) tripData.stopLat) / 100000.0,
                        ((double) tripData.stopLng) / 100000.0);

                boolean isMetro = TransportType.METRO == tripData.routeTransport;
                // The walk runs from the origin to the stop, and the ride must start no earlier
                // than queryTime plus that walk.
                int walkTime = estimateWalkMinutes(fromLatLng, walkingPoint, walkSpeedInMetersPerMinute, isMetro);

                int startIndex = -1;
                Integer stopTime = null;
                int startQueryTime = queryTime;

                if(!Intrinsics.areEqual(fromLatLng, walkingPoint)) {
                    startQueryTime = queryTime + walkTime;
                }

                // first schedule time that is not earlier than the query time
                int index = 0;
                // A forward scan for the first time at or after the shifted query, e.g. [540, 580,
                // 620] with limit 600 gives index 2.
                for (Integer time : tripData.scheduleTime) {
                    if (time >= startQueryTime) {
                        startIndex = index;
                        break;
                    }
                    index++;
                }

                if (startIndex != -1) {
                    stopTime = tripData.scheduleTime.get(startIndex);
                }

                // Rejects a start before queryTime and, unless sameStopOnly is set, slack above
                // maxDelay: start 625, query 600 and walk 5 give 20.
                if (stopTime == null
                        || (stopTime < queryTime)
                        || ((!sameStopOnly) && (stopTime - queryTime - walkTime > maxDelay))) {
                    continue;
                }

                fromTripsData.put(tripData.routeId, new IndexedTripData(tripData, startIndex));
                firstTransversalTripIds.add(tripData.scheduleId);
            }

            // Destination-side trips are kept unfiltered; the second ride's run is picked per
            // transfer.
            HashMap<Integer, TripEndData> toTripsData = new HashMap<>();
            HashSet<Integer> lastTransversalTripIds = new HashSet<>();

            for (TripEndData tripData : TripRepository.INSTANCE.getEndTripData(
                    stopIdSearchList, toLatLng, walkRadius)) {
                toTripsData.put(tripData.routeId, tripData);
                lastTransversalTripIds.add(tripData.scheduleId);
            }

            if (!fromTripsData.isEmpty() && !toTripsData.isEmpty()) {
                Iterable<TripOneTransferData> transferTrips = TripRepository.INSTANCE.getOneTransferData(
                        fromTripsData.keySet(),
                        firstTransversalTripIds,
                        toTripsData.keySet(),
                        lastTransversalTripIds,
                        maxTransferSearchSize,
                        useTimeLimit
                );

                // Grouped by origin-side route here, mirroring the arrival branch.
                LinkedHashMap<Integer, List<TripOneTransferData>> tripsPerRoutesFrom = new LinkedHashMap<>();
                for (TripOneTransferData transferTrip : transferTrips) {
                    List<TripOneTransferData> tripsSublist = tripsPerRoutesFrom.get(transferTrip.fromRouteId);
                    if (tripsSublist == null) {
                        tripsSublist = new ArrayList<>();
                        tripsPerRoutesFrom.put(transferTrip.fromRouteId, tripsSublist);
                    }
                    tripsSublist.add(transferTrip);
                }

                for (Map.Entry<Integer, List<TripOneTransferData>> tripsPerRouteFrom : tripsPerRoutesFrom.entrySet()) {
                    IndexedTripData indexFromTrip = fromTripsData.get(tripsPerRouteFrom.getKey());

                    if (indexFromTrip == null) {
                        continue;
                    }

                    TripEndData fromTrip = indexFromTrip.tripData;
                    for (TripOneTransferData transferTrip : tripsPerRouteFrom.getValue()) {
                        TripEndData toTrip = toTripsData.get(transferTrip.toRouteId);
                        if (toTrip == null) {
                            continue;
                        }

                        // The first ride is fixed at the chosen index, and
                        // transferTrip.finishFromScheduleTime is read at the same position as
                        // fromTrip.scheduleTime.
                        Pair<Integer, Integer> startFinishFromTimes = new Pair<>(
                                fromTrip.scheduleTime.get(indexFromTrip.timeIndex),
                                transferTrip.finishFromScheduleTime.get(indexFromTrip.timeIndex)
                        );

                        int finishFromTimeQueryTime = startFinishFromTimes.second;
                        LatLng finishFromLatLng = new LatLng(
                                ((double) transferTrip.finishFromStopLat) / 100000.0,
                                ((double) transferTrip.finishFromStopLng) / 100000.0
                        );
                        LatLng startToLatLng = new LatLng(
                                ((double) transferTrip.startToStopLat) / 100000.0,
                                ((double) transferTrip.startToStopLng) / 100000.0
                        );

                        boolean isMetroTrip = TransportType.METRO == fromTrip.routeTransport
                                || TransportType.METRO == toTrip.routeTransport;

                        int betweenWalkTime = estimateWalkMinutes(
                                finishFromLatLng, startToLatLng, walkSpeedInMetersPerMinute, isMetroTrip);
                        // Adding the connecting walk gives the earliest time the second ride can
                        // start: a finish at 690 plus a 4-minute walk is 694.
                        finishFromTimeQueryTime += betweenWalkTime;

                        // Uses the DEPART rule to find the first second-ride run starting at or
                        // after that time.
                        Pair<Integer, Integer> startFinishToTimes =
                                findStopTimes(
                                        transferTrip.startToScheduleTime,
                                        toTrip.scheduleTime,
                                        finishFromTimeQueryTime,
                                        StopEvent.DEPART
                                );

                        if (startFinishToTimes == null) {
                            continue;
                        }

                        // The wait after walking, e.g. start 700 minus 694 is 6 minutes; above
                        // maxWaitTime the pairing is dropped.
                        int waitTime = startFinishToTimes.first - finishFromTimeQueryTime;
                        if (waitTime > maxWaitTime) {
                            continue;
                        }

                        addTwoLegTrip(fromTrip,
                                toTrip,
                                transferTrip,
                                startFinishFromTimes,
                                startFinishToTimes,
                                fromLatLng,
                                toLatLng,
                                queryTime,
                                walkSpeedInMetersPerMinute,
                                queryType,
                                sameStopOnly);
                    }
                }

                // The same step-1 check. The suspending addTransferTrips call gets the same maps
                // and sets plus this planner, with runBlocking's continuation passed last.
                if (!isSearchDone(1, maxNumberOfTransfers, isFirstSequentialQuery)) {
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> AddTransferTripsContinuationKt.addTransferTrips(
                            fromTripsData,
                            toTripsData,
                            stopIdSearchList,
                            firstTransversalTripIds,
                            lastTransversalTripIds,
                            maxTransferSearchSize,
                            useTimeLimit,
                            this,
                            walkSpeedInMetersPerMinute,
                            maxWaitTime,
                            fromLatLng,
                            toLatLng,
                            queryTime,
                            queryType,
                            sameStopOnly,
                            cont
                    ));
                }
            }
        }

        return collectResults(from, to, queryDate);
    }

    /**
     * Builds walk, ride, walk, ride and walk legs for a one-transfer journey, weighs the result
     * and stores it under the first ride's route id when that key is empty or holds a heavier
     * trip. A tie or a heavier trip goes to overflowTrips instead. A replaced entry, including a
     * direct trip, is dropped rather than moved to overflowTrips.
     */
    public final void addTwoLegTrip(
            TripEndData fromTrip,
            TripEndData toTrip,
            TripOneTransferData transferTrip,
            Pair<Integer, Integer> startFinishFromTimes,
            Pair<Integer, Integer> startFinishToTimes,
            LatLng fromLatLng,
            LatLng toLatLng,
            int queryTime,
            float walkSpeedInMetersPerMinute,
            StopEvent stopEvent,
            boolean sameStopOnly
    ) {
        List<Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>>> tempData = new ArrayList<>();
        TempTrip tempTrip = new TempTrip(tempData);

        LatLng startLatLng;
        LatLng endLatLng;

        startLatLng = GeoUtils.toLatLng(fromTrip.stopLat, fromTrip.stopLng);

        // The first walk counts only the first route's metro penalty, and it runs backward to end
        // at the first ride's start.
        boolean isMetro = TransportType.METRO == fromTrip.routeTransport;

        // Walk
        addWalkLeg(tempTrip, fromLatLng, startLatLng, startFinishFromTimes.first, walkSpeedInMetersPerMinute, false, isMetro);

        // Travel
        tempData.add(new Triple<>(
                fromTrip.routeId,
                new Pair<>(fromTrip.stopId, transferTrip.finishFromStopId),
                startFinishFromTimes
        ));

        // Walk inter-station
        endLatLng = GeoUtils.toLatLng(transferTrip.finishFromStopLat, transferTrip.finishFromStopLng);
        startLatLng = GeoUtils.toLatLng(transferTrip.startToStopLat, transferTrip.startToStopLng);

        // The transfer walk gets the metro penalty if either ride is metro, and it runs forward
        // from the first ride's finish.
        isMetro = TransportType.METRO == fromTrip.routeTransport
                || TransportType.METRO == toTrip.routeTransport;

        addWalkLeg(tempTrip, endLatLng, startLatLng, startFinishFromTimes.second, walkSpeedInMetersPerMinute, true, isMetro);

        // Travel
        tempData.add(new Triple<>(
                toTrip.routeId,
                new Pair<>(transferTrip.startToStopId, toTrip.stopId),
                startFinishToTimes
        ));

        // To destination
        endLatLng = GeoUtils.toLatLng(toTrip.stopLat, toTrip.stopLng);
        // The final walk runs forward from the second ride's finish and carries the metro penalty
        // only for the second route.
        addWalkLeg(
                tempTrip,
                endLatLng,
                toLatLng,
                startFinishToTimes.second,
                walkSpeedInMetersPerMinute,
                true,
                TransportType.METRO == toTrip.routeTransport
        );

        int tripWeight = computeTripWeight(tempTrip, queryTime, stopEvent, sameStopOnly);
        WeightedTempTrip savedTrip = tripsByRouteId.get(fromTrip.routeId);

        // Ties keep the stored trip: a stored weight of 40 and a new weight of 40 send the new
        // trip to overflowTrips.
        if (savedTrip != null && savedTrip.weight <= tripWeight) {
            overflowTrips.add(new WeightedTempTrip(tripWeight, tempTrip));
        } else {
            tripsByRouteId.put(fromTrip.routeId, new WeightedTempTrip(tripWeight, tempTrip));
        }
    }

    /**
     * Static counterpart for two-transfer journeys that writes into the given planner: walk, ride,
     * walk, middle ride, walk, ride, walk. Journeys whose origin stop equals either middle-ride
     * stop are dropped entirely; all others follow the same keep-or-overflow rule as
     * addTwoLegTrip.
     */
    public static final void addThreeLegTrip(
            RoutePlanner planner,
            TripEndData fromTrip,
            TripEndData toTrip,
            TripTwoTransferData transferTrip,
            Pair<Integer, Integer> startFinishFromTimes,
            Pair<Integer, Integer> startFinishTransferTimes,
            Pair<Integer, Integer> startFinishToTimes,
            LatLng fromLatLng,
            LatLng toLatLng,
            int queryTime,
            float walkSpeedInMetersPerMinute,
            StopEvent stopEvent,
            boolean sameStopOnly
    ) {
        List<Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>>> tempData = new ArrayList<>();
        TempTrip tempTrip = new TempTrip(tempData);

        LatLng startLatLng;
        LatLng endLatLng;

        startLatLng = GeoUtils.toLatLng(fromTrip.stopLat, fromTrip.stopLng);

        boolean isMetro = TransportType.METRO == fromTrip.routeTransport;

        // Walk
        planner.addWalkLeg(tempTrip, fromLatLng, startLatLng, startFinishFromTimes.first, walkSpeedInMetersPerMinute, false, isMetro);

        // Travel
        tempData.add(new Triple<>(
                fromTrip.routeId,
                new Pair<>(fromTrip.stopId, transferTrip.finishFromStopId),
                startFinishFromTimes
        ));

        // Walk inter-station
        endLatLng = GeoUtils.toLatLng(transferTrip.finishFromStopLat, transferTrip.finishFromStopLng);
        startLatLng = GeoUtils.toLatLng(transferTrip.startTransferStopLat, transferTrip.startTransferStopLng);

        // The metro penalty applies when either adjoining ride is metro.
        isMetro = TransportType.METRO == fromTrip.routeTransport
                || TransportType.METRO == transferTrip.transferRouteTransport;

        planner.addWalkLeg(tempTrip, endLatLng, startLatLng, startFinishFromTimes.second, walkSpeedInMetersPerMinute, true, isMetro);

        // Travel
        tempData.add(new Triple<>(
                transferTrip.transferRouteId,
                new Pair<>(transferTrip.startTransferStopId, transferTrip.finishTransferStopId),
                startFinishTransferTimes
        ));

        // Walk inter-station
        endLatLng = GeoUtils.toLatLng(transferTrip.finishTransferStopLat, transferTrip.finishTransferStopLng);
        startLatLng = GeoUtils.toLatLng(transferTrip.startToStopLat, transferTrip.startToStopLng);

        isMetro = TransportType.METRO == transferTrip.transferRouteTransport ||
                TransportType.METRO == toTrip.routeTransport;

        // The second transfer walk starts at the middle ride's finish.
        planner.addWalkLeg(tempTrip, endLatLng, startLatLng, startFinishTransferTimes.second, walkSpeedInMetersPerMinute, true, isMetro);

        // Travel
        tempData.add(new Triple<>(
                toTrip.routeId,
                new Pair<>(transferTrip.startToStopId, toTrip.stopId),
                startFinishToTimes
        ));

        // To destination
        endLatLng = GeoUtils.toLatLng(toTrip.stopLat, toTrip.stopLng);

        planner.addWalkLeg(tempTrip, endLatLng, toLatLng, startFinishToTimes.second, walkSpeedInMetersPerMinute, true,
                TransportType.METRO == toTrip.routeTransport);

        int tripWeight = planner.computeTripWeight(tempTrip, queryTime, stopEvent, sameStopOnly);
        WeightedTempTrip savedTrip = planner.tripsByRouteId.get(fromTrip.routeId);

        // A strictly lighter trip with distinct stops replaces the stored one and returns, e.g.
        // stored 50 and new 45.
        if (savedTrip == null || savedTrip.weight > tripWeight) {
            if ((fromTrip.stopId != transferTrip.startTransferStopId)
                    && (fromTrip.stopId != transferTrip.finishTransferStopId)) {
                planner.tripsByRouteId.put(fromTrip.routeId, new WeightedTempTrip(tripWeight, tempTrip));
                return;
            }
        }

        // Reached for ties, heavier trips or rejected stops. The stop test is repeated so that a
        // rejected journey is not kept in overflow either.
        if ((fromTrip.stopId != transferTrip.startTransferStopId)
                && (fromTrip.stopId != transferTrip.finishTransferStopId)) {
            planner.overflowTrips.add(new WeightedTempTrip(tripWeight, tempTrip));
        }
    }

    /**
     * Pairs an end trip with the schedule index picked in findTrips, so later steps read the
     * parallel schedule lists at that same position.
     */
    public static final class IndexedTripData {
        public final TripEndData tripData;
        public final int timeIndex;

        public IndexedTripData(TripEndData tripData, int timeIndex) {
            this.tripData = tripData;
            this.timeIndex = timeIndex;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IndexedTripData)) return false;
            IndexedTripData that = (IndexedTripData) o;
            return Intrinsics.areEqual(tripData, that.tripData) &&
                    timeIndex == that.timeIndex;
        }

        @Override
        public final int hashCode() {
            return 31 * tripData.hashCode() + timeIndex;
        }

        @Override
        public final String toString() {
            return "IndexedTripData(data=" + tripData + ", timeIndex=" + timeIndex + ')';
        }
    }

    /**
     * Mutable leg list for a journey under construction. Each leg is (route id, (from stop id, to
     * stop id), (start, finish) minutes). Walk legs carry null for the first two values, which
     * collectResults uses to tell them apart.
     */
    public static final class TempTrip {
        public final List<Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>>> data;

        public TempTrip(List<Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>>> data) {
            // Keeps the caller's list itself, so legs that findTrips appends to tempData after
            // construction appear in this trip.
            this.data = data;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TempTrip)) return false;
            TempTrip tempTrip = (TempTrip) o;
            return Intrinsics.areEqual(data, tempTrip.data);
        }

        @Override
        public final int hashCode() {
            return data.hashCode();
        }

        @Override
        public final String toString() {
            return "TempTrip(data=" + data + ')';
        }
    }

    /**
     * Appends a walk leg between two points, or nothing when the points are equal. Time is
     * distance over speed, rounded, plus two minutes when isMetro: 250 m at 80 m/min gives 3.125,
     * rounded to 3, or 5 for metro. Forward walks start at timeOfStart (t, t+5) and backward ones
     * end there (t-5, t). A NaN quotient, such as zero distance over zero speed, throws
     * IllegalArgumentException.
     */
    public final void addWalkLeg(
            TempTrip tripToAddTo,
            LatLng fromLatLng,
            LatLng toLatLng,
            int timeOfStart,
            float walkSpeedInMetersPerMinute,
            boolean directionForward,
            boolean isMetro) {

        if (Intrinsics.areEqual(fromLatLng, toLatLng)) {
            return;
        }

        float walkTime = distanceMeters(fromLatLng, toLatLng) / walkSpeedInMetersPerMinute;
        if (Float.isNaN(walkTime)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        int extraTime = isMetro ? 2 : 0;
        int timeSpentWalking = Math.round(walkTime) + extraTime;

        Pair<Integer, Integer> startFinishTime =
                directionForward ? new Pair<>(timeOfStart, timeOfStart + timeSpentWalking)
                        : new Pair<>(timeOfStart - timeSpentWalking, timeOfStart);

        Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>> leg = new Triple<>(
                null,
                null,
                startFinishTime
        );

        tripToAddTo.data.add(leg);
    }

    /**
     * Sums the leading wait, the gaps and the leg durations, which telescopes to a single span.
     * For DEPART, and any event other than ARRIVE or LAST, it is last finish minus queryTime. For
     * ARRIVE it is queryTime minus first start, and for LAST it is 27 * 60 minus first start.
     * sameStopOnly drops the query-side wait, giving last finish minus first start. Example
     * (DEPART, query 470): legs (475, 480), (480, 500), (500, 506) give 5 + 5 + 0 + 20 + 0 + 6 =
     * 36. An empty trip weighs 0.
     */
    public final int computeTripWeight(
            TempTrip trip,
            int queryTime,
            StopEvent stopEvent,
            boolean sameStopOnly
    ) {
        int totalTravelTime = 0;
        // default comes first in the source but matches only values other than ARRIVE and LAST.
        switch (stopEvent) {
            default:
                for (int i = 0, len = trip.data.size(); i < len; i++) {
                    if (i == 0) {
                        if (sameStopOnly) {
                            totalTravelTime += 0;
                        } else {
                            totalTravelTime += trip.data.get(i).getThird().first - queryTime;
                        }
                    } else {
                        totalTravelTime += trip.data.get(i).getThird().first - trip.data.get(i - 1).getThird().second;
                    }
                    totalTravelTime += trip.data.get(i).getThird().second - trip.data.get(i).getThird().first;
                }
                break;
            case ARRIVE:
                for (int i = CollectionsKt.getLastIndex(trip.data); i >= 0; i--) {
                    if (i == CollectionsKt.getLastIndex(trip.data)) {
                        if (sameStopOnly) {
                            totalTravelTime += 0;
                        } else {
                            totalTravelTime += queryTime - trip.data.get(i).getThird().second;
                        }
                    } else {
                        totalTravelTime += trip.data.get(i + 1).getThird().first - trip.data.get(i).getThird().second;
                    }
                    totalTravelTime += trip.data.get(i).getThird().second - trip.data.get(i).getThird().first;
                }
                break;
            case LAST:
                for (int i = CollectionsKt.getLastIndex(trip.data); i >= 0; i--) {
                    if (i == CollectionsKt.getLastIndex(trip.data)) {
                        // The fixed reference 27 * 60 = 1620 takes the place of queryTime, so a
                        // later last-service journey weighs less.
                        totalTravelTime += (27 * 60) - trip.data.get(i).getThird().second;
                    } else {
                        totalTravelTime += trip.data.get(i + 1).getThird().first - trip.data.get(i).getThird().second;
                    }
                    totalTravelTime += trip.data.get(i).getThird().second - trip.data.get(i).getThird().first;
                }
                break;
        }

        return totalTravelTime;
    }

    // This function finds the time where trip will stop at the given queryTime.
    public final Pair<Integer, Integer> findStopTimes(
            List<Integer> startScheduleTime,
            List<Integer> finishScheduleTime,
            int queryTime,
            StopEvent queryType
    ) {
        // Returns the (start, finish) pair at one shared index of the two lists, or null when no
        // index fits. ARRIVE takes the last finish time not later than queryTime and skips
        // Integer.MIN_VALUE: finish [600, MIN_VALUE, 640, 700] with query 650 gives index 2 and
        // (start[2], 640). LAST takes the final index regardless of time. Any other event takes
        // the first start at or after queryTime. An index beyond the other list yields null.
        switch (queryType) {
            case ARRIVE: {
                // last set finish time that is not later than the query time
                int finishTimeIndex = -1;
                ListIterator<Integer> iterator = finishScheduleTime.listIterator(finishScheduleTime.size());
                while (iterator.hasPrevious()) {
                    int finishTime = iterator.previous();
                    if (finishTime != Integer.MIN_VALUE && finishTime <= queryTime) {
                        finishTimeIndex = iterator.nextIndex();
                        break;
                    }
                }

                if (finishTimeIndex != -1 && finishTimeIndex < startScheduleTime.size()) {
                    int stopTime = finishScheduleTime.get(finishTimeIndex);
                    int startTime = startScheduleTime.get(finishTimeIndex);

                    return new Pair<>(startTime, stopTime);
                }
                return null;
            }
            case LAST: {
                // Requires a non-empty finish list and a start list at least as long; otherwise
                // get fails instead of returning null.
                int lastIndex = CollectionsKt.getLastIndex(finishScheduleTime);
                int stopTime = finishScheduleTime.get(lastIndex);
                int startTime = startScheduleTime.get(lastIndex);
                return new Pair<>(startTime, stopTime);
            }
            default: {
                // first start time that is not earlier than the query time
                int startTimeIndex = -1;
                int index = 0;
                for (Integer time : startScheduleTime) {
                    if (time >= queryTime) {
                        startTimeIndex = index;
                        break;
                    }
                    index++;
                }

                if (startTimeIndex != -1 && startTimeIndex < finishScheduleTime.size()) {
                    int startTime = startScheduleTime.get(startTimeIndex);
                    int stopTime = finishScheduleTime.get(startTimeIndex);

                    return new Pair<>(startTime, stopTime);
                }
                return null;
            }
        }
    }

    /**
     * Uses the same formula as addWalkLeg but returns only the minutes. Equal points give 0, or 2
     * for metro, via distanceMeters. A zero speed at zero distance gives NaN, which throws.
     */
    public final int estimateWalkMinutes(LatLng fromLatLng, LatLng toLatLng, float walkSpeedInMetersPerMinute, boolean isMetro) {
        float distance = distanceMeters(fromLatLng, toLatLng);
        float walkTime = distance / walkSpeedInMetersPerMinute;
        if (Float.isNaN(walkTime)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        int extraTime = isMetro ? 2 : 0;
        return Math.round(walkTime) + extraTime;
    }

    /**
     * A trip paired with its weight. The natural order and both comparators put lighter trips
     * first.
     */
    public static final class WeightedTempTrip implements Comparable {
        public final int weight;
        public final TempTrip trip;

        public WeightedTempTrip(int weight, TempTrip trip) {
            this.weight = weight;
            this.trip = trip;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WeightedTempTrip)) return false;
            WeightedTempTrip that = (WeightedTempTrip) o;
            return weight == that.weight &&
                    Intrinsics.areEqual(trip, that.trip);
        }

        @Override
        public final int hashCode() {
            return 31 * weight + trip.hashCode();
        }

        @Override
        public final String toString() {
            return "WeightedTempTrip(weight=" + weight + ", trip=" + trip + ')';
        }

        @Override
        public final int compareTo(Object o) {
            WeightedTempTrip other = (WeightedTempTrip) o;
            // Negative when this trip is lighter, e.g. 30 - 45 = -15.
            return weight - other.weight;
        }
    }

    /**
     * Returns 0 for equal points without calling Location.distanceBetween. Otherwise that call
     * writes the distance in meters into the first array slot.
     */
    public final float distanceMeters(LatLng fromLatLng, LatLng toLatLng) {
        if (Intrinsics.areEqual(fromLatLng, toLatLng)) return 0;
        float[] distanceArray = new float[1];
        Location.distanceBetween(
                fromLatLng.latitude,
                fromLatLng.longitude,
                toLatLng.latitude,
                toLatLng.longitude,
                distanceArray);
        return distanceArray[0];
    }

    /**
     * findTrips passes 0 after direct trips and 1 after one-transfer trips, so maxSteps 1 stops
     * after step 1. A first sequential query stops at the first check that finds any entry in
     * tripsByRouteId, including entries kept from earlier calls.
     */
    public final boolean isSearchDone(int currentStep, int maxSteps, boolean sequentialQuery) {
        boolean reachedStepLimit = currentStep == maxSteps;
        boolean reachedSequentialTripsLimit = sequentialQuery && (tripsByRouteId.size() > 0);
        return reachedStepLimit || reachedSequentialTripsLimit;
    }

    /**
     * ARRIVE and LAST both count as arrival searches; only DEPART does not.
     */
    public final boolean isArrivalSearch(StopEvent queryType) {
        return (queryType != StopEvent.DEPART);
    }

    /**
     * Ranks and converts the stored trips. All tripsByRouteId entries are taken, topped up from
     * the lightest overflowTrips to at most five, then sorted by weight and cut to five. Example:
     * 3 route entries and 4 overflow trips leave space for 2, so 5 trips are returned. With 7
     * route entries no overflow is used and the 5 lightest are kept.
     */
    public final List<Trip> collectResults(SelectedMapPoint from, SelectedMapPoint to, LocalDate date) {
        // Collect results from the trips stored per route.
        List<WeightedTempTrip> trips = CollectionsKt.toMutableList(tripsByRouteId.values());
        int numFoundTrips = trips.size();
        int numResultTrips = 5;
        // If we have some space left then add overflowTrips to results.
        if (numFoundTrips < 5) {
            int spaceLeft = 5 - tripsByRouteId.size();
            int offset = (overflowTrips.size() > spaceLeft) ? spaceLeft : overflowTrips.size();
            List<WeightedTempTrip> topWeightedTrips =
                    CollectionsKt.sortedWith(overflowTrips, new FirstWeightComparator<>()).subList(0, offset);
            trips.addAll(topWeightedTrips);
            numResultTrips = trips.size();
        }
        // numResultTrips stays 5 only when at least five route entries exist, so subList never
        // exceeds the list size.
        trips = CollectionsKt.sortedWith(trips, new FirstWeightComparator<>()).subList(0, numResultTrips);

        List<List<Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>>>> foundTrips =
                new ArrayList<>();
        for (WeightedTempTrip weightedTrip : trips) {
            foundTrips.add(weightedTrip.trip.data);
        }

        List<Trip> results = new ArrayList<>();

        for (List<Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>>> foundTrip : foundTrips) {

            // First create Trip from Point to Point
            Trip newTrip = new Trip(
                    SelectedMapPoint.copy(from, Boolean.FALSE, 23),
                    SelectedMapPoint.copy(to, Boolean.FALSE, 23),
                    new ArrayList<>(),
                    date);

            // Copy over legs
            for (Triple<Integer, Pair<Integer, Integer>, Pair<Integer, Integer>> leg : foundTrip) {

                // Walk legs have null ids and keep only their times.
                if (leg.getFirst() == null || leg.getSecond() == null) {
                    newTrip.data.add(new Triple<>(
                            null,
                            null,
                            new Trip.Times(leg.getThird().first, leg.getThird().second)
                    ));
                    continue;
                }

                // If it's not a pure walk leg
                Route route = RouteRepository.getById(leg.getFirst());
                // Stop ids from the ride leg are resolved through StopRepository, and the route id
                // through RouteRepository.
                Stop firstStop = StopRepository.INSTANCE.getById(leg.getSecond().first);
                Stop secondStop = StopRepository.INSTANCE.getById(leg.getSecond().second);

                // A ride leg whose stops are not both found is left out, while the rest of that
                // trip is kept.
                if (firstStop != null && secondStop != null) {
                    newTrip.data.add(new Triple<>(
                            route,
                            new Trip.Stops(firstStop, secondStop),
                            new Trip.Times(leg.getThird().first, leg.getThird().second)
                    ));
                }
            }
            results.add(newTrip);
        }
        return results;
    }
}
