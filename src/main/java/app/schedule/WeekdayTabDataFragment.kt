/*
 * Hosts a ViewPager of weekday schedule pages under a TabLayout and shows the holiday notes for
 * the page in view. setupTabs builds the adapter, restores the saved page or falls back to the
 * adapter's tab range, and restyles each tab, enabling a weekday only when both the arguments and
 * the stop's schedule allow it. The fields position, isTabShown and initDay carry state across
 * configuration changes through onSaveInstanceState. onResume rebuilds everything when the
 * schedule day changes, so each listener is cleared before it is added again.
 */
package app.schedule

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.repository.ScheduleWeekdaysLoader
import app.repository.SettingRepository
import app.stop.Setting
import app.stop.TransportType
import app.ui.transport.MinskTimeUtils as TimeUtils
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import theme.ThemeCache
import transit.model.Holiday

class WeekdayTabDataFragment : Fragment() {

    private lateinit var pager: ViewPager
    private lateinit var fragmentView: View
    /**
     * Int.MIN_VALUE in routeId and position means no value was set, and setupTabs then uses the
     * adapter's default tab indexes.
     */
    private var routeId: Int = Int.MIN_VALUE
    private var position: Int = Int.MIN_VALUE
    private var isTabShown: Boolean = false
    private var stopId: Int? = null
    /**
     * Schedule day of week that the tabs were last built for; onResume compares it with the
     * current day.
     */
    private var initDay: Int = 0
    private lateinit var transport: TransportType

