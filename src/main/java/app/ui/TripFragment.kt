/*
 * Runs a bottom-sheet trip search form with from and to points, a time, a weekday and a trip type,
 * and wires its views to click listeners and a fragment-scoped view model whose results are
 * observed for the view's lifetime. Form state starts from AppState's last search, and
 * onCreateView overrides it first with the launch argument and then with saved instance state;
 * onSaveInstanceState writes the same keys back. Point picks arrive through update, which swaps
 * the ends when the new point duplicates the other side, and time picks arrive through
 * onTimeSelected. Both refresh the labels, and point picks also refresh the search button.
 * Launcher adds and removes the fragment under one fixed tag, and show removes any fragment
 * already under that tag before adding.
 */
package app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import transit.model.Holiday
import app.repository.AddressDataRepository
import app.repository.HolidayRepository
import app.repository.SettingRepository
import app.repository.StopRepository
import app.routes.TripListRenderer
import state.AppState
import app.stop.Setting
import app.stop.StopEvent
import app.stop.StopType
import org.threeten.bp.LocalTime as Instant
import app.transit.SelectedMapPoint
import app.ui.click.MultiClickListener as IndexedClickListener
import app.ui.ToggleClickListener as MultiClickListener
import app.ui.FavoriteToggleClickListener as ToggleClickListener
import app.ui.BackOrSearchClickListener as NavigationOrFromClickListener
import app.ui.SettingsOrSearchClickListener as SettingsOrToClickListener
import app.ui.ClearSearchClickListener as ResetClickListener
import app.ui.SwapDatesClickListener as ReverseClickListener
import app.ui.BindingHolder as TripResultObserver
import theme.ThemeCache
import app.ui.transport.LocaleManager
import app.ui.transport.MinskTimeUtils
import viewmodel.SearchViewModel as TripViewModel
import by.braverel.transport.R
import by.braverel.transport.app.App
import app.ui.dialog.StopTimeDialog
import app.ui.dialog.TimeSelectionListener

class TripFragment : Fragment(), TripPointFragment.TripFragmentListener, TimeSelectionListener, FavoriteFragment.ChangeListener {

    lateinit var fromText: TextView
    lateinit var toText: TextView
    /**
     * Set in onAttach only when the host activity implements StopTimeDialog.Listener and cleared
     * in onDestroyView; while it is null, the trip list is not rendered.
     */
    var stopTimeListener: StopTimeDialog.Listener? = null
    /**
     * Keyed by the day-of-week number of each holiday's date; associateBy keeps the last holiday
     * when two share a weekday, so only one per weekday can be shown.
     */
    lateinit var holidayByWeekdays: Map<Int, Holiday>
    // The form keeps the configured zone's time; the last search holds Minsk time.
    @JvmField
    var time = AppState.searchParams?.time?.let { MinskTimeUtils.toZonedLocalTime(it) } ?: MinskTimeUtils.getCurrentTime()
    /**
     * Falls back to the schedule's current day when there is no previous search.
     */
    @JvmField
    var weekday: Int = AppState.searchParams?.weekday ?: MinskTimeUtils.getScheduleDayOfWeek()
    @JvmField
    var tripType: StopEvent = AppState.searchParams?.tripType ?: StopEvent.DEPART
    @JvmField
    var fromPoint: SelectedMapPoint? = AppState.fromPoint
    @JvmField
    var toPoint: SelectedMapPoint? = AppState.toPoint
    /**
     * Whether param_layout is expanded; it is saved and restored with the form, and when false the
     * layout starts GONE with hide_button turned 180 degrees.
     */
    @JvmField
    var paramsVisible = true
    val stopTimeDialogHelper = TripListRenderer()

    companion object {
        @JvmField
        val launcher = Launcher()
    }

    /**
     * Holds the fragment transactions for this screen; show and hide rely on the same tag string,
     * so changing it in one place breaks the other.
     */
    class Launcher {
        /**
         * Hiding first keeps at most one fragment under the tag after the add, and the add places
         * the form over the activity's content root with slide animations.
         */
        fun show(fragmentManager: FragmentManager, tripType: StopEvent) {
            val fragment = createFragment(tripType)
            hide(fragmentManager)
            val transaction = fragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
            transaction.add(android.R.id.content, fragment, "trip_fragment_tag")
            transaction.commit()
        }

        /**
         * Does nothing when no fragment is found under the tag.
         */
        fun hide(fragmentManager: FragmentManager) {
            val fragment = fragmentManager.findFragmentByTag("trip_fragment_tag")
            fragment?.let {
                val transaction = fragmentManager.beginTransaction()
                transaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                transaction.remove(it)
                transaction.commit()
            }
        }

