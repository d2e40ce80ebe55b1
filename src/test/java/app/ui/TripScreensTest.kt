/*
 * Drives the trip planner through Robolectric as a user would: each test launches MainActivity
 * from the launcher intent, reaches the planner from the list layout's third tab or from a stop
 * panel on the map, and fills the form by clicking views and dialogs. Every helper reads the
 * `screen` controller, so `start` must run first, and each interaction is followed by `idle()` so
 * queued main-looper work has run before views are read. `search` waits for the SearchViewModel's
 * LiveData to change, then `rows` reads the result list back as strings. Process-wide state in
 * App, AppState, ThemeCache and LocaleManager is reset before each test, and the default time zone
 * and location client are restored after it.
 */
package app.ui

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.repository.FavoriteRepository
import app.repository.SettingRepository
import app.repository.StopRepository
import app.stop.ObjectType
import app.stop.Setting
import app.stop.StopEvent
import app.ui.dialog.TimeWeekdayPagerAdapter
import app.ui.transport.LocaleManager
import app.ui.transport.MinskTimeUtils
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.view.MainActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import location.LocationProvider
import location.StandInLocationClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.threeten.bp.LocalTime
import state.AppState
import support.TestData
import theme.ThemeCache
import viewmodel.SearchViewModel
import java.util.TimeZone