    private fun setupTabs() {
        // With a stop id the pager uses StopFragmentAdapter on the parent fragment manager;
        // without one it uses RouteFragmentAdapter on the child manager.
        val centrumAdapter: RoutePagerAdapter = stopId?.let {
            StopFragmentAdapter(parentFragmentManager, routeId, it, transport)
        } ?: RouteFragmentAdapter(childFragmentManager, routeId, transport)

        pager.adapter = centrumAdapter

        // Rebuilds in onResume would otherwise stack another page listener on each run.
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(page: Int, offset: Float, offsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(page: Int) {
                // The first selection after setup does not update the holiday text, because
                // setupTabs has already shown it for the starting page.
                if (isTabShown) {
                    showHolidays(page, centrumAdapter.holidaysByTabIndexes)
                }
                isTabShown = true
                // Selecting the adapter's default page (tabPosition.second) resets position to the
                // sentinel, so a later rebuild goes back to the defaults and does not pin that
                // index; a null adapter just stores the page.
                position = pager.adapter?.let {
                    if (page != (it as RoutePagerAdapter).tabPosition.second) page else Int.MIN_VALUE
                } ?: page
            }
        })
        pager.offscreenPageLimit = 0
        // The holiday text defaults to tabPosition.first, while the current page below defaults to
        // tabPosition.second.
        val pos = if (position == Int.MIN_VALUE) centrumAdapter.tabPosition.first else position
        showHolidays(pos, centrumAdapter.holidaysByTabIndexes)
        pager.setCurrentItem(if (position == Int.MIN_VALUE) centrumAdapter.tabPosition.second else position,
                false)
        val centrumTabs = fragmentView.findViewById<TabLayout>(by.braverel.transport.R.id.data_tabs)
        centrumTabs.clearOnTabSelectedListeners()
        centrumTabs.setupWithViewPager(pager)
        // Each LinearLayout child of the tab strip gets a 3x1 px divider between tabs, inset by 40
        // px.
        for (i in 0 until centrumTabs.childCount) {
            val tab = centrumTabs.getChildAt(i)
            if (tab is LinearLayout) {
                tab.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                val drawable = GradientDrawable()
                drawable.setColor(ContextCompat.getColor(centrumTabs.context, by.braverel.transport.R.color.colorDivider))
                drawable.setSize(3, 1)
                tab.dividerPadding = 40
                tab.dividerDrawable = drawable
            }
        }
        centrumTabs.addOnTabSelectedListener(WeekdayTabListener(centrumAdapter))
        val tabViews = centrumTabs.getTouchables()
        // Index i maps touchables to tabs only when both counts match; otherwise the tabs keep
        // their default look.
        if (tabViews.size == centrumTabs.tabCount) {
            val incomingWeekdaysValues = requireArguments().getIntArray("weekdays")?.toSet() ?: setOf()
            // Each loaded string is split into single digits, so "135" gives {1, 3, 5}; with no
            // stop id the set is empty and only the arguments decide.
            val schedules = stopId?.let { sId ->
                when {
                    else -> runBlocking { ScheduleWeekdaysLoader(routeId, sId).load() }
                            .flatMap { it.chunked(1) }
                            .map { it.toInt() }
                            .toSet()
                }
            } ?: setOf()

            // Starts each tab as disabled; it is reset to true at the end of every pass.
            var prev = true

            // A weekday tab stays disabled unless the route runs on that day
            for (i in 0 until centrumTabs.tabCount) {
                val weekday = i + 1

                if (incomingWeekdaysValues.contains(weekday)) {
                    // A weekday is enabled when it is in the arguments and the schedule set is
                    // empty or contains it. With arguments {1..5} and schedule {1, 3}, tab 0
                    // (weekday 1) is enabled and tab 1 (weekday 2) stays disabled.
                    if (!(schedules.isNotEmpty() && !schedules.contains(weekday))) {
                        prev = false
                    }
                }

                if (prev) {
                    tabViews[i].isClickable = false
                    tabViews[i].isEnabled = false
                }
                val tab = centrumTabs.getTabAt(i)
                tab?.run {
                    val context = requireContext()
                    val layout = LayoutInflater.from(context).inflate(
                            by.braverel.transport.R.layout.item_list_tab,
                            null, false) as LinearLayout
                    val tabName = layout.findViewById<TextView>(by.braverel.transport.R.id.tab_name)
                    tabName?.text = centrumAdapter.getPageTitle(i)
                    if (prev) {
                        layout.isEnabled = false
                        tabName?.setTextColor(ContextCompat.getColor(context, by.braverel.transport.R.color.colorDivider))
                    } else {
                        if (tabName != null) {
                            // The theme flag is read once from settings and cached; a failed read
                            // caches false, which picks the colorDark text colour.
                            if (ThemeCache.darkTheme == null) {
                                ThemeCache.darkTheme =
                                        try {
                                            SettingRepository.getSettingByCode(Setting.SETTING_THEME)
                                                    .boolean
                                        } catch (e: Exception) {
                                            false
                                        }
                            }
                            tabName.setTextColor(ContextCompat.getColor(context,
                                    if (ThemeCache.darkTheme!!) by.braverel.transport.R.color.colorPrimary_Light else by.braverel.transport.R.color.colorDark))
                        }
                        // Unselected enabled tabs sit at 0.8 alpha, matching what onTabUnselected
                        // restores.
                        layout.alpha = 0.8f
                    }

                    customView = layout
                }
                // The tab that is already current gets the selected style, since no selection
                // event fires for it.
                if (i == pager.currentItem) {
                    tab?.customView?.let {
                        centrumAdapter.styleTabView(it)
                    }
                }

                prev = true
            }
        }
    }

    internal class WeekdayTabListener(private val adapter: RoutePagerAdapter) :
            TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            tab.customView?.let {
                adapter.styleTabView(it)
            }
        }

        // Restores the plain look of a tab that lost the selection
        override fun onTabUnselected(tab: TabLayout.Tab) {
            tab.customView?.let {
                // Disabled tabs keep their alpha, so only enabled ones go back to 0.8.
                val unavailable = !it.isEnabled
                val tabName = it.findViewById<TextView>(by.braverel.transport.R.id.tab_name)
                tabName?.setTypeface(null, Typeface.NORMAL)
                if (!unavailable) {
                    it.alpha = 0.8f
                }
                tabName?.setShadowLayer(0f, 0f, 0f, 0)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs the rebuild when the schedule day has changed since the tabs were built, so tab
        // states follow the new day.
        if (initDay != TimeUtils.getScheduleDayOfWeek()) {
            initDay = TimeUtils.getScheduleDayOfWeek()
            setupTabs()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        fragmentView =
                inflater.inflate(by.braverel.transport.R.layout.fragment_weekday_tab_data, container,
                false)
        routeId = requireArguments().getInt("route_id")
        // A stop id is set only when the arguments carry one, and otherwise the field keeps its
        // value.
        stopId =
                if (requireArguments().containsKey("stop_id")) requireArguments().getInt("stop_id") else stopId
        transport = requireArguments().getSerializable("transport") as TransportType
        // Saved state is read only while position is still the sentinel. A missing "position"
        // argument gives 0, because Bundle.getInt returns 0 for an absent key.
        if (this.position == Int.MIN_VALUE) {
            this.position = savedInstanceState?.getInt("position")
                    ?: requireArguments().getInt("position")
            isTabShown = savedInstanceState?.getBoolean("is_tab_shown") ?: isTabShown
        }
        // Setting initDay before setupTabs keeps the first onResume from building the tabs a
        // second time.
        initDay = savedInstanceState?.getInt("init_day") ?: TimeUtils.getScheduleDayOfWeek()
        pager = fragmentView.findViewById(by.braverel.transport.R.id.data_viewpager)
        setupTabs()
        return fragmentView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("position", position)
        outState.putBoolean("is_tab_shown", isTabShown)
        outState.putInt("init_day", initDay)
    }

    private fun showHolidays(position: Int, timesByTab: Map<Int, List<Holiday>>) {
        // An empty map returns early and leaves the holiday view as it was.
        if (timesByTab.isEmpty()) return
        val filtered = timesByTab.filter {
            it.key == position
        }
        // Every holiday on the chosen page becomes one line in date order: the string "on", the
        // weekday and date, then the string "holiday" and the name of its transfer day.
        val joinToString = filtered.values.flatten()
                .sortedWith(HolidayComparator())
                .joinToString("\n") {
                    "${getString(by.braverel.transport.R.string.on)} ${TimeUtils.getDayOfWeekName(it.date.dayOfWeek.value,
                            true)}, ${TimeUtils.formatDate(
                            it.date)} ${getString(by.braverel.transport.R.string.holiday)} ${TimeUtils.getDayOfWeekName(
                            it.transferDay, true)}"
                }
        val holidays = fragmentView.findViewById<TextView>(by.braverel.transport.R.id.data_holidays)
        if (joinToString.isNotEmpty()) {
            holidays.visibility = View.VISIBLE
            holidays.text = joinToString
        } else {
            holidays.visibility = View.GONE
        }
    }

    private class HolidayComparator : Comparator<Holiday> {

        override fun compare(first: Holiday, second: Holiday): Int {
            // Orders holidays by ascending date.
            return compareValues(first.date, second.date)
        }

    }
}

// First-commit spellings of members, kept through file-private aliases.
private val RoutePagerAdapter.holidaysByTabIndexes get() = timesByTab
/**
 * first gives the start index, which showHolidays uses by default; second gives the end index,
 * which is the default current page.
 */
private val RoutePagerAdapter.TabRange.first get() = startIndex
private val RoutePagerAdapter.TabRange.second get() = endIndex