        /**
         * The trip type goes into the arguments under "trip_type", and onCreateView reads it back
         * from there before any saved state.
         */
        fun createFragment(tripType: StopEvent): TripFragment {
            val fragment = TripFragment()
            val bundle = Bundle()
            bundle.putSerializable("trip_type", tripType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Spinner adapter that paints the drop-down row at the spinner's current selection in a
     * theme-dependent colour.
     */
    inner class TripParamsAdapter(val spinner: Spinner, context: Context, list: List<String>) :
        ArrayAdapter<String>(context, R.layout.item_spinner_popup_params, list) {
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val dropDownView = super.getDropDownView(position, convertView, parent)
            if (position == spinner.selectedItemPosition) {
                // The theme setting is read once and cached
                if (ThemeCache.themeSetting == null) {
                    // The theme flag becomes false if the setting lookup throws, so the highlight
                    // still gets a colour.
                    ThemeCache.themeSetting = try {
                        SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBooleanValue()
                    } catch (e: Exception) {
                        false
                    }
                }
                dropDownView.setBackgroundResource(
                    if (ThemeCache.themeSetting!!) R.color.colorWalk_Light else R.color.colorPrimaryDark_Light
                )
            } else {
                // Rows are recycled, so a non-selected row must clear a highlight it may carry
                // from an earlier position.
                dropDownView.setBackgroundResource(0)
            }
            return dropDownView
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_trip, group, false)
        // When this setting is true, the fragment shows its own toolbar as the support action bar,
        // and the flag is also passed to the reset and reverse listeners.
        var isTransparent = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBooleanValue()
        if (isTransparent) {
            val toolbar = view.findViewById<Toolbar>(R.id.trip_toolbar)
            toolbar.visibility = View.VISIBLE
            // The host must be an AppCompatActivity; otherwise the cast throws.
            val activity1 = activity as AppCompatActivity
            activity1.setSupportActionBar(toolbar)
            val activity2 = activity as AppCompatActivity
            val actionBar = activity2.supportActionBar
            actionBar?.setDisplayHomeAsUpEnabled(true)
            val activity3 = activity as AppCompatActivity
            val actionBar1 = activity3.supportActionBar
            actionBar1?.setHomeButtonEnabled(true)
            toolbar.setNavigationOnClickListener(NavigationOrFromClickListener(this, 0))
            // This lets onCreateOptionsMenu run and empty the menu on this toolbar.
            setHasOptionsMenu(true)
        }
        // The trip type asked for at launch replaces the field default.
        tripType = arguments?.getSerializable("trip_type") as StopEvent? ?: tripType
        // Precedence is saved state, then launch argument, then AppState defaults; for example,
        // launched as DEPART but saved as LAST, the form comes back as LAST.
        time = bundle?.getSerializable("time") as Instant? ?: time
        weekday = bundle?.getSerializable("weekday") as Int? ?: weekday
        tripType = bundle?.getSerializable("trip_type") as StopEvent? ?: tripType
        // Points are kept as Gson JSON strings, and a missing key keeps the current value.
        fromPoint = bundle?.getString("from_point")?.let {
            App.gson.fromJson(it, SelectedMapPoint::class.java)
        } ?: fromPoint
        toPoint = bundle?.getString("to_point")?.let {
            App.gson.fromJson(it, SelectedMapPoint::class.java)
        } ?: toPoint
        // Bundle.getBoolean gives false for a missing key, so the field value survives only when
        // there is no bundle at all.
        paramsVisible = bundle?.getBoolean("is_visible") ?: paramsVisible
        // The observer is tied to viewLifecycleOwner, so results stop arriving once the view is
        // destroyed.
        val viewModel = ViewModelProvider(this, defaultViewModelProviderFactory).get(TripViewModel::class.java)
        viewModel.data.observe(viewLifecycleOwner, TripResultObserver(this, viewModel, view))
        stopTimeListener?.let {
            stopTimeDialogHelper.render(view, it)
        }
        // Rebuilt from the repository each time the view is created, before updateTimeParams reads
        // it.
        holidayByWeekdays = HolidayRepository.getAll().associateBy { it.date.dayOfWeek.value }
        val date = view.findViewById<TextView>(R.id.time_param)
        date.setOnClickListener(IndexedClickListener(this, 3))
        val weekday = view.findViewById<TextView>(R.id.weekday_param)
        weekday.setOnClickListener(MultiClickListener(this, date, 2))
        updateTimeParams(view)
        val spinner = view.findViewById<Spinner>(R.id.trip_param_spinner)
        var array = requireContext()
        var stringArray = resources.getStringArray(R.array.array_trip_params)
        val arrayAdapter = TripParamsAdapter(spinner, array, stringArray.toList())
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = arrayAdapter
        // Spinner positions match StopEvent.position, and onItemSelected maps them back the same
        // way.
        spinner.setSelection(tripType.position)
        var itemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // A position with no matching StopEvent keeps the previous trip type.
                tripType = StopEvent.values().find({ it.position == position }) ?: tripType
                // LAST disables the time field and greys its text; with the theme flag true, for
                // example, LAST gives colorDivider and any other type gives colorPrimary_Light.
                date.setClickable(tripType != StopEvent.LAST)
                if (ThemeCache.themeSetting == null) {
                    ThemeCache.themeSetting = try {
                        SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBooleanValue()
                    } catch (e: Exception) {
                        false
                    }
                }
                var b = if (tripType == StopEvent.LAST) {
                    if (ThemeCache.themeSetting!!) R.color.colorDivider else R.color.colorPrimaryDark_Light
                } else {
                    if (ThemeCache.themeSetting!!) R.color.colorPrimary_Light else R.color.colorDark
                }
                date.setTextColor(ContextCompat.getColor(requireContext(), b))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        spinner.setOnItemSelectedListener(itemSelectedListener)
        var button = view.findViewById<Button>(R.id.search_trip)
        button.setOnClickListener(SearchClickListener(this, date, spinner, viewModel, view))
        view.findViewById<Button>(R.id.reset_trip).setOnClickListener(ResetClickListener(isTransparent, this, view, spinner, button))
        // These fields must be set before updatePointTexts and before update can be called, or the
        // lateinit access throws.
        fromText = view.findViewById(R.id.from_point)
        toText = view.findViewById(R.id.to_point)
        updatePointTexts()
        fromText.setOnClickListener(NavigationOrFromClickListener(this, 1))
        toText.setOnClickListener(SettingsOrToClickListener(this, 1))
        // The search button starts disabled and translucent until both points are set.
        updateSearchButton(button)
        view.findViewById<ImageButton>(R.id.reverse_button).setOnClickListener(ReverseClickListener(this, isTransparent))
        var imageButton = view.findViewById<ImageButton>(R.id.hide_button)
        var relativeLayout = view.findViewById<RelativeLayout>(R.id.param_layout)
        if (paramsVisible.not()) {
            relativeLayout.visibility = View.GONE
            imageButton.rotation = 180.0f
        }
        imageButton.setOnClickListener(ToggleClickListener(relativeLayout, imageButton, this, 2))
        view.findViewById<ImageButton>(R.id.ic_setting).setOnClickListener(SettingsOrToClickListener(this, 0))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the listener stops onFavoritesUpdated from rendering into a view that no longer
        // exists, since requireView would throw.
        stopTimeListener = null
    }

    /**
     * Chooses the label in a fixed order: current location, then the localized stop name
     * (point_on_map if it is empty), then the stored address name, then the point's own name, and
     * finally point_on_map.
     */
    fun pointLabel(point: SelectedMapPoint): String {
        if (point.curLocation == true) {
            return resources.getString(R.string.cur_location)
        }
        if (point.id != null && StopType.isStopMarker(point.type)) {
            return StopRepository.getLocalizedStopNameById(point.id).ifEmpty { resources.getString(R.string.point_on_map) }
        }
        // If the address is not found, control falls through to the point's own name.
        if (point.id != null && point.type == StopType.ADDRESS) {
            val address = AddressDataRepository.getById(point.id)
            if (address != null) {
                return address.name ?: resources.getString(R.string.point_on_map)
            }
        }
        return point.name ?: resources.getString(R.string.point_on_map)
    }

    /**
     * With a null argument, the button is looked up in the current view; with no view, nothing
     * changes.
     */
    fun updateSearchButton(button: Button?) {
        val searchButton = button ?: view?.findViewById<Button>(R.id.search_trip)
        searchButton?.apply {
            val f1: Float
            // Missing either point disables the button at 40 percent alpha, and having both
            // enables it at full alpha.
            if (fromPoint == null || toPoint == null) {
                isEnabled = false
                f1 = 0.4f
            } else {
                isEnabled = true
                f1 = 1.0f
            }
            alpha = f1
        }
    }

    fun updateTimeParams(view: View) {
        // Returns early if the given view lacks the time or weekday field.
        val time_param = view.findViewById<TextView>(R.id.time_param) ?: return
        val weekday_param = view.findViewById<TextView>(R.id.weekday_param) ?: return
        time_param.text = MinskTimeUtils.getTimeFormat(requireContext()).format(time)
        // Only the first character is title-cased, in the current locale; for example, "monday"
        // becomes "Monday".
        val weekdayName = MinskTimeUtils.getDayOfWeekName(weekday, false).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(LocaleManager.getCurrentLocale()) else it.toString()
        }
        weekday_param.text = weekdayName
        val holidays = view.findViewById<TextView>(R.id.data_holidays)
        // Uses the same day-of-week numbering as the keys built in onCreateView.
        val holiday = holidayByWeekdays[weekday]
        val holidays_layout = view.findViewById<LinearLayout>(R.id.holidays)
        // The holiday notice is shown only when a holiday falls on the selected weekday and is
        // hidden otherwise.
        if (holiday != null) {
            holidays.text = "${getString(R.string.on)} ${MinskTimeUtils.getDayOfWeekName(holiday.date.dayOfWeek.value, true)}, ${MinskTimeUtils.formatDate(holiday.date)} ${getString(R.string.schedule_change)}"
            holidays_layout.visibility = View.VISIBLE
        } else {
            holidays_layout.visibility = View.GONE
        }
    }

