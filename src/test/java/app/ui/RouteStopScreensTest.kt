package app.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Typeface
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.repository.FavoriteRepository
import app.repository.SettingRepository
import app.repository.StopRepository
import app.stop.ObjectType
import app.stop.Setting
import app.stop.TransportType
import app.transit.IntPair
import app.transport.updatedata.ScoreboardFetcher
import app.ui.transport.MinskTimeUtils
import app.ui.transport.TransportViews
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.view.MainActivity
import com.google.android.material.tabs.TabLayout
import event.ScoreboardEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import state.AppState
import support.TestData
import support.texts
import java.time.Duration
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The route, stop and timetable screens with their dialogs, opened through the app's own launchers
 * and clicks in list mode. The screens read the time through threetenbp's Clock; instrumenting that
 * class makes it read Robolectric's clock, so each test runs at a chosen Minsk time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["org.threeten.bp.Clock"])
class RouteStopScreensTest {

    private val app get() = App.accessors.app
    private val minsk = ZoneId.of("Europe/Minsk")

    private var screen: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        TestData.server()
        resetState()
    }

    private fun resetState() {
        AppState.fixedTime = null
        AppState.isOnlineOn = true
        AppState.scoreboards.set(null)
        AppState.stopsOnMap = null
        AppState.shapes = null
    }

    /** The screens leave EventBus and stop polling as when the app closes, so no test sees another's screens. */
    @After
    fun tearDown() {
        screen?.pause()?.stop()?.destroy()
        idle()
        resetState()
    }

    /** Moves the app's clock (and the stand-in scoreboard's) to a Minsk time, loads the data, opens the list mode. */
    private fun start(year: Int, month: Int, day: Int, hour: Int, minute: Int, map: Boolean = false): MainActivity {
        val time = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, minsk)
        ShadowSystemClock.advanceBy(Duration.ofMillis(time.toInstant().toEpochMilli() - SystemClock.uptimeMillis()))
        TestData.load(app)
        TestData.server().clock = java.time.Clock.fixed(time.toInstant(), minsk)
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        App.viewTypeSelected = true
        App.mapGuideViewed = true
        App.listGuideViewed = true
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE), map)
        // map mode needs the Google Maps app on the device
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().also { it.packageName = packageName; it.enabled = true }
        })
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        screen = Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        idle()
        return screen!!.get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A minute passes and the system's time tick arrives. */
    private fun tick() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        idle()
    }

    private fun time(minutes: Int) = MinskTimeUtils.formatMinutes(minutes, app)

    private fun children(group: ViewGroup) = (0 until group.childCount).map { group.getChildAt(it) }

    private fun fragment(activity: MainActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag)!!

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The page the weekday tabs [tabs] show now. */
    private fun page(tabs: Fragment): View {
        val pager = tabs.requireView().findViewById<ViewPager>(R.id.data_viewpager)
        val manager = if (tabs.parentFragment is RouteStopFragment) tabs.childFragmentManager else tabs.parentFragmentManager
        return manager.fragments.first { it.arguments?.getInt("weekday") == pager.currentItem + 1 }.requireView()
    }

    private fun selectedTab(tabs: Fragment) = tabs.requireView().findViewById<TabLayout>(R.id.data_tabs).selectedTabPosition

    /** Every row of the route screen's list, bound by its adapter as the list binds the visible ones. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(tabs: Fragment): List<View> {
        val list = page(tabs) as RecyclerView
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }.itemView }
    }

    /** The timetable page's hour rows: the hour, then its minutes; the marked departure as "hour:minute". */
    private fun hours(tabs: Fragment): Pair<List<List<String>>, List<String>> {
        val rows = children(page(tabs).findViewById(R.id.weekday_tab_data)).map { it as ViewGroup }
        val marked = rows.flatMap { row -> children(row.getChildAt(1) as ViewGroup).map { (row.getChildAt(0) as TextView).text.toString() to it as TextView } }
            .filter { it.second.typeface?.style == Typeface.BOLD }.map { it.first + ":" + it.second.text }
        return rows.map { texts(it) } to marked
    }

    private fun hour(hour: Int, vararg minutes: Int) = listOf(MinskTimeUtils.formatHour(hour, true)) + minutes.map { MinskTimeUtils.formatHour(it, false) }

    private fun departures(activity: MainActivity) =
        fragment(activity, "stop_fragment_tag").childFragmentManager.fragments.filterIsInstance<StopRouteFragment2>().single().requireView()

    private fun departureRows(activity: MainActivity) = children(departures(activity).findViewById(R.id.stop_route_data))

    private fun routeNumbers(activity: MainActivity) = departureRows(activity).map { it.findViewById<TextView?>(R.id.route_number)?.text?.toString() }

    @Test
    fun routeShowsItsStopsWithNextDeparturesOpensStopTimesAndReverses() {
        // Monday 14 December 2026, 08:00: bus 1 leaves the railway station every 15 minutes
        val activity = start(2026, 12, 14, 8, 0)
        RouteStopFragment.open(activity.supportFragmentManager, 1)
        idle()
        val route = fragment(activity, "route_stop_fragment_tag")
        val view = route.requireView()
        assertTrue(texts(view.findViewById(R.id.item_route_with_icon)).contains("Railway Station - Yakub Kolas Square"))
        val tabs = route.childFragmentManager.findFragmentByTag("stop_tab_fragment_tag")!!
        assertEquals(0, selectedTab(tabs))
        val rows = rows(tabs)
        assertEquals(listOf("Railway Station", "Independence Square", "Oktyabrskaya", "Victory Square", "Yakub Kolas Square"),
            rows.map { text(it, R.id.stop_name) })
        assertEquals(listOf(480, 483, 487, 490, 494).map { time(it) }, rows.map { text(it, R.id.stop_time).lines()[0] })
        // the minute tick moves the next departures on with the clock
        tick()
        assertEquals(listOf(495, 483, 487, 490, 494).map { time(it) }, rows(tabs).map { text(it, R.id.stop_time).lines()[0] })

        // the favourite star adds the route and removes it again
        val star = view.findViewById<View>(R.id.favorite_route_image)
        star.performClick()
        assertTrue(FavoriteRepository.isFavorite(1, ObjectType.ROUTE))
        star.performClick()
        assertFalse(FavoriteRepository.isFavorite(1, ObjectType.ROUTE))

        view.findViewById<View>(R.id.reverse_button).performClick()
        idle()
        assertTrue(texts(view.findViewById(R.id.item_route_with_icon)).contains("Yakub Kolas Square - Railway Station"))
        star.performClick()
        assertTrue(FavoriteRepository.isFavorite(2, ObjectType.ROUTE))
        // the other direction, also after the screen is recreated: each stop's next departure
        val recreated = screen!!.recreate().get()
        idle()
        val again = fragment(recreated, "route_stop_fragment_tag")
        assertTrue(texts(again.requireView().findViewById(R.id.item_route_with_icon)).contains("Yakub Kolas Square - Railway Station"))
        val reversed = rows(again.childFragmentManager.findFragmentByTag("stop_tab_fragment_tag")!!)
        assertEquals(listOf("Yakub Kolas Square", "Victory Square", "Oktyabrskaya", "Independence Square", "Railway Station"),
            reversed.map { text(it, R.id.stop_name) })
        assertEquals(listOf(490, 494, 482, 486, 489).map { time(it) }, reversed.map { text(it, R.id.stop_time).lines()[0] })

        // a time lists that trip at every stop; tapping a stop fixes its time and opens that stop
        reversed[1].findViewById<View>(R.id.stop_time).performClick()
        idle()
        val stopTimes = ShadowDialog.getLatestDialog()
        val stops = children(stopTimes.findViewById(R.id.popup_route_linear))
        assertEquals(listOf("Yakub Kolas Square", time(490), "Victory Square", time(494), "Oktyabrskaya", time(497),
            "Independence Square", time(501), "Railway Station", time(504)), stops.flatMap { texts(it) })
        stops[2].performClick()
        idle()
        assertEquals(497, AppState.fixedTime!!.time)
        assertEquals(1, AppState.fixedTime!!.weekday)
        assertEquals(3, fragment(recreated, "stop_fragment_tag").requireArguments().getInt("stop_id"))
    }

    @Test
    fun showOnMapClosesTheRouteAndPutsItsStopsAndShapeOnTheMap() {
        val activity = start(2026, 12, 14, 8, 0, map = true)
        RouteStopFragment.open(activity.supportFragmentManager, 1)
        idle()
        fragment(activity, "route_stop_fragment_tag").requireView().findViewById<View>(R.id.ic_show_on_map).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("route_stop_fragment_tag"))
        assertEquals(listOf(1, 2, 3, 4, 5), AppState.stopsOnMap!!.stops.map { it.id })
        assertEquals(1, AppState.shapes!!.size)
        // the map draws the route's five stops and its shape
        assertEquals(5, activity.mapFragment!!.map.markers.size)
        assertTrue(activity.mapFragment!!.map.polylines.isNotEmpty())
    }

    @Test
    fun stopShowsLiveDeparturesFromTheScoreboardAndPollsItWhileShown() {
        val activity = start(2026, 12, 14, 8, 0)
        val fetched = ScoreboardWaiter()
        EventBus.getDefault().register(fetched)
        StopFragment.show(activity.supportFragmentManager, 1)
        idle()
        // the screen's own poll fetches the stop's scoreboard, whose event rebuilds the list
        assertTrue(fetched.latch.await(20, TimeUnit.SECONDS))
        EventBus.getDefault().unregister(fetched)
        idle()
        assertEquals("Railway Station", text(fragment(activity, "stop_fragment_tag").requireView(), R.id.stop_name))
        // bus 1 and trolleybus 2 leave now, in 15 and in 30 minutes, live and marked online
        val rows = departureRows(activity)
        assertEquals(listOf("1", "2", "1", "2", "1", "2"), routeNumbers(activity))
        assertEquals(listOf(0, 0, 15, 15, 30, 30).map { time(480 + it) + "\n" + TransportViews.formatMinutes(app, it, true) },
            rows.map { text(it, R.id.stop_time) })
        assertTrue(rows.all { it.findViewById<View>(R.id.online_image).visibility == View.VISIBLE })
        // online off: the timetable's departures instead
        departures(activity).findViewById<View>(R.id.online_button).performClick()
        idle()
        assertFalse(AppState.isOnlineOn)
        assertEquals(listOf("1", "2", "1", "2", "1", "2"), routeNumbers(activity))
        assertEquals(listOf(0, 0, 15, 15, 30, 30).map { time(480 + it) + "\n" + TransportViews.formatMinutes(app, it, false) },
            departureRows(activity).map { text(it, R.id.stop_time) })
        assertTrue(departureRows(activity).none { it.findViewById<View>(R.id.online_image).visibility == View.VISIBLE })
        // the next poll waits while the screen is shown; leaving it cancels the poll
        assertTrue(ScoreboardFetcher.handler.hasCallbacks(ScoreboardFetcher.pendingRunnable!!))
        activity.onBackPressed()
        idle()
        assertFalse(ScoreboardFetcher.handler.hasCallbacks(ScoreboardFetcher.pendingRunnable!!))
    }

    @Test
    fun fixedTimeFromThePickerAndTheRouteFilterNarrowTheDepartures() {
        val activity = start(2026, 12, 14, 8, 0)
        StopFragment.show(activity.supportFragmentManager, 1)
        idle()
        // the picker opens at the current day and time; OK fixes them and the timetable answers
        departures(activity).findViewById<View>(R.id.fix_time_button).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.weekday_time_ok_button).performClick()
        idle()
        assertEquals(480, AppState.fixedTime!!.time)
        assertEquals(1, AppState.fixedTime!!.weekday)
        assertEquals(MinskTimeUtils.getDayOfWeekName(1, false) + ", " + time(480), texts(departureRows(activity)[0]).single())
        assertEquals(listOf(null, "1", "2", "1", "2", "1", "2"), routeNumbers(activity))
        assertEquals(time(480) + "\n" + TransportViews.formatMinutes(app, 0, false), text(departureRows(activity)[1], R.id.stop_time))

        // the filter lists the routes leaving the stop; without trolleybus 2 only bus 1 is left
        departures(activity).findViewById<View>(R.id.filter_route_button).performClick()
        idle()
        val filter = ShadowDialog.getLatestDialog()
        val groups = children(filter.findViewById(R.id.popup_filter_route_layout))
        assertEquals(listOf(listOf("All"), listOf("1", "Yakub Kolas Square"), listOf("2", "Academy of Sciences")),
            groups.map { texts(it).filter(String::isNotEmpty) })
        // "All" unchecks every route, which leaves OK disabled, and checks them again
        val all = groups[0].findViewById<CheckBox>(R.id.route_checkbox)
        val ok = filter.findViewById<View>(R.id.popup_filter_route_ok_button)
        all.performClick()
        assertFalse(groups[1].findViewById<CheckBox>(R.id.route_checkbox).isChecked || ok.isEnabled)
        all.performClick()
        assertTrue(groups[2].findViewById<CheckBox>(R.id.route_checkbox).isChecked && ok.isEnabled)
        groups[2].findViewById<CheckBox>(R.id.route_checkbox).performClick()
        assertFalse(all.isChecked)
        ok.performClick()
        idle()
        assertEquals(mapOf(TransportType.BUS to listOf("1")), StopRepository.getFilteredRoutes(1))
        assertEquals(listOf(null, "1", "1", "1"), routeNumbers(activity))

        // the delete buttons drop the filter and the fixed time
        departures(activity).findViewById<View>(R.id.filter_route_delete_button).performClick()
        idle()
        assertEquals(listOf(null, "1", "2", "1", "2", "1", "2"), routeNumbers(activity))
        departures(activity).findViewById<View>(R.id.fix_time_delete_button).performClick()
        idle()
        assertNull(AppState.fixedTime)
    }

    @Test
    fun stopRoutesTabListsRoutesByTransportAndOpensTheTimetable() {
        val activity = start(2026, 12, 14, 8, 0)
        StopFragment.show(activity.supportFragmentManager, 1)
        idle()
        val stop = fragment(activity, "stop_fragment_tag")
        val star = stop.requireView().findViewById<View>(R.id.favorite_stop_image)
        star.performClick()
        assertTrue(FavoriteRepository.isFavorite(1, ObjectType.STOP))
        star.performClick()
        assertFalse(FavoriteRepository.isFavorite(1, ObjectType.STOP))

        stop.requireView().findViewById<ViewPager>(R.id.stop_route_viewpager).currentItem = 1
        idle()
        val routes = stop.childFragmentManager.fragments.filterIsInstance<StopRouteFragment>().single().requireView()
        val groups = children(routes.findViewById(R.id.stop_route_data))
        assertEquals(listOf(setOf("1", "Railway Station - Yakub Kolas Square", "Yakub Kolas Square - Railway Station"),
            setOf("2", "Railway Station - Academy of Sciences", "Academy of Sciences - Railway Station")), groups.map { texts(it).toSet() })
        assertEquals(View.GONE, routes.findViewById<View>(R.id.additional_route_data).visibility)

        // a route opens its timetable at this stop: Monday's hours with the next departure marked
        children(groups[0].findViewById(R.id.route_grouped_data)).first { texts(it).contains("Railway Station - Yakub Kolas Square") }.performClick()
        idle()
        val schedule = fragment(activity, "schedule_fragment_tag")
        assertEquals(listOf("1", "Railway Station - Yakub Kolas Square", "Railway Station"), texts(schedule.requireView().findViewById(R.id.schedule_toolbar)).take(3))
        val tabs = schedule.childFragmentManager.findFragmentByTag("schedule_tab_fragment_tag")!!
        assertEquals(0, selectedTab(tabs))
        val (hours, marked) = hours(tabs)
        assertEquals((6..22).map { hour(it, 0, 15, 30, 45) } + listOf(hour(23, 0)), hours)
        assertEquals(listOf(hour(8, 0).joinToString(":")), marked)
        tick()
        assertEquals(listOf(hour(8, 15).joinToString(":")), hours(tabs).second)

        val scheduleStar = schedule.requireView().findViewById<View>(R.id.favorite_schedule_image)
        scheduleStar.performClick()
        assertTrue(FavoriteRepository.isFavorite(IntPair(1, 1), ObjectType.SCHEDULE))
        scheduleStar.performClick()
        assertFalse(FavoriteRepository.isFavorite(IntPair(1, 1), ObjectType.SCHEDULE))
    }

    @Test
    fun onAHolidayTheRouteTimetableAndStopFollowTheTransferDay() {
        // Friday 25 December 2026, 08:05, is a holiday that runs on Sunday's timetable
        val activity = start(2026, 12, 25, 8, 5)
        RouteStopFragment.open(activity.supportFragmentManager, 1)
        idle()
        val routeTabs = fragment(activity, "route_stop_fragment_tag").childFragmentManager.findFragmentByTag("stop_tab_fragment_tag")!!
        assertEquals(6, selectedTab(routeTabs))
        // the Friday holidays are named with the day whose timetable they follow
        val holidays = routeTabs.requireView().findViewById<TextView>(R.id.data_holidays)
        assertEquals(View.VISIBLE, holidays.visibility)
        assertEquals(2, holidays.text.lines().size)
        assertTrue(holidays.text.lines().all { it.contains(MinskTimeUtils.getDayOfWeekName(7, true)) })
        val rows = rows(routeTabs)
        assertEquals(time(513), text(rows[1], R.id.stop_time).lines()[0])

        // the stop's name opens its timetable on the same tab: Sunday's hours, the next departure marked
        rows[1].findViewById<View>(R.id.stop_name).performClick()
        idle()
        val tabs = fragment(activity, "schedule_fragment_tag").childFragmentManager.findFragmentByTag("schedule_tab_fragment_tag")!!
        assertEquals(6, selectedTab(tabs))
        val (hours, marked) = hours(tabs)
        assertEquals((7..22).map { hour(it, 3, 33) } + listOf(hour(23, 3)), hours)
        assertEquals(listOf(hour(8, 33).joinToString(":")), marked)

        // bus 25 runs on weekdays only: its weekend tabs are disabled
        RouteStopFragment.close(activity.supportFragmentManager)
        RouteStopFragment.open(activity.supportFragmentManager, 3)
        idle()
        val strip = fragment(activity, "route_stop_fragment_tag").childFragmentManager.findFragmentByTag("stop_tab_fragment_tag")!!
            .requireView().findViewById<TabLayout>(R.id.data_tabs)
        assertEquals(listOf(true, true, true, true, true, false, false), (0 until 7).map { strip.getTabAt(it)!!.view.isEnabled })

        // the stop's timetable departures (online off) follow Sunday's timetable too
        AppState.isOnlineOn = false
        StopFragment.show(activity.supportFragmentManager, 1)
        idle()
        assertEquals(listOf("1", "2", "1", "2"), routeNumbers(activity))
        assertEquals(listOf(480, 480, 510, 510).map { time(it) }, departureRows(activity).map { text(it, R.id.stop_time).lines()[0] })
    }
}

/** Counts scoreboard events once the screens have had them (lowest priority). */
class ScoreboardWaiter {
    val latch = CountDownLatch(1)

    @Subscribe(priority = -1)
    fun onScoreboard(event: ScoreboardEvent) = latch.countDown()
}
