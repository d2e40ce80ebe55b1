package ui.fragments

import android.Manifest
import android.location.Location
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.repository.SettingRepository
import app.stop.Setting
import app.stop.TransportType
import app.ui.TripFragment
import app.ui.transport.LocaleManager
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.view.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import location.LocationProvider
import location.StandInLocationClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.AppState
import support.TestData
import theme.ThemeCache

/** The main screen's list layout: MainActivity with SETTING_VIEW_TYPE off hosts ListFragment. */
@RunWith(RobolectricTestRunner::class)
class ListModeTest {

    private val app get() = App.accessors.app

    @Before
    fun setUp() {
        // load resets the tables and reseeds the default settings before it runs the update, so it
        // has to come before the setting() calls below or their values would be wiped.
        TestData.load(app)
        // Marks the view type choice as made, so start() does not open the first-start question
        // that StartApp has to answer.
        App.viewTypeSelected = true
        App.mapGuideViewed = true
        App.listGuideViewed = true
        // false selects the list layout, so MainActivity hosts ListFragment under
        // "list_fragment_tag".
        setting(Setting.SETTING_VIEW_TYPE, false)
        // Static values like these outlive a test, so they are reset here in case an earlier test
        // in this process set them.
        ThemeCache.darkTheme = null
        LocaleManager.currentLocale = null
    }

    @After
    fun tearDown() {
        // Drops the location client that nearbyStopsComeInDistanceOrder installs, and the locale
        // that the stops test changes through applyLanguageSetting.
        LocationProvider.locationClient = null
        LocaleManager.currentLocale = null
    }