    // Labels standing for the current location or a map point give no search text
    fun toSearchText(text: String?): String? =
        if (text == requireContext().resources.getString(R.string.cur_location)
            || text == requireContext().resources.getString(R.string.point_on_map)) "" else text

    fun updatePointTexts() {
        // A null point gives a null text, which leaves the label empty.
        fromText.text = fromPoint?.let { pointLabel(it) }
        toText.text = toPoint?.let { pointLabel(it) }
    }

    /**
     * A pick equal to the opposite point, or two current-location picks, swaps the ends; for
     * example, if the to point is stop A and A is picked as from, the to side takes the old from
     * point and label before from becomes A.
     */
    override fun update(label: String?, point: SelectedMapPoint, isFrom: Boolean) {
        if (isFrom) {
            if (toPoint == point || (toPoint?.curLocation == true && point.curLocation == true)) {
                toText.text = fromText.text
                toPoint = fromPoint
            }
            fromText.text = label
            fromPoint = point
        } else {
            if (fromPoint == point || (fromPoint?.curLocation == true && point.curLocation == true)) {
                fromText.text = toText.text
                fromPoint = toPoint
            }
            toText.text = label
            toPoint = point
        }
        // The button is re-evaluated because this may have filled the second point.
        updateSearchButton(null)
    }