/** The trip planner's screens as the app opens them, searching the data set of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TripScreensTest {

    /**
     * Read through a getter on every access, so it always reflects what App.accessors currently
     * holds.
     */
    private val app get() = App.accessors.app
    /**
     * Set only by `start`; tearDown dereferences it, so every test must reach `start` (directly or
     * via openFromList or startMap) or tearDown throws UninitializedPropertyAccessException.
     */
    private lateinit var screen: ActivityController<MainActivity>
    private val main get() = screen.get()
    /**
     * Captured when the test instance is built, before any test changes the default, so tearDown
     * can undo the switch to UTC.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        TestData.load(app)
        // These are process-wide statics that outlive a test, so each test sets them explicitly
        // rather than inheriting them.
        App.viewTypeSelected = true; App.mapGuideViewed = true; App.listGuideViewed = true
        // AppState fields are static and keep the previous test's search, trips, points, selection
        // and shapes unless nulled here.
        AppState.searchParams = null; AppState.trips = null; AppState.fromPoint = null; AppState.toPoint = null
        AppState.selectedPoint = null; AppState.selectedMarker = null; AppState.selectedTrip = null; AppState.shapes = null
        ThemeCache.darkTheme = null
        LocaleManager.currentLocale = null
        // the schedule day setting fixes the planner's weekday: Monday
        setting(Setting.SETTING_SHIFT_SCHEDULE, "1")
    }

    @After
    fun tearDown() {
        // Undoes the device-zone case, which sets the JVM default to UTC; without this, later
        // tests would format times in UTC.
        TimeZone.setDefault(zone)
        // startMap installs a location client; clearing it keeps map-less tests from seeing it.
        LocationProvider.locationClient = null
        // a stopped screen leaves the process-wide EventBus, so later updates don't reach it
        screen.pause().stop().destroy()
    }

    /** The main screen as the launcher starts it, in map or list layout. */
    private fun start(map: Boolean) {
        // Written before the activity is built because the launch reads it; true gives the map
        // layout and false the list layout.
        setting(Setting.SETTING_VIEW_TYPE, map)
        // setup() runs the activity through create, start, resume and visible with the same intent
        // the launcher would send.
        screen = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        idle()
    }

    /**
     * Looks the setting up by code and writes the value; callers pass both Strings and Booleans.
     */
    private fun setting(code: Setting, value: Any) =
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(code), value)

    /**
     * Runs everything queued on the paused main looper; fragment commits and posted UI updates
     * stay unapplied until this is called.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Index 0 is the label shown in depart mode and index 1 in arrive mode, as the search summary
     * assertions check.
     */
    private val params get() = main.resources.getStringArray(R.array.array_trip_params)

    /**
     * Formats with the app's own formatter, so expected strings match the screen whatever 12- or
     * 24-hour style the locale uses.
     */
    private fun time(hour: Int, minute: Int) = MinskTimeUtils.getTimeFormat(main).format(LocalTime.of(hour, minute))

    /** The planner as list mode opens it: the main screen's Trips tab. */
    private fun openFromList(): TripFragment {
        start(false)
        // The `!!` fails at once if the list layout was not the one launched.
        val list = main.supportFragmentManager.findFragmentByTag("list_fragment_tag")!!
        // The third tab (index 2) is the Trips tab; the idle lets its child fragment be added
        // before the lookup below.
        list.requireView().findViewById<TabLayout>(R.id.list_tabs).getTabAt(2)!!.select()
        idle()
        // `single()` throws unless exactly one TripFragment is attached to the list fragment.
        return list.childFragmentManager.fragments.filterIsInstance<TripFragment>().single()
    }

    /** Picks the first stop found for [name] in the point picker opened from one end of the form. */
    private fun pick(trip: TripFragment, from: Boolean, name: String) {
        trip.requireView().findViewById<View>(if (from) R.id.from_point else R.id.to_point).performClick()
        idle()
        // The picker is a separate fragment on the activity, found by tag after the click and idle
        // added it.
        val picker = main.supportFragmentManager.findFragmentByTag("trip_point_fragment_tag")!!.requireView()
        picker.findViewById<TextInputEditText>(R.id.search_point).setText(name)
        // Builds the first result row straight from the adapter and clicks its first child; this
        // assumes the typed text matched at least one stop.
        val results = picker.findViewById<ListView>(R.id.search_point_data)
        (results.adapter.getView(0, null, results) as ViewGroup).getChildAt(0).performClick()
        idle()
    }

    /** Sets the time (and, when given, the weekday) through the planner's picker dialog. */
    private fun pickTime(trip: TripFragment, hour: Int, minute: Int, weekday: Int? = null) {
        trip.requireView().findViewById<View>(R.id.time_param).performClick()
        idle()
        // requireDialog throws if the dialog fragment has no dialog yet, which the idle above
        // prevents.
        val dialog = (main.supportFragmentManager.findFragmentByTag("weekday_time_picker_dialog_tag") as DialogFragment).requireDialog()
        val pager = dialog.findViewById<ViewPager>(R.id.weekday_time_viewpager)
        // The pager's attached children must include exactly one TimePicker, otherwise `single()`
        // throws.
        val picker = (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<TimePicker>().single()
        picker.hour = hour
        picker.minute = minute
        // the weekday page reports the picked day as its listener does
        weekday?.let { (pager.adapter as TimeWeekdayPagerAdapter).listener.onDayChanged(it) }
        // The OK button commits time and weekday to the form; nothing changes on the form before
        // this click.
        dialog.findViewById<View>(R.id.weekday_time_ok_button).performClick()
        idle()
    }

    /** Runs the search button's task and returns the listed trips, one line per trip. */
    private fun search(trip: TripFragment): List<String> {
        // Gets the SearchViewModel scoped to the fragment; the wait below works only because the
        // search posts into this same instance.
        val model = ViewModelProvider(trip).get(SearchViewModel::class.java)
        // Kept as a reference so any new value, even one with equal content, is seen as a change
        // through `!==`.
        val before = model.data.value
        trip.requireView().findViewById<View>(R.id.search_trip).performClick()
        // The search result arrives asynchronously, so this polls up to 1000 times with 10 ms
        // sleeps, about ten seconds; if the value never changes, the loop ends silently and
        // whatever rows are shown are returned.
        for (i in 0 until 1000) {
            idle()
            if (model.data.value !== before) break
            Thread.sleep(10)
        }
        // One more idle so observers of the new value have drawn the rows before they are read.
        idle()
        return rows(trip)
    }

    /** Per leg "<route> <stop> <time>-<stop> <time>" or "walk <times>". */
    private fun rows(trip: TripFragment): List<String> {
        val trips = trip.requireView().findViewById<ViewGroup>(R.id.trips)
        // One string per trip, its legs joined by ", ", for example "3 Storozhevka
        // 8:00-Chelyuskintsev Park 8:15".
        return (0 until trips.childCount).map { i ->
            val legs = trips.getChildAt(i).findViewById<ViewGroup>(R.id.trips_item)
            (0 until legs.childCount).joinToString(", ") { j ->
                val leg = legs.getChildAt(j)
                // A leg whose stop block is hidden is a walk, rendered from its walk text, such as
                // "walk 8:00 - 8:00".
                if (leg.findViewById<View>(R.id.trip_stops).visibility != View.VISIBLE) "walk " + text(leg, R.id.trip_walk)
                else "${text(leg, R.id.trip_number)} ${text(leg, R.id.trip_start)} ${text(leg, R.id.trip_start_time)}-" +
                    "${text(leg, R.id.trip_finish)} ${text(leg, R.id.trip_finish_time)}"
            }
        }
    }

    @Test
    fun twoPickedStopsGiveTheDirectTripAtThePickedTime() {
        val trip = openFromList()
        pick(trip, true, "Storozh")
        pick(trip, false, "Chelyus")
        val form = trip.requireView()
        // Short prefixes are typed, so this checks that the first match was the intended full stop
        // name.
        assertEquals("Storozhevka" to "Chelyuskintsev Park", text(form, R.id.from_point) to text(form, R.id.to_point))
        pickTime(trip, 8, 0)
        // The weekday comes from the schedule day setting written in setUp, not from the picker.
        assertEquals(time(8, 0) to "Monday", text(form, R.id.time_param) to text(form, R.id.weekday_param))
        // weekday trams 3 every 15 minutes
        assertEquals(listOf("3 Storozhevka ${time(8, 0)}-Chelyuskintsev Park ${time(8, 15)}"), search(trip))
        // The summary line joins the depart label, the picked time and the weekday.
        assertEquals(params[0] + " " + time(8, 0) + ", Monday", text(form, R.id.search_param))

        // in the device's zone (UTC here, Minsk is UTC+3) the picked and listed times are the device's
        setting(Setting.SETTING_TIME_ZONE, true)
        // The device zone is enabled and set to UTC: 5:00 UTC is 8:00 at UTC+3, so the same tram
        // is found but listed as 5:00 to 5:15.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        pickTime(trip, 5, 0)
        assertEquals(time(5, 0), text(form, R.id.time_param))
        assertEquals(listOf("3 Storozhevka ${time(5, 0)}-Chelyuskintsev Park ${time(5, 15)}"), search(trip))
    }

    @Test
    fun transferTripsArrivalModeHolidaysAndSwap() {
        val trip = openFromList()
        val form = trip.requireView()
        pick(trip, true, "Storozh")
        pick(trip, false, "Yakub")
        pickTime(trip, 8, 0)
        // tram 3 to Victory Square, bus 1 on after 3 minutes
        assertEquals(listOf("3 Storozhevka ${time(8, 0)}-Victory Square ${time(8, 7)}, 1 Victory Square ${time(8, 10)}-Yakub Kolas Square ${time(8, 14)}"), search(trip))

        // arriving by 8:13 takes the trip before
        form.findViewById<Spinner>(R.id.trip_param_spinner).setSelection(StopEvent.ARRIVE.position)
        // The spinner change is applied through the looper before the time is picked.
        idle()
        // In arrival mode the trip must arrive by 8:13; the 8:00 tram reaches the square at 8:14,
        // so the 7:45 tram is taken: 7:52 at Victory Square, bus at 7:55, arrival 7:59.
        pickTime(trip, 8, 13)
        assertEquals(listOf("3 Storozhevka ${time(7, 45)}-Victory Square ${time(7, 52)}, 1 Victory Square ${time(7, 55)}-Yakub Kolas Square ${time(7, 59)}"), search(trip))
        // Arrival mode switches the summary to the second label.
        assertEquals(params[1] + " " + time(8, 13) + ", Monday", text(form, R.id.search_param))

        // Friday 2027-01-01 is a holiday: with the box checked the Sunday timetable applies
        pickTime(trip, 8, 1, 5)
        // Picking a day that has a timetable change shows the holiday notice.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.holidays).visibility)
        assertEquals("On Friday, 01-Jan-2027 the timetable changes", text(form, R.id.data_holidays))
        // The box is set without an idle; the search helper idles before reading, and the result
        // now follows the Sunday timetable, arriving at 7:44.
        form.findViewById<CheckBox>(R.id.check_holidays).isChecked = true
        assertEquals(listOf("3 Storozhevka ${time(7, 30)}-Victory Square ${time(7, 37)}, 1 Victory Square ${time(7, 40)}-Yakub Kolas Square ${time(7, 44)}"), search(trip))

        // The swap is checked without an idle, so it updates both fields synchronously.
        form.findViewById<View>(R.id.reverse_button).performClick()
        assertEquals("Yakub Kolas Square" to "Storozhevka", text(form, R.id.from_point) to text(form, R.id.to_point))
    }

    @Test
    fun resetClearsTheForm() {
        val trip = openFromList()
        val form = trip.requireView()
        pick(trip, true, "Storozh")
        pick(trip, false, "Chelyus")
        // Arrival mode is selected here so the checks after the reset show it falling back to
        // DEPART.
        form.findViewById<Spinner>(R.id.trip_param_spinner).setSelection(StopEvent.ARRIVE.position)
        idle()
        pickTime(trip, 8, 0)
        assertEquals(1, search(trip).size)
        form.findViewById<View>(R.id.reset_trip).performClick()
        idle()
        // Both point fields and the search summary are emptied, and the result list has no rows.
        assertEquals(listOf("", "", ""), listOf(text(form, R.id.from_point), text(form, R.id.to_point), text(form, R.id.search_param)))
        assertEquals(emptyList<String>(), rows(trip))
        assertEquals(StopEvent.DEPART, trip.tripType)
        assertEquals(StopEvent.DEPART.position, form.findViewById<Spinner>(R.id.trip_param_spinner).selectedItemPosition)
        // With no points set, the search button is disabled.
        assertEquals(false, form.findViewById<View>(R.id.search_trip).isEnabled)
        // Reset also clears the process-wide trips and search parameters, not just the form.
        assertEquals(null, AppState.trips)
        assertEquals(null, AppState.searchParams)
    }

    /** The map with location: the Maps app "installed", permissions granted, the device near Storozhevka. */
    private fun startMap(): GoogleMap {
        // Registers the package with the shadow package manager, so a lookup for it finds an
        // enabled app.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.apps.maps"; enabled = true }
        })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The client is installed before launch so the map picks it up, and tearDown removes it.
        val client = StandInLocationClient()
        LocationProvider.locationClient = client
        start(true)
        // The location is pushed after launch and reaches the screen once the looper is idled.
        client.setLocation(Location("test").apply { latitude = 53.91470; longitude = 27.56500 })
        idle()
        // `mapFragment!!` holds only in the map layout launched above.
        return main.mapFragment!!.map
    }

    /** Taps a stop's marker on the map, then the from or to button of its panel. */
    private fun tap(map: GoogleMap, stopId: Int, button: Int) {
        // Stop coordinates are stored scaled by 100000, so dividing by 1e5 gives degrees for the
        // camera.
        val stop = StopRepository.getById(stopId)!!
        // The camera moves onto the stop at zoom 16 and the looper is idled before its marker is
        // looked up.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(stop.lat / 1e5, stop.lng / 1e5), 16f, 0f, 0f)))
        idle()
        // Markers carry tags of the form "<stop id>;TRAM"; `first` throws NoSuchElementException
        // if no such marker exists.
        map.onMarkerClickListener.onMarkerClick(map.markers.first { it.tag == "$stopId;TRAM" })
        idle()
        // The tapped marker opens the stop panel fragment, whose from or to button is then
        // clicked.
        main.supportFragmentManager.findFragmentByTag("stop_short_fragment_tag")!!.requireView().findViewById<View>(button).performClick()
        idle()
    }

    private fun fragment(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)

    @Test
    fun mapButtonsOpenThePlannerAndASavedTripShowsOnTheMapWithItsPoints() {
        val map = startMap()
        tap(map, 11, R.id.from_button)
        // the from button makes the current location the destination and opens the planner on arrival
        val arrival = fragment("trip_fragment_tag") as TripFragment
        // Opening from the from button selects arrival mode on the planner's spinner.
        assertEquals(StopEvent.ARRIVE.position, arrival.requireView().findViewById<Spinner>(R.id.trip_param_spinner).selectedItemPosition)
        // The second tap reaches the same planner, now with both points filled from the two stops.
        tap(map, 12, R.id.to_button)
        val trip = fragment("trip_fragment_tag") as TripFragment
        val form = trip.requireView()
        assertEquals("Storozhevka" to "Chelyuskintsev Park", text(form, R.id.from_point) to text(form, R.id.to_point))
        // on the map the reset goes back to the map's points, and their names
        pick(trip, true, "Nemi")
        assertEquals("Nemiga", text(form, R.id.from_point))
        form.findViewById<View>(R.id.reset_trip).performClick()
        idle()
        // On the map the reset restores the map's points, so the picked Nemiga gives way to stop
        // 11 again.
        assertEquals(11, trip.fromPoint!!.id)
        assertEquals("Storozhevka", text(form, R.id.from_point))

        pickTime(trip, 8, 0)
        assertEquals(listOf("3 Storozhevka ${time(8, 0)}-Chelyuskintsev Park ${time(8, 15)}"), search(trip))
        // A successful search on the map adds the result button fragment.
        assertNotNull(fragment("trip_result_button_fragment_tag"))
        // the star saves the trip
        form.findViewById<ViewGroup>(R.id.trips).getChildAt(0).findViewById<View>(R.id.favorite_trip_image).performClick()
        // One click on the star stores exactly one trip favourite.
        assertEquals(1, FavoriteRepository.getAllByType(ObjectType.TRIP).size)
        // tapping the trip closes the planner and draws it on the map
        form.findViewById<ViewGroup>(R.id.trips).getChildAt(0).performClick()
        idle()
        // Tapping a trip removes the planner and draws the trip as one polyline.
        assertNull(fragment("trip_fragment_tag"))
        assertEquals(1, map.polylines.size)

        // the result button's cross clears the trip; the saved one opens from the favourites
        fragment("trip_result_button_fragment_tag")!!.requireView().findViewById<View>(R.id.ic_trips_cross).performClick()
        idle()
        // The cross clears the points in AppState and removes the drawn trip.
        assertNull(AppState.fromPoint)
        assertEquals(0, map.polylines.size)
        main.findViewById<View>(R.id.ic_favorite).performClick()
        idle()
        val list = fragment("favorite_fragment_tag")!!.requireView().findViewById<RecyclerView>(R.id.favorite_recycler_view)
        // Creates and binds a holder for position 0 directly instead of relying on a laid-out
        // child of the list.
        val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(0))
        list.adapter!!.bindViewHolder(holder, 0)
        // Flattens a view tree depth-first, with the root first.
        fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
        // Depth-first order makes this the outermost clickable view containing the delete image,
        // that is, the row's own click rather than the delete action.
        views(holder.itemView).first { it.hasOnClickListeners() && it.findViewById<View>(R.id.favorite_trip_delete_image) != null }.performClick()
        idle()
        // Opening the saved trip restores its two stop ids as the current points.
        assertEquals(listOf(11, 12), listOf(AppState.fromPoint!!.id, AppState.toPoint!!.id))
        // the tram's shape from Storozhevka to the park
        assertEquals(listOf(LatLng(53.9146, 27.5649), LatLng(53.9083, 27.5748), LatLng(53.9237, 27.6117)), map.polylines.single().points)
    }

    @Test
    fun pointPickerOffersTheCurrentLocationAndThePointOnTheMap() {
        val map = startMap()
        tap(map, 11, R.id.from_button)
        tap(map, 12, R.id.to_button)
        val trip = fragment("trip_fragment_tag") as TripFragment
        val form = trip.requireView()
        form.findViewById<View>(R.id.from_point).performClick()
        idle()
        // Choosing the current location closes the picker and labels the from field with the
        // location string.
        fragment("trip_point_fragment_tag")!!.requireView().findViewById<View>(R.id.current_point).performClick()
        idle()
        assertNull(fragment("trip_point_fragment_tag"))
        assertEquals(app.getString(R.string.cur_location), text(form, R.id.from_point))
        pickTime(trip, 8, 0)
        // the search starts from the device's location, a short walk from the tram stop
        assertEquals(listOf("walk ${time(8, 0)} - ${time(8, 0)}, 3 Storozhevka ${time(8, 0)}-Chelyuskintsev Park ${time(8, 15)}"), search(trip))
        // The search's from point holds the coordinates pushed in startMap and is flagged as the
        // current location.
        assertEquals(LatLng(53.91470, 27.56500) to true, AppState.searchParams!!.fromPoint!!.point to AppState.searchParams!!.fromPoint!!.curLocation)
        // the map option closes the picker and the form, to pick on the map
        form.findViewById<View>(R.id.to_point).performClick()
        idle()
        // The map option closes both the picker and the planner so the point can be chosen on the
        // map.
        fragment("trip_point_fragment_tag")!!.requireView().findViewById<View>(R.id.map_point).performClick()
        idle()
        assertNull(fragment("trip_point_fragment_tag"))
        assertNull(fragment("trip_fragment_tag"))
    }
}
