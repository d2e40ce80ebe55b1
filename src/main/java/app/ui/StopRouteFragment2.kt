/*
 * Shows the departures at one stop as a scrollable list, rebuilt from scratch in onStart each time
 * the fragment starts. onStart reads the stop loaded in onCreateView and registers for events. It
 * then works out a time window from the current time or a user-fixed time, merges live scoreboard
 * departures with database timetable departures for the transport types the scoreboard does not
 * cover, applies the stop's saved route filter, and inflates one row per departure. A fixed time
 * lives in AppState and is marked here by Int.MIN_VALUE when absent; while it is set, scoreboard
 * data is ignored. Event handlers, the time picker and onRoutesChanged refresh the list by
 * detaching and reattaching the fragment, and a few mutable fields carry scroll and row-placement
 * state from one rebuild to the next.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import event.ScoreboardEvent
import app.event.MarkerEvent as SelectedTimeEvent
import app.event.SystemEvent
import app.nearest.MapListener
import app.repository.EntityRepository
import app.repository.DepartStopNameLoader
import app.repository.DestStopNameLoader
import app.repository.HolidayWeekdayLoader
import app.repository.routeNamesByIds
import app.repository.SettingRepository
import app.repository.StopRepository
import state.AppState
import app.stop.PathStep as RouteType
import app.stop.Setting
import app.stop.StopType
import app.stop.TransportType
import app.transit.FixedTimeWithWeekend
import app.transit.NearestRoute
import app.transit.ScoreboardNearestInfo
import app.transit.SelectedMarker
import app.transport.updatedata.ScoreboardFetcher
import app.ui.click.ActionClickListener
import app.ui.click.FragmentClickListener
import app.ui.click.MultiClickListener
import app.ui.click.SettingClickListener as PanelClickListener
import app.ui.click.ToolbarClickListener as ToggleClickListener
import app.ui.ActionClickListener as ScheduleRouteClickListener
import app.ui.TripActionClickListener as OnlineRouteClickListener
import app.ui.ScrollPositionListener as StopRouteScrollListener
import app.ui.ScrollRestoreTask as ScrollPositionRunnable
import app.ui.click.ViewClickListener
import app.ui.dialog.StopRouteFilterDialog
import app.ui.dialog.TimeSelectionListener
import app.ui.transport.LocaleManager
import app.ui.transport.MinskTimeUtils
import app.ui.transport.TransportViews
import by.braverel.transport.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.coroutines.runBlocking
import org.threeten.bp.Instant
import org.threeten.bp.LocalTime
import transit.model.Stop
import java.util.Locale

class StopRouteFragment2 : Fragment(), TimeSelectionListener, StopRouteFilterDialog.Listener {

    /**
     * Root view inflated in onCreateView and reused by every step of onStart; it stays
     * uninitialized when the stop id is unknown.
     */
    lateinit var fragmentView: View

    /**
     * Set in onAttach when the host activity implements MapListener and cleared in onDetach, so it
     * is null while the fragment is detached.
     */
    @JvmField
    var mapListener: MapListener? = null

    /**
     * Loaded in onCreateView from the "stop_id" argument; onStart checks isInitialized before
     * using it.
     */
    lateinit var stop: Stop

    /**
     * True once the fixed-time row has been placed in the current list, so it is added at most
     * once per pass.
     */
    var fixedTimeAdded = false
    /**
     * Vertical scroll position applied after the rows are built; it is set to the top of the first
     * upcoming row or of the fixed-time row when greyed rows sit above them.
     */
    @JvmField
    var scrollOffset = 0
    /**
     * Counts departed timetable rows above the current point in the pass; it is reset to 0 once
     * the scroll target has been found, which stops later rows from moving the target.
     */
    var greyedRowsCount = 0
    /**
     * Remembers that the list was already scrolled to the top when scoreboard data first appeared,
     * so later refreshes keep their scroll position.
     */
    var initialScrollDone = false

    // ===================================================================
    // ЖИЗНЕННЫЙ ЦИКЛ
    // ===================================================================

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast is done only when the activity implements MapListener; otherwise mapListener
        // stays null.
        if (activity != null && activity is MapListener) {
            mapListener = activity as MapListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        mapListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        // A missing "stop_id" argument makes getInt return 0, and requireArguments throws if no
        // arguments bundle was set.
        val id = requireArguments().getInt("stop_id")
        // Returning null leaves the fragment without a view and leaves stop uninitialized, which
        // onStart checks.
        stop = StopRepository.getById(id) ?: return null
        fragmentView = inflater.inflate(R.layout.fragment_stop_route, container, false)
        return fragmentView
    }

    @SuppressLint("InflateParams")
    override fun onStart() {
        super.onStart()
        // onCreateView made no view for an unknown stop, so there is nothing to fill.
        if (!::stop.isInitialized) return

        // 1. Шина событий, клики и кнопка сброса фиксированного времени
        val fixedTime = setupEventBusAndClicks()

        // 2. Параметры запроса: день, интервал времени, типы транспорта
        val params = prepareFetchParams(fixedTime)

        // 3. Свежие данные электронного табло по этой остановке
        val dynamicNearestInfo = fetchDynamicSchedule()

        // 4. Расписание из БД для транспорта, по которому нет данных табло
        var staticRoutes = fetchStaticSchedule(params, dynamicNearestInfo)

        // 5. Рейсы табло в пределах интервала и по отображаемым типам
        var scoreboardRoutes = fetchScoreboardRoutes(params, dynamicNearestInfo)

        // 6. Фильтр маршрутов остановки: оставляем только выбранные маршруты
        val routeFilter = StopRepository.getFilteredRoutes(stop.id)
        // routeFilter maps a transport type to the route numbers to keep; a route survives only if
        // its own transport has an entry containing its number with one trailing "*" removed, so
        // "12*" matches "12" and routes of transport types missing from the map are dropped.
        if (!routeFilter.isNullOrEmpty()) {
            val filteredStatic = staticRoutes.filter {
                routeFilter[it.transport]?.contains(it.routeNum.removeSuffix("*")) == true
            }
            val filteredScoreboard = scoreboardRoutes.filter {
                routeFilter[it.transport]?.contains(it.routeNum.removeSuffix("*")) == true
            }
            // The reset-filter bar is shown only while a filter is active, and its button is wired
            // here rather than in setupEventBusAndClicks.
            fragmentView.findViewById<LinearLayout>(R.id.filter_route_delete)
                .visibility = View.VISIBLE
            fragmentView.findViewById<ImageButton>(R.id.filter_route_delete_button)
                .setOnClickListener(ActionClickListener(this, 2))
            scoreboardRoutes = filteredScoreboard
            staticRoutes = filteredStatic
        }

        // 7. При первом появлении данных табло прокрутка начинается сверху
        if (dynamicNearestInfo == null) {
            // With no scoreboard data the flag is cleared, so the next time live rows appear the
            // list starts at the top again.
            initialScrollDone = false
        } else if (scoreboardRoutes.isNotEmpty() && !initialScrollDone) {
            // The offset is reset to 0 here, but showRoutes can overwrite it with the position of
            // the first upcoming row.
            scrollOffset = 0
            initialScrollDone = true
        }

        // 8. Слияние рейсов табло и расписания с сортировкой
        val sortedRoutes = mergeRoutes(staticRoutes, scoreboardRoutes)

        // 9. Отрисовка списка рейсов
        val showOnline = SettingRepository.getSettingByCode(Setting.SETTING_ONLINE_SCOREBOARD).booleanValue()
        // Nothing is drawn only when there are no routes, no fixed time, no filter and the online
        // setting is off; otherwise showRoutes runs even for an empty list so the online button,
        // filter panel or fixed-time row can still appear.
        if (sortedRoutes.isNotEmpty() || fixedTime != Int.MIN_VALUE || !routeFilter.isNullOrEmpty() || showOnline) {
            showRoutes(sortedRoutes, params, fixedTime, routeFilter, showOnline)
        }

        // 10. Если рейсов нет — показываем надпись об их отсутствии
        if (sortedRoutes.isEmpty()) {
            fragmentView.findViewById<TextView>(R.id.nearest_route_absent).visibility = View.VISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        // Balances the register call made in setupEventBusAndClicks during onStart.
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Uses the same setting test as setupEventBusAndClicks, so the fetcher is cancelled only
        // when it was scheduled.
        if (!SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).booleanValue()) {
            ScoreboardFetcher.cancel()
        }
    }

    // ===================================================================
    // ШАГ 1: ШИНА СОБЫТИЙ И КЛИКИ (EventBus & Listeners)
    // ===================================================================

    private fun setupEventBusAndClicks(): Int {
        // Registration happens on each start and is undone in onStop; the two @Subscribe methods
        // receive events only between those calls.
        EventBus.getDefault().register(this)
        fragmentView.isClickable = true

        val viewSetting = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE)
        // The scoreboard fetcher is started for this stop only when the view-type setting is
        // false; onPause cancels it under the same test.
        if (!viewSetting.booleanValue()) {
            ScoreboardFetcher.schedule(stop.id)
        }

        fragmentView.findViewById<RelativeLayout>(R.id.filter_fixed_layout)
            .visibility = View.VISIBLE

        fragmentView.findViewById<ImageButton>(R.id.filter_route_button)
            .setOnClickListener(FragmentClickListener(this, 2))
        fragmentView.findViewById<ImageButton>(R.id.fix_time_button)
            .setOnClickListener(MultiClickListener(this, 2))

        // Int.MIN_VALUE stands for no fixed time and is passed along to later steps instead of a
        // nullable value.
        val fixedTime = AppState.fixedTime?.time ?: Int.MIN_VALUE
        if (fixedTime != Int.MIN_VALUE) {
            fragmentView.findViewById<LinearLayout>(R.id.fixed_time_delete)
                .visibility = View.VISIBLE
            fragmentView.findViewById<ImageButton>(R.id.fix_time_delete_button)
                .setOnClickListener(ViewClickListener(this, 1))
        }
        return fixedTime
    }

    // ===================================================================
    // ШАГ 2: ПОДГОТОВКА ПАРАМЕТРОВ (День, Время, Транспорт, Интервалы)
    // ===================================================================

    private class FetchParams(
        val dayWeekday: Int,
        val startTime: Int,
        val endTime: Int,
        val now: Int,
        val minutesRange: List<Int>,
        val routeNumMap: Map<TransportType, Int>,
        val allowedTypes: MutableList<TransportType>
    )

    private fun prepareFetchParams(fixedTime: Int): FetchParams {
        /**
         * A fixed time carries its own weekday; without one the schedule day comes from
         * MinskTimeUtils.
         */
        val day = AppState.fixedTime?.weekday ?: MinskTimeUtils.getScheduleDayOfWeek()

        // Интервал из настроек: у каждого значения отбрасывается первый символ
        val minutesRange = SettingRepository.getSettingByCode(Setting.SETTING_TIME_INTERVAL).getArrayValue()
            .map { it.substring(1).toInt() }

        val now: Int
        val startTime: Int
        val endTime: Int

        if (fixedTime != Int.MIN_VALUE) {
            // The first interval value is how many minutes before the reference time to look and
            // the second how many after; with a reference of 600 minutes (10:00) and values 10 and
            // 30 the window is 590 to 630. The list must hold at least two values.
            startTime = fixedTime - minutesRange[0]
            endTime = minutesRange[1] + fixedTime
            now = fixedTime
        } else {
            // The current time is converted to minutes since midnight, the same unit as the fixed
            // time and the window bounds.
            now = MinskTimeUtils.toMinutes(MinskTimeUtils.getNowTime())
            startTime = now - minutesRange[0]
            endTime = minutesRange[1] + now
        }

        // Карта: транспорт -> день, по расписанию которого он ходит
        val holidayWeekdayMap = runBlocking { HolidayWeekdayLoader(day).load() }
            .associateBy { it.transport }
            .mapValues { it.value.transferDay }

        /**
         * getTransportTypes returns a mutable list, which the checks below extend in place.
         */
        val dbTransports = SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT)
            .getTransportTypes()

        /**
         * Each shown base type also pulls in its related type, so showing buses also shows EXPRESS
         * routes, and the same holds for REGION and MINIBUS.
         */
        if (dbTransports.contains(TransportType.BUS)) {
            dbTransports.add(TransportType.EXPRESS)
        }
        if (dbTransports.contains(TransportType.REGION)) {
            dbTransports.add(TransportType.REGIONAL_REGION)
        }
        if (dbTransports.contains(TransportType.MINIBUS)) {
            dbTransports.add(TransportType.REGIONAL_MINIBUS)
        }

        return FetchParams(
            dayWeekday = day,
            startTime = startTime,
            endTime = endTime,
            now = now,
            minutesRange = minutesRange,
            routeNumMap = holidayWeekdayMap,
            allowedTypes = dbTransports
        )
    }

    // ===================================================================
    // ШАГ 3: ДИНАМИЧЕСКОЕ РАСПИСАНИЕ (Scoreboard)
    // ===================================================================

    private fun fetchDynamicSchedule(): ScoreboardNearestInfo? {
        // Reads the latest cached scoreboard snapshot, which can belong to another stop or be
        // stale.
        val scoreboardData = AppState.scoreboards.get()

        // Данные табло берутся только без фиксированного времени и не старше минуты
        return if (AppState.isOnline && AppState.fixedTime == null && scoreboardData != null) {
            // The snapshot is used only when its stop id matches this stop and it is less than
            // 60000 ms (one minute) old.
            if (scoreboardData.stopId == stop.id && Instant.now().toEpochMilli() - scoreboardData.timeMilli < 60000L) {
                scoreboardData.info
            } else {
                null
            }
        } else {
            null
        }
    }

    // ===================================================================
    // ШАГ 4: СТАТИЧЕСКОЕ РАСПИСАНИЕ (БД)
    // ===================================================================

    private fun fetchStaticSchedule(params: FetchParams, dynamicNearestInfo: ScoreboardNearestInfo?): List<NearestRoute> {
        // Типы транспорта, уже покрытые данными табло
        val scoreboardTransports = dynamicNearestInfo?.updateTypes?.flatMap { it.transports } ?: emptyList()
        // Transport types covered by the live scoreboard are removed, so the database fills in
        // only the types with no live data.
        val transports = params.allowedTypes.filter { !scoreboardTransports.contains(it) }.toMutableList()

        // With no holiday overrides for the day, one query covers all remaining types using the
        // schedule day.
        val pairs = if (params.routeNumMap.isEmpty()) {
            EntityRepository.getNearestRoutes(
                stop.id,
                params.dayWeekday.toString(),
                params.startTime,
                params.endTime,
                params.now,
                transports
            )
        } else {
            // remove returns true only when the type is still in the list, so a type that is
            // hidden or already covered by the scoreboard is not queried; each type that is found
            // is queried with its transfer day and dropped from the list, and the rest are queried
            // below with the normal day.
            val resultList = ArrayList<NearestRoute>()
            // Сначала транспорт, который ходит по расписанию другого дня
            params.routeNumMap.forEach { (transport, transferDay) ->
                if (transports.remove(transport)) {
                    resultList.addAll(
                        EntityRepository.getNearestRoutes(
                            stop.id,
                            transferDay.toString(),
                            params.startTime,
                            params.endTime,
                            params.now,
                            listOf(transport)
                        )
                    )
                }
            }
            // Skips the final query when every remaining type had a transfer day.
            if (transports.isNotEmpty()) {
                resultList.addAll(
                    EntityRepository.getNearestRoutes(
                        stop.id,
                        params.dayWeekday.toString(),
                        params.startTime,
                        params.endTime,
                        params.now,
                        transports
                    )
                )
            }
            resultList
        }
        return pairs
    }

    // ===================================================================
    // ШАГ 5: РЕЙСЫ ТАБЛО
    // ===================================================================

    private fun fetchScoreboardRoutes(params: FetchParams, dynamicNearestInfo: ScoreboardNearestInfo?): List<NearestRoute> {
        // Only an upper bound is applied: a live departure more than minutesRange[1] minutes away
        // is dropped, while negative deltas are kept.
        return dynamicNearestInfo?.nearestRoutes
            ?.filter { it.delta <= params.minutesRange[1] }
            ?.filter { params.allowedTypes.contains(it.transport) }
            ?: emptyList()
    }

    // ===================================================================
    // ШАГ 8: СЛИЯНИЕ РЕЙСОВ
    // ===================================================================

    private fun mergeRoutes(staticRoutes: List<NearestRoute>, scoreboardRoutes: List<NearestRoute>): List<NearestRoute> {
        // Route names and path types for the live rows are looked up in one blocking call keyed by
        // route id.
        val routeData = runBlocking { routeNamesByIds(scoreboardRoutes.map { it.routeId }) }
        val routes = scoreboardRoutes.map { route ->
            val data = routeData[route.routeId]
            // A route id missing from the lookup gets an empty name and RouteType.NONE; showRoutes
            // then builds a name from the destination stop.
            val routeName = data?.routeName ?: ""
            val routeType = data?.type ?: RouteType.NONE
            // Live rows are copied with 0 in the position where timetable rows below pass their
            // computed sort index.
            NearestRoute.copy(route, routeName, routeType, 0, 4075)
        }.toMutableList()

        // Without live rows the timetable rows keep their own sort index unchanged.
        if (routes.isEmpty()) {
            routes.addAll(staticRoutes)
        } else {
            // Индекс сортировки рейсов по расписанию сдвигается относительно рейсов табло
            routes.addAll(staticRoutes.map { route ->
                var sortIndex = route.delta
                // A timetable row due now sorts at -2 and a departed one at ten times its delta,
                // while upcoming rows keep their positive delta; for deltas -3, 0 and 5 plus one
                // live row the order is -30, -2, the live row at 0, then 5.
                if (sortIndex == 0) {
                    sortIndex = -2
                } else if (sortIndex < 0) {
                    sortIndex *= 10
                }
                NearestRoute.copy(route, null, null, sortIndex, 3583)
            })
        }
        // Ties in sort index, such as several live rows at 0, are broken by route number text.
        return routes.sortedWith(compareBy(NearestRoute::sortIndex, NearestRoute::routeNum))
    }

    // ===================================================================
    // ШАГ 9: ОТРИСОВКА РЕЙСОВ
    // ===================================================================

    @SuppressLint("InflateParams")
    private fun showRoutes(
        routes: List<NearestRoute>,
        params: FetchParams,
        fixedTime: Int,
        routeFilter: Map<TransportType, List<String>>?,
        showOnline: Boolean
    ) {
        // Each pass builds the list anew, so the fixed-time row and the scroll target are found again.
        fixedTimeAdded = false
        // Counting restarts so only departed rows from this pass decide the scroll target.
        greyedRowsCount = 0
        // Ширина колонки номера маршрута — по самому широкому номеру
        val routeNumWidth = routes.map { it.routeNum }
            .map { TransportViews.measureTextWidth(requireContext(), it, 20.0f) }
            .maxOrNull() ?: 0

        val layout = fragmentView.findViewById<LinearLayout>(R.id.stop_route_data)
        // Old rows are removed because the whole list is rebuilt on each pass.
        layout.removeAllViews()

        // The live-data toggle appears only when the online setting is on, no time is fixed and
        // the stop is not of type METRO.
        if (showOnline && fixedTime == Int.MIN_VALUE && StopType.METRO != stop.type) {
            val button = fragmentView.findViewById<ImageButton>(R.id.online_button)
            button.visibility = View.VISIBLE
            // the word under the button shares its parent and shows with it
            (button.parent as View).visibility = View.VISIBLE
            // When live data is off, the button shows the off icon instead of the layout default.
            if (!AppState.isOnline) {
                button.setImageResource(R.drawable.online_off)
            }
            button.setOnClickListener(ToggleClickListener(this, 4))
            // The theme's selectableItemBackground is resolved and set as foreground to give the
            // button a touch ripple.
            val value = TypedValue()
            button.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
            button.foreground = ContextCompat.getDrawable(button.context, value.resourceId)
        }

        // The filtered-routes panel opens the filter again when tapped and gets the same ripple
        // foreground.
        if (!routeFilter.isNullOrEmpty()) {
            val view = fragmentView.findViewById<LinearLayout>(R.id.stop_route_data_filtered_route)
            view.visibility = View.VISIBLE
            val value = TypedValue()
            view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
            view.foreground = ContextCompat.getDrawable(view.context, value.resourceId)
            view.setOnClickListener(PanelClickListener(this, 3))
        }

        for (route in routes) {
            // Строка фиксированного времени встает перед первым рейсом после него
            if (!route.fromScoreboard && fixedTime != Int.MIN_VALUE && route.delta + params.now >= fixedTime && !fixedTimeAdded) {
                // A fixed time disables scoreboard data, so every row here is a timetable row and
                // now equals fixedTime; the test is then delta >= 0, so with deltas -5 and 3 the
                // row goes just before the 3-minute route.
                addFixedTimeView(layout, fixedTime, params.dayWeekday)
                fixedTimeAdded = true
            }
            // The weekday passed to the click listener is the transport's transfer day when it has
            // one, else the schedule day.
            val routeWeekday = params.routeNumMap[route.transport] ?: params.dayWeekday

            // Rows are inflated without a parent and added to the layout at the end of each
            // iteration.
            val routeLayout = layoutInflater.inflate(R.layout.item_route_with_time, null, false)
            TransportViews.applyStyle(routeLayout)
            routeLayout.findViewById<ImageView>(R.id.route_image).setImageBitmap(route.transport.bitmap)

            val numberView = routeLayout.findViewById<TextView>(R.id.route_number)
            // Giving every number column the widest measured width keeps the names aligned across
            // rows.
            numberView.width = routeNumWidth
            numberView.text = route.routeNum

            val nameView = routeLayout.findViewById<TextView>(R.id.route_name)
            var routeName = route.routeName
            // An empty name is replaced by the to_stop string, a space and the destination in
            // English or Russian by the current locale language; with no destination name the
            // label stays empty.
            if (routeName.isEmpty()) {
                val endStopName = if (Locale.ENGLISH.language == LocaleManager.getCurrentLocale().language) {
                    route.destStopNameEn
                } else {
                    route.destStopNameRu
                }
                routeName = if (endStopName == null) {
                    ""
                } else {
                    requireContext().resources.getString(R.string.to_stop)
                        .plus(" ").plus(endStopName)
                }
            }
            nameView.text = routeName

            // Рейсы с пометкой парка (АП/ТП): показываем связанную конечную остановку
            val originalName = route.routeName
            // The check uses the name from the route data, not the fallback text, and compares the
            // four marker substrings ignoring case.
            if (originalName.contains("\u0410\u041f", true) || originalName.contains("\u0422\u041f", true)
                || originalName.contains("AP", true) || originalName.contains("TP", true)
            ) {
                val toDepotType = route.routeType
                // A to-depot path type yields a "* " line built from to_stop and the destination
                // stop name loaded for the route.
                var otherStop: String? = if (RouteType.TO_DEPOT1 != toDepotType && RouteType.TO_DEPOT2 != toDepotType) {
                    null
                } else {
                    StringBuilder("* ")
                        .append(requireContext().resources.getString(R.string.to_stop))
                        .append(' ')
                        .append(runBlocking { DestStopNameLoader(route.routeId).load() })
                        .toString()
                }
                val fromDepotType = route.routeType
                // A from-depot path type replaces that line with one built from from_stop and the
                // departure stop name; for any other type otherStop stays null and the extra line
                // stays hidden.
                if (RouteType.FROM_DEPOT1 == fromDepotType || RouteType.FROM_DEPOT2 == fromDepotType) {
                    otherStop = StringBuilder("* ")
                        .append(requireContext().resources.getString(R.string.from_stop))
                        .append(' ')
                        .append(runBlocking { DepartStopNameLoader(route.routeId).load() })
                        .toString()
                }
                if (otherStop != null) {
                    val otherStopView = routeLayout.findViewById<TextView>(R.id.other_stop)
                    otherStopView.visibility = View.VISIBLE
                    otherStopView.text = otherStop
                }
            }

            // The first line is the clock time of the departure and the second the relative
            // minutes; a live row with a negative delta shows the reference time itself, so at 600
            // minutes a delta of -1 still prints 10:00.
            routeLayout.findViewById<TextView>(R.id.stop_time).text = StringBuilder()
                .append(
                    MinskTimeUtils.formatMinutes(
                        (if (route.fromScoreboard && route.delta < 0) 0 else route.delta) + params.now,
                        requireContext()
                    )
                )
                .append('\n')
                .append(TransportViews.formatMinutes(requireContext(), route.delta, route.fromScoreboard))
                .toString()

            val listener: View.OnClickListener
            // Timetable rows open the schedule action with the route's weekday, while live rows
            // open the trip action and may show the connected icon.
            if (!route.fromScoreboard) {
                // Ушедшие рейсы по расписанию приглушаются
                if (route.delta < 0) {
                    // Departed timetable rows are drawn at 60% opacity and counted toward the
                    // scroll target.
                    routeLayout.alpha = 0.6f
                    greyedRowsCount++
                }
                listener = ScheduleRouteClickListener(route, routeWeekday, this)
            } else {
                if (route.isConnected) {
                    routeLayout.findViewById<ImageView>(R.id.online_image).visibility = View.VISIBLE
                }
                listener = OnlineRouteClickListener(this, route, 1)
            }
            routeLayout.setOnClickListener(listener)

            // Прокрутка к первому актуальному рейсу после приглушенных
            if (greyedRowsCount > 0) {
                val delta = route.delta
                // The first row due now or later, or a live row at most two minutes late, becomes
                // the scroll target; with deltas -5, -1, 2 the target is the 2-minute row.
                if (delta >= 0 || route.fromScoreboard && delta >= -2) {
                    // The target is measured before this row is added, so the layout height plus
                    // one divider is the top of this row.
                    scrollOffset = TransportViews.measureViewHeight(layout) + (
                        resources.getDimension(R.dimen.divider_thickness)
                    ).toInt()
                    greyedRowsCount = 0
                }
            }
            layout.addView(routeLayout)
        }

        // When no route reached the fixed time, the fixed-time row goes at the end of the list.
        if (fixedTime != Int.MIN_VALUE && !fixedTimeAdded) {
            addFixedTimeView(layout, fixedTime, params.dayWeekday)
        }

        val scrollView = fragmentView.findViewById<NestedScrollView>(R.id.stop_route_nested_scroll_view)
        scrollView.setOnScrollChangeListener(StopRouteScrollListener(this))
        // The offset is copied now so the posted lambda uses this pass's value.
        val offset = scrollOffset
        scrollView.post { scrollView.scrollY = offset }
        // Posted after the scroll lambda, so it runs after scrollY has been set.
        scrollView.post(ScrollPositionRunnable(scrollView, this))
        if (routes.isEmpty() && fixedTime == Int.MIN_VALUE) {
            // The scroll area is hidden only when there are no rows and no fixed-time row.
            scrollView.visibility = View.GONE
        }
    }

    // ===================================================================
    // ПЕРЕОПРЕДЕЛЕНИЯ СЛУШАТЕЛЕЙ (TimeSelectionListener, фильтр маршрутов)
    // ===================================================================

    override fun onTimeSelected(weekday: Int?, time: LocalTime?) {
        // A null time clears the fixed time, and so does a null weekday.
        val minutes: Int? = if (time != null) {
            MinskTimeUtils.toMinutes(time)
        } else {
            null
        }

        if (minutes != null && weekday != null) {
            AppState.fixedTime = FixedTimeWithWeekend(minutes, weekday)
        } else {
            AppState.fixedTime = null
        }

        // When the view-type setting is on, the chosen time is also posted as a marker event for
        // this stop so other screens can follow it.
        if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).booleanValue()) {
            EventBus.getDefault().post(
                SelectedTimeEvent(
                    SelectedMarker(stop),
                    minutes,
                    weekday
                )
            )
        }

        // The fragment is rebuilt whether a time was set or cleared.
        onRoutesChanged()
    }

    /**
     * Each scoreboard update rebuilds the list while no time is fixed; with a fixed time the live
     * data is ignored anyway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragmentByScoreboard(scoreboardEvent: ScoreboardEvent) {
        if (AppState.fixedTime == null) {
            // Пересоздание вида фрагмента через detach/attach
            parentFragmentManager.beginTransaction().detach(this).commit()
            parentFragmentManager.beginTransaction().attach(this).commit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragmentByTime(systemEvent: SystemEvent) {
        // Time ticks refresh the list only while it follows the current time; a fixed-time list
        // does not change with the clock.
        if (AppState.fixedTime == null) {
            parentFragmentManager.beginTransaction().detach(this).commit()
            parentFragmentManager.beginTransaction().attach(this).commit()
        }
    }

    override fun onRoutesChanged() {
        // Cleared so the rebuilt list can place the fixed-time row again.
        fixedTimeAdded = false

        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    // ===================================================================
    // СТРОКА ФИКСИРОВАННОГО ВРЕМЕНИ
    // ===================================================================

    @SuppressLint("InflateParams")
    fun addFixedTimeView(layout: LinearLayout, time: Int, weekday: Int) {
        val fixedTimeLayout = layoutInflater.inflate(R.layout.item_fixed_time, null, false)

        val imageView = fixedTimeLayout.findViewById<ImageView>(R.id.fixed_time_image)
        val fixedTimeDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.fixed_time)
        // The drawable is turned into a bitmap before being set on the image view.
        imageView.setImageBitmap(fixedTimeDrawable!!.toBitmap())

        // Текст с днем недели и временем
        val info = MinskTimeUtils.getDayOfWeekName(weekday, false) + ", " + MinskTimeUtils.formatMinutes(time, requireContext())
        fixedTimeLayout.findViewById<TextView>(R.id.fixed_time_data).text = info

        // Tapping the row opens time selection seeded with the current fixed time and weekday.
        fixedTimeLayout.setOnClickListener(TimeSelectClickListener(time, this, weekday, 0))

        TransportViews.applyStyle(fixedTimeLayout)

        // Если выше были приглушенные рейсы — прокручиваем к этой строке
        if (greyedRowsCount > 0) {
            // Unlike route rows, no divider height is added, so the offset is the layout height
            // just before this row is added.
            scrollOffset = TransportViews.measureViewHeight(layout)
            greyedRowsCount = 0
        }

        layout.addView(fixedTimeLayout)
    }

    companion object
}

// First-commit spellings of members, kept through file-private aliases.
private fun transit.model.Setting.booleanValue() = getBoolean()
/**
 * Marks rows that came from the live scoreboard by reading the route's isOnline flag.
 */
private val NearestRoute.fromScoreboard get() = isOnline
/**
 * Forwards unchanged to getNearestRoutesByStopIdAndTimePeriod; the delta parameter receives the
 * reference time in minutes.
 */
private fun EntityRepository.getNearestRoutes(stopId: Int, weekday: String, fromTime: Int, toTime: Int, delta: Int, transports: List<TransportType>) =
    getNearestRoutesByStopIdAndTimePeriod(stopId, weekday, fromTime, toTime, delta, transports)
/**
 * Reads isOnlineOn, the flag behind the live-data toggle.
 */
private val AppState.isOnline get() = isOnlineOn
/**
 * Gives a view the selectable background through TransportViews.setSelectableBackground.
 */
private fun TransportViews.applyStyle(view: View) = setSelectableBackground(view)
