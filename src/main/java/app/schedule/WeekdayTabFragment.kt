/*
 * Shows one weekday's departure timetable for a route at a stop. Each onStart loads the schedule,
 * groups departure minutes by hour and builds one row per hour: a bold hour label plus a wrapping
 * flexbox of minute labels. When the fragment is the current tab, it also marks the first
 * departure not earlier than now and scrolls to that row once. Departures that start from or end
 * at another stop get star footnotes, listed below the grid. The fragment listens on EventBus only
 * while started as the current tab, and a SystemEvent rebuilds it by detaching and reattaching it;
 * onCreateView must run first because it reads the arguments and the root view that onStart relies
 * on.
 */
package app.schedule

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.event.SystemEvent
import app.repository.RouteScheduleLoader
import app.repository.SettingRepository
import app.repository.StopRepository
import app.stop.Setting
import theme.ThemeCache
import app.transit.RouteScheduleData
import app.transit.StopPoint
import app.ui.transport.MinskTimeUtils
import app.ui.transport.TransportViews
import by.braverel.transport.R
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.SortedMap

class WeekdayTabFragment : Fragment() {

    /**
     * Key into the weekday map of the loaded schedule, read from the "weekday" argument.
     */
    private var weekday: Int = 0
    private lateinit var relativeLayout: RelativeLayout
    /**
     * Gates EventBus registration, the next-departure highlight and the automatic scroll, so only
     * the current tab does any of these.
     */
    private var isCurrentPosition: Boolean = false
    /**
     * Set by the first label drawn at or after the current time, so later labels are not
     * highlighted; onStart resets it before each rebuild.
     */
    private var departureHighlighted = false
    /**
     * Height of the container measured just before the row holding the highlight is added, so
     * scrolling to it brings that hour row to the top.
     */
    private var scrollOffset: Int = 0
    /**
     * Saved in instance state so the automatic scroll happens once, not again after a rebuild or a
     * recreation.
     */
    @JvmField
    var isScrolled: Boolean = false
    private var scrollTargetFound = false
    private var routeId: Int = Int.MIN_VALUE
    @JvmField
    var stopId: Int = Int.MIN_VALUE
    /**
     * Maps a stop id to its star marks and a "from"/"to" label, so repeated departures via the
     * same stop reuse one footnote. For example, the first new stop gets "*" and the second "**".
     */
    private var otherDestStops: HashMap<Int, Pair<String, String>> = hashMapOf()
    /**
     * Grows by one star for each distinct stop, so each footnote's marks are one star longer than
     * the previous one's.
     */
    private var starMarks = ""