    /**
     * Re-renders the trip list into the current view so favourite changes show up; this is skipped
     * when there is no listener.
     */
    override fun onFavoritesUpdated() {
        stopTimeListener?.let {
            stopTimeDialogHelper.render(requireView(), it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && activity is StopTimeDialog.Listener) {
            stopTimeListener = activity as StopTimeDialog.Listener
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item, so this fragment's toolbar shows no menu actions.
        menu.clear()
    }

    /**
     * Removes this fragment through the shared tag, the same way any caller of Launcher.hide
     * would.
     */
    override fun close() {
        val fragmentManager = requireActivity().supportFragmentManager
        launcher.hide(fragmentManager)
    }

    /**
     * The keys and encodings match what onCreateView reads back: Serializable for time, weekday
     * and trip type, JSON strings for the points.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putSerializable("time", time)
        bundle.putSerializable("weekday", weekday)
        bundle.putSerializable("trip_type", tripType)
        bundle.putString("from_point", App.gson.toJson(fromPoint))
        bundle.putString("to_point", App.gson.toJson(toPoint))
        bundle.putBoolean("is_visible", paramsVisible)
    }

    override fun onTimeSelected(selectedWeekday: Int?, selectedTime: Instant?) {
        // A null time or weekday resets that value to the current one.
        // The picker hands over Minsk time, which is shown in the configured zone.
        time = selectedTime?.let { MinskTimeUtils.toZonedLocalTime(it) } ?: MinskTimeUtils.getCurrentTime()
        // A null weekday falls back to the schedule's current day, just as the field initializer
        // does.
        weekday = selectedWeekday ?: MinskTimeUtils.getScheduleDayOfWeek()
        // Only the time, weekday and holiday views are refreshed here; the trip type and points
        // are left unchanged.
        updateTimeParams(requireView())
    }
}

// First-commit spellings of members, kept through file-private aliases.
private fun transit.model.Setting.getBooleanValue() = getBoolean()
/**
 * Backed by ThemeCache.darkTheme, where null means the theme setting has not been read yet, which
 * is why callers check for null before loading it.
 */
private var ThemeCache.themeSetting: Boolean?
    get() = darkTheme
    set(value) { darkTheme = value }
/**
 * Delegates to showTrips with the same view and listener.
 */
private fun TripListRenderer.render(view: View, listener: StopTimeDialog.Listener) = showTrips(view, listener)
