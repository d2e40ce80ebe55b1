/*
 * Fetches a stop's live scoreboard when online mode, the settings and the stop type allow it. It
 * then decrypts and parses the reply and stores the departures as a Scoreboards snapshot in
 * AppState before posting a sticky ScoreboardEvent. The stored snapshot's time is sent back as the
 * "since" value, so each call depends on what the previous one stored. An empty reply clears the
 * snapshot and queues a FetchRunnable on ScoreboardFetcher's handler, so fetching repeats until
 * data arrives.
 */
package app.transport.updatedata

import app.repository.SettingRepository
import app.repository.StopRepository
import app.repository.routeIdByNumberAndStopIdCoroutine
import app.routes.TripListRenderer
import app.stop.PathStep
import app.stop.Setting
import app.stop.StopType
import app.transit.NearestRoute
import app.transit.ScoreboardNearestInfo
import app.transit.Scoreboards
import by.braverel.transport.app.App
import by.braverel.transport.dto.Scoreboard
import by.braverel.transport.dto.ScoreboardInfo
import event.ScoreboardEvent
import org.greenrobot.eventbus.EventBus
import org.threeten.bp.Instant
import security.CIPHER_ALGORITHM
import security.CIPHER_TRANSFORMATION
import state.AppState
import transit.model.Stop
import java.io.ByteArrayInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

/**
 * Fetches the live scoreboard of stop [stopId] (scoreboard host, or the host named by the system
 * property "transport.server") and stores it in AppState.scoreboards.
 */
suspend fun fetchScoreboard(stopId: Int) {
    // online scoreboards are only fetched for regular stops with the matching settings
    var shouldFetch = false
    if (AppState.isOnlineOn && AppState.fixedTime == null) {
        if (SettingRepository.getSettingByCode(Setting.SETTING_ONLINE_SCOREBOARD).getBoolean()
            && SettingRepository.getSettingByCode(Setting.SETTING_SHIFT_SCHEDULE).value == "auto"
        ) {
            val stop: Stop? = StopRepository.getById(stopId)
            val stopType: StopType? = stop?.type
            // An unknown stop gives a null type and no fetch; metro, address and point stops are
            // excluded as well.
            if (stopType != null
                && stopType != StopType.METRO && stopType != StopType.ADDRESS && stopType != StopType.POINT
            ) {
                shouldFetch = true
            }
        }
    }
    if (!shouldFetch) {
        return
    }
    val value: Scoreboards? = AppState.scoreboards.get()
    // With no stored snapshot the request asks from 0, e.g. stop 15 gives a path ending in
    // "/scoreboard/15/0".
    var since: Long = 0
    if (value != null) {
        since = value.timeMilli
    }
    val download: ByteArray? = HttpClient.instance.download(
        StringBuilder(System.getProperty("transport.server", "https://scoreboard.example") + "/scoreboard/")
            .append(stopId).append('/').append(since).toString(), 3
    )
    // A null download leaves the stored snapshot as it is and schedules no retry.
    if (download != null) {
        var empty = true
        if (download.size != 0) {
            empty = false
        }
        if (empty) {
            // The retry runnable is both kept in pendingRunnable and posted after refreshDelayMs.
            AppState.scoreboards.set(null)
            val handler = ScoreboardFetcher.handler
            val fetchRunnable = FetchRunnable(stopId)
            ScoreboardFetcher.pendingRunnable = fetchRunnable
            handler.postDelayed(fetchRunnable, ScoreboardFetcher.refreshDelayMs)
        } else {
            try {
                val byteArrayInputStream = ByteArrayInputStream(
                    TripListRenderer.decryptPayload(download, "YOUR_SECRET_KEY_", CIPHER_TRANSFORMATION, CIPHER_ALGORITHM)
                )
                val charset: Charset = Charsets.UTF_8
                // Only the first line of the decrypted text is parsed as JSON.
                val json: String = InputStreamReader(byteArrayInputStream, charset).readLines()[0]
                val scoreboardInfo: ScoreboardInfo = App.accessors.gson.fromJson(json, ScoreboardInfo::class.java)
                // Runs before the routes are converted, using the server's update time.
                ScoreboardFetcher.scheduleUpdateIfOutdated(scoreboardInfo.updateTime)
                val iterable: Iterable<Scoreboard> = scoreboardInfo.scoreboards
                val arrayList2 = ArrayList<NearestRoute>()
                for (scoreboard in iterable) {
                    // Int.MIN_VALUE marks an unknown route: a route id in the reply is used as is,
                    // otherwise it is looked up by number and stop, and a null lookup keeps the
                    // marker.
                    var routeIdByNumberAndStopId = Int.MIN_VALUE
                    if (scoreboard.routeId != Int.MIN_VALUE) {
                        routeIdByNumberAndStopId = scoreboard.routeId
                    } else {
                        val num = scoreboard.num
                        val found: Int? = routeIdByNumberAndStopIdCoroutine(num, stopId)
                        if (found != null) {
                            routeIdByNumberAndStopId = found
                        }
                    }
                    // Fields the scoreboard does not carry get fixed values: an empty string,
                    // PathStep.NONE and -1.
                    val nearestRoute = NearestRoute(routeIdByNumberAndStopId, scoreboard.num, "", scoreboard.transport, PathStep.NONE, -1, scoreboard.delta, true, scoreboard.attr != 4, scoreboard.delta, scoreboard.destStopNameRu, scoreboard.destStopNameEn)
                    arrayList2.add(nearestRoute)
                }
                // The snapshot time is the device's current time, which the next fetch sends as
                // its since value.
                AppState.scoreboards.set(Scoreboards(stopId, Instant.now().toEpochMilli(), ScoreboardNearestInfo(scoreboardInfo.updateTypes, arrayList2)))
                // Sticky, so subscribers that register later still receive the latest event.
                EventBus.getDefault().postSticky(ScoreboardEvent())
            } catch (unused: Exception) {
            }
        }
    }
}