    private fun setting(code: Setting, value: Any) =
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(code), value)

    /**
     * Runs the tasks queued on the main looper, so posted UI work is done before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity {
        // Uses the launcher intent, which is how the host starts the app.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // setup() takes the activity through create, start and resume.
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        idle()
        return main
    }

    /**
     * The cast fails the test if the list fragment is missing or is another type.
     */
    private fun listFragment(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("list_fragment_tag") as ListFragment

    /**
     * Returns every matching child; callers use single() when they need exactly one.
     */
    private inline fun <reified T : Fragment> child(parent: Fragment) = parent.childFragmentManager.fragments.filterIsInstance<T>()

    /** The rows an adapter view shows, built by its own adapter. */
    private fun rows(list: AbsListView) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as ViewGroup }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun routesTabListsNumbersPerTransportInGridAndListAndHidesHiddenTransports() {
        // var because the screen is started again after the shown-transport setting changes.
        var main = start()
        val list = listFragment(main)
        val tabs = list.requireView().findViewById<TabLayout>(R.id.list_tabs)
        assertEquals(listOf("ROUTES", "STOPS", "TRIPS"), (0 until tabs.tabCount).map { text(tabs.getTabAt(it)!!.customView!!, R.id.tab_name) })
        var routes = child<RouteListFragment>(list).single()
        // Resolves each transport's string resource by name and upper-cases it, as the tab labels
        // show it.
        val names = listOf("bus", "trol", "tram", "metro", "minibus", "region").map { app.getString(app.resources.getIdentifier(it, "string", app.packageName)).uppercase() }
        assertEquals(names, (0 until routes.tabLayout.tabCount).map { text(routes.tabLayout.getTabAt(it)!!.customView!!, R.id.route_numbers) })

        // every transport's page, keyed by its transport: the route numbers (and names in list mode)
        fun pages() = child<TransportResultsFragment>(routes).associate { page ->
            val view = page.requireView().findViewById<AbsListView>(if (AppState.isGridMode) R.id.grid_view else R.id.list_view)
            // Each page is keyed by the transport in its arguments, so the checks below do not
            // depend on page order.
            page.requireArguments().getSerializable("transport") as TransportType to rows(view)
        }
        val numbers = mapOf(TransportType.BUS to listOf("1", "25"), TransportType.TROL to listOf("2"), TransportType.TRAM to listOf("3"),
            TransportType.METRO to listOf("1"), TransportType.MINIBUS to listOf("1009"), TransportType.REGION to listOf("301"))
        // the list first (the stored tile state of a first start): numbers with route names
        var pages = pages()
        // A first start stores the tile state as off, so every page holds a ListView.
        assertTrue(child<TransportResultsFragment>(routes).all { it.requireView().findViewById<View>(R.id.list_view) is ListView })
        assertEquals(numbers, pages.mapValues { (_, rows) -> rows.map { text(it, R.id.route_number) } })
        assertTrue(pages.values.flatten().all { !text(it, R.id.route_name).isNullOrEmpty() })

        // the tile button switches to the grid: numbers only, the chosen transport stays selected
        routes.tabLayout.getTabAt(2)!!.select()
        // Tab 2 (tram) is selected first, so the test can check that the choice survives the
        // switch.
        main.findViewById<ImageButton>(R.id.ic_tile).performClick()
        idle()
        assertTrue(AppState.isGridMode)
        // Looked up again rather than kept from before the switch.
        routes = child<RouteListFragment>(list).single()
        assertEquals(2, routes.tabLayout.selectedTabPosition)
        pages = pages()
        assertTrue(child<TransportResultsFragment>(routes).all { it.requireView().findViewById<View>(R.id.grid_view) is GridView })
        assertEquals(numbers, pages.mapValues { (_, rows) -> rows.map { text(it, R.id.route_number) } })
        // Grid cells have no route_name view at all, not just an empty one.
        assertTrue(pages.values.flatten().all { it.findViewById<View>(R.id.route_name) == null })

        // a tapped number opens its route screen
        pages.getValue(TransportType.TRAM)[0].getChildAt(0).performClick()
        idle()
        // The route screen sits in the activity's own fragment manager, not inside ListFragment.
        assertNotNull(main.supportFragmentManager.findFragmentByTag("route_stop_fragment_tag"))

        // minibuses hidden in the settings: the restarted screen has no minibus tab
        setting(Setting.SETTING_SHOWN_TRANSPORT, "BUS;TROL;TRAM;METRO;REGION")
        // The screen is started again so it reads the new shown-transport setting.
        main = start()
        routes = child<RouteListFragment>(listFragment(main)).single()
        // names[4] is the minibus label, the fifth transport in the names list.
        assertEquals(names - names[4], (0 until routes.tabLayout.tabCount).map { text(routes.tabLayout.getTabAt(it)!!.customView!!, R.id.route_numbers) })
        assertEquals(numbers - TransportType.MINIBUS, pages().mapValues { (_, rows) -> rows.map { text(it, R.id.route_number) } })
    }

    @Test
    fun stopsTabFindsStopsByPartialNameInEachLanguageAndClears() {
        val main = start()
        val stops = child<StopListFragment>(listFragment(main)).single().requireView()
        val input = stops.findViewById<TextInputEditText>(R.id.search_stop_input)
        val results = stops.findViewById<ListView>(R.id.stop_list_data)
        fun names() = rows(results).mapNotNull { text(it, R.id.stop_name) }
        // With an empty query, every stop in the data set is listed.
        assertEquals(20, names().size)

        // a word start anywhere in the name matches; the clear icon shows
        input.setText("Squ")
        // "Squ" matches the start of the last word in each of these names.
        assertEquals(listOf("Independence Square", "Victory Square", "Yakub Kolas Square"), names())
        // Index 2 of compoundDrawables is the end (right) drawable, where the clear icon sits.
        assertNotNull(input.compoundDrawables[2])
        // Each pass stores the language, applies it, and then searches the same field in that
        // language's script.
        for ((language, text, name) in listOf(Triple("ru", "Октя", "Октябрьская"), Triple("be", "Кастр", "Кастрычніцкая"), Triple("en", "Okt", "Oktyabrskaya"))) {
            setting(Setting.SETTING_LANGUAGE, language)
            LocaleManager.applyLanguageSetting(app)
            input.setText(text)
            assertEquals(listOf(name), names())
        }

        // a lift on the clear icon empties the field: every stop again, no icon
        val time = SystemClock.uptimeMillis()
        // An ACTION_UP one pixel inside the right edge lands on the clear icon.
        input.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, input.width - 1f, 1f, 0))
        assertEquals("", input.text.toString())
        assertEquals(20, names().size)
        assertNull(input.compoundDrawables[2])

        // a tapped stop opens its stop screen
        input.setText("Nemi")
        // "Nemi" leaves one row; its first child takes the click.
        rows(results).single().getChildAt(0).performClick()
        idle()
        assertEquals(6, main.supportFragmentManager.findFragmentByTag("stop_fragment_tag")!!.requireArguments().getInt("stop_id"))
    }

    @Test
    fun tripsTabOpensThePlannerWithoutTheTileToggle() {
        val main = start()
        val list = listFragment(main)
        val tile = main.findViewById<View>(R.id.ic_tile_layout)
        // In the routes tab the tile toggle is shown.
        assertEquals(View.VISIBLE, tile.visibility)
        // without the location permissions there is no nearby button
        assertEquals(View.GONE, main.findViewById<View>(R.id.ic_near_layout).visibility)
        val tabs = list.requireView().findViewById<TabLayout>(R.id.list_tabs)
        tabs.getTabAt(2)!!.select()
        idle()
        // Selecting the trips tab adds exactly one TripFragment inside the list fragment.
        assertEquals(1, child<TripFragment>(list).size)
        assertEquals(View.GONE, tile.visibility)
        tabs.getTabAt(0)!!.select()
        assertEquals(View.VISIBLE, tile.visibility)
    }

    @Test
    fun nearbyStopsComeInDistanceOrder() {
        // Granting the permissions lets the nearby button appear, which
        // tripsTabOpensThePlannerWithoutTheTileToggle shows hidden without them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val client = StandInLocationClient()
        // The client is installed before start() so the activity picks it up.
        LocationProvider.locationClient = client
        val main = start()
        // The location is set after start; idle() then delivers it to the screen.
        client.setLocation(Location("test").apply { latitude = 53.90000; longitude = 27.55700 })
        idle()

        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ic_near_layout).visibility)
        main.findViewById<ImageButton>(R.id.ic_near).performClick()
        idle()
        val near = main.supportFragmentManager.findFragmentByTag("near_fragment_tag")!!.requireView().findViewById<ViewGroup>(R.id.near_fragment_layout)
        val stops = (0 until near.childCount).map { near.getChildAt(it) }.filter { text(it, R.id.stop_name) != null }
        // Lenin Street 325, Oktyabrskaya 466; Nemiga (615) lies beyond the 500 of the distance setting
        assertEquals(listOf("Lenin Street" to "325 m", "Oktyabrskaya" to "466 m"), stops.map { text(it, R.id.stop_name) to text(it, R.id.stop_distance) })
        // Each nearby stop row lists at least one route.
        assertTrue(stops.all { it.findViewById<ViewGroup>(R.id.stop_routes_layout).childCount > 0 })

        // a tapped stop opens its stop screen in place of the list
        stops[1].performClick()
        idle()
        // stops[1] is Oktyabrskaya, whose stop id is 3.
        assertEquals(3, main.supportFragmentManager.findFragmentByTag("stop_fragment_tag")!!.requireArguments().getInt("stop_id"))
        // The stop screen replaces the nearby list, so the nearby fragment is gone.
        assertNull(main.supportFragmentManager.findFragmentByTag("near_fragment_tag"))

        // far from every stop: the list has only its empty message
        client.setLocation(Location("test").apply { latitude = 53.0; longitude = 27.0 })
        // The new location is delivered before the nearby button is pressed again.
        idle()
        main.findViewById<ImageButton>(R.id.ic_near).performClick()
        idle()
        val empty = main.supportFragmentManager.findFragmentByTag("near_fragment_tag")!!.requireView().findViewById<ViewGroup>(R.id.near_fragment_layout)
        // With no stop in range, the layout's only child is the no_favorite_data message.
        assertEquals(listOf(app.getString(R.string.no_favorite_data)), (0 until empty.childCount).map { (empty.getChildAt(it) as TextView).text.toString() })
    }
}