    override fun onStart() {
        super.onStart()
        if (isCurrentPosition) {
            EventBus.getDefault().register(this)
        }
        // runBlocking holds the calling thread until the loader finishes, so the whole grid is
        // built synchronously inside onStart.
        val routeSchedule: RouteScheduleData? = runBlocking { RouteScheduleLoader(routeId, stopId).load() }
        // With no data, the registration made just above is undone before returning, so
        // registrations stay paired with onStop.
        if (routeSchedule == null || routeSchedule.timesByWeekdaysByStopIds.isEmpty()) {
            super.onStart()
            if (isCurrentPosition) {
                EventBus.getDefault().unregister(this)
            }
            return
        }
        // Only the first stop entry of the loaded schedule is read.
        val weekdaysByStopIndex = routeSchedule.timesByWeekdaysByStopIds[0]
        val entitiesByWeekday: Map<Int, StopPoint>? = weekdaysByStopIndex.timesByWeekdays[weekday]
        // departures grouped by hour, sorted
        val timeMap2: SortedMap<Int, MutableList<Pair<Int, StopPoint>>> = sortedMapOf()
        if (entitiesByWeekday != null) {
            for (entry in entitiesByWeekday) {
                val timeMinutes = entry.key
                // Int.MIN_VALUE marks an entry with no time, so it gets no hour bucket.
                if (timeMinutes != Int.MIN_VALUE) {
                    // Integer division gives the hour bucket: 485 minutes falls under hour 8, and
                    // 485 % 60 later gives minute 5.
                    val index = timeMinutes / 60
                    var entity = timeMap2[index]
                    if (entity == null) {
                        entity = mutableListOf()
                    }
                    entity.add(Pair(entry.key, entry.value))
                    timeMap2[index] = entity
                }
            }
        }
        // Detach/attach rebuilds reuse this instance, so without these resets the stars would keep
        // growing and the highlight and scroll target would stay stuck.
        departureHighlighted = false
        otherDestStops.clear()
        starMarks = ""
        scrollTargetFound = false
        if (timeMap2.isEmpty()) {
            relativeLayout.findViewById<TextView>(R.id.data_not_found).visibility = View.VISIBLE
        } else {
            // Now is converted to minutes of the day so it can be compared directly with each
            // entry's timeMinutes.
            val currentTimeMinutes = MinskTimeUtils.toMinutes(MinskTimeUtils.getNowTime())
            val layout = relativeLayout.findViewById<LinearLayout>(R.id.weekday_tab_data)
            // Clears rows from a previous start; without this, each rebuild would append a second
            // copy of the grid.
            layout.removeAllViews()
            var index = 0
            val context = relativeLayout.context
            for (dataEntry in timeMap2.entries) {
                index++
                val layout2 = LinearLayout(context)
                layout2.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Only odd-numbered rows (1st, 3rd, …) get a background, which gives alternating
                // stripes.
                if (index % 2 != 0) {
                    // The theme flag is read from settings once and cached; if the read throws,
                    // the light background is used.
                    if (ThemeCache.darkTheme == null) {
                        ThemeCache.darkTheme =
                            try {
                                SettingRepository.getSettingByCode(Setting.SETTING_THEME).boolean
                            } catch (e: Exception) {
                                false
                            }
                    }
                    val darkTheme = ThemeCache.darkTheme
                    layout2.setBackgroundResource(
                        if (darkTheme!!) R.color.colorDark else R.color.colorPrimaryDark_Light
                    )
                }
                val textView = TextView(context)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
                textView.setTypeface(null, Typeface.BOLD)
                textView.setBackgroundColor(Color.TRANSPARENT)
                textView.setPadding(20, 10, 10, 10)
                textView.width = 120
                textView.text = MinskTimeUtils.formatHour(dataEntry.key, true)
                layout2.addView(textView)
                val flexLayout = FlexboxLayout(context)
                flexLayout.layoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                flexLayout.setPadding(0, 7, 0, 0)
                flexLayout.setBackgroundColor(Color.TRANSPARENT)
                // A flexWrap value of 1 lets the minute labels wrap onto new lines instead of
                // overflowing the row.
                flexLayout.flexWrap = 1
                for (timeSet in dataEntry.value) {
                    val timeMinutes = timeSet.first
                    if (timeMinutes != Int.MIN_VALUE) {
                        val textView2 = TextView(flexLayout.context)
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                        textView2.setBackgroundColor(Color.TRANSPARENT)
                        textView2.maxLines = 1
                        textView2.setPadding(10, 5, 10, 5)
                        val minutes = timeMinutes % 60
                        val stopPoint = timeSet.second
                        val fromStopId = stopPoint.fromStopId
                        val toStopId = stopPoint.toStopId
                        // A "from" stop takes precedence over a "to" stop. When neither is set,
                        // the label shows only the minutes.
                        var destText =
                            if (fromStopId != Int.MIN_VALUE) {
                                if (otherDestStops.containsKey(fromStopId)) {
                                    otherDestStops[fromStopId]!!.first
                                } else {
                                    starMarks = starMarks + "*"
                                    val fromStopStr = requireContext().resources.getString(R.string.from_stop)
                                    otherDestStops[fromStopId] = Pair(starMarks, fromStopStr)
                                    starMarks
                                }
                            } else if (toStopId == Int.MIN_VALUE) {
                                ""
                            } else if (otherDestStops.containsKey(toStopId)) {
                                otherDestStops[toStopId]!!.first
                            } else {
                                starMarks = starMarks + "*"
                                val toStopStr = requireContext().resources.getString(R.string.to_stop)
                                otherDestStops[toStopId] = Pair(starMarks, toStopStr)
                                starMarks
                            }
                        val formattedHour = MinskTimeUtils.formatHour(minutes, false)
                        if (fromStopId == Int.MIN_VALUE && toStopId == Int.MIN_VALUE) {
                            destText = ""
                        }
                        textView2.text = formattedHour + destText
                        // The highlight goes to the first label in display order whose time is not
                        // earlier than now, and only on the current tab.
                        if (!departureHighlighted && isCurrentPosition && currentTimeMinutes <= timeMinutes) {
                            textView2.background =
                                ContextCompat.getDrawable(flexLayout.context, R.drawable.departure_circle)
                            textView2.setTypeface(null, Typeface.BOLD)
                            departureHighlighted = true
                        }
                        // The listener receives the stop point, the weekday, the containing
                        // flexbox and this fragment.
                        textView2.setOnClickListener(
                            StopTimesClickListener(stopPoint, weekday, flexLayout, this)
                        )
                        // Resolves the theme's selectable background so that tapping a label shows
                        // the standard touch feedback as a foreground.
                        val outValue = TypedValue()
                        textView2.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                        textView2.foreground = ContextCompat.getDrawable(textView2.context, outValue.resourceId)
                        flexLayout.addView(textView2)
                    }
                }
                layout2.addView(flexLayout)
                // The offset is taken only once, for the hour row in which the highlight first
                // appears.
                if (isCurrentPosition && departureHighlighted && !scrollTargetFound) {
                    scrollOffset = TransportViews.measureViewHeight(layout)
                    scrollTargetFound = true
                }
                layout.addView(layout2)
            }
            if (otherDestStops.isNotEmpty()) {
                val otherDestStopsTextView = relativeLayout.findViewById<TextView>(R.id.other_dest_stops)
                otherDestStopsTextView.visibility = TextView.VISIBLE
                val destStopNames: MutableList<String> = mutableListOf()
                // The entries are ordered with StopNameComparator, and toMap keeps that order, so
                // the footnotes appear in sorted order.
                for (item in otherDestStops.toList().sortedWith(StopNameComparator()).toMap()) {
                    val marks = item.value.first
                    val type = item.value.second
                    val key = item.key
                    // Each footnote line joins the star marks, the from/to label and the localized
                    // stop name, separated by spaces.
                    destStopNames.add(marks + " " + type + " " + StopRepository.getLocalizedStopNameById(key))
                }
                otherDestStopsTextView.text = destStopNames.joinToString("\n")
            }
            // The scroll is posted so it runs after the new rows are laid out. Setting isScrolled
            // afterwards stops later rebuilds from jumping back.
            if (isCurrentPosition && !isScrolled) {
                val scroll = relativeLayout.findViewById<NestedScrollView>(R.id.weekday_tab_data_nested_scroll_view)
                scroll.post {
                    scroll.scrollTo(0, scrollOffset)
                    isScrolled = true
                }
            }
        }
    }

    /**
     * Mirrors the conditional registration in onStart, so only the current tab unregisters.
     */
    override fun onStop() {
        super.onStop()
        if (isCurrentPosition) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Detaching and then reattaching runs the view lifecycle again, so onStart rebuilds the grid
     * and moves the highlight to the new next departure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragmentByTime(systemEvent: SystemEvent) {
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This root view must be assigned before onStart, which looks up all child views through
        // it.
        relativeLayout = inflater.inflate(R.layout.fragment_weekday_tab_page, container, false) as RelativeLayout
        relativeLayout.isClickable = true
        routeId = requireArguments().getInt("route_id")
        stopId = requireArguments().getInt("stop_id")
        weekday = requireArguments().getInt("weekday")
        isCurrentPosition = requireArguments().getBoolean("is_current_position", false)
        if (isCurrentPosition) {
            // Restores the saved flag so a recreated current tab does not scroll again. Without a
            // saved state, the current value is kept.
            savedInstanceState?.getBoolean("is_scrolled").also { isScrolled = it ?: isScrolled }
        }
        return relativeLayout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (isCurrentPosition) {
            outState.putBoolean("is_scrolled", isScrolled)
        }
    }

    companion object
}
