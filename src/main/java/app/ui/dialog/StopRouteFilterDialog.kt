/*
 * Builds a dialog with one checkbox per route serving a stop, grouped by transport type, plus an
 * "All" row, so the user can pick which routes to keep. Tick state lives in
 * checkedByRouteNumTransports, keyed by route number and transport joined with a comma. That map
 * is seeded from the saved-instance JSON if present, otherwise from the repository's filter for
 * the stop. routeCheckBoxes holds the checkbox views under the same keys. The OK button stays
 * enabled only while some entry is true, and onSaveInstanceState writes the map back as JSON so a
 * recreated dialog keeps unsaved ticks.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity as ToolbarActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import app.nearest.MapListener
import app.repository.DestStopNameLoader
import app.repository.RouteRepository
import app.repository.SettingRepository
import app.repository.StopRepository
import app.stop.Setting
import app.stop.TransportType
import app.transit.LocalizedRouteData
import app.ui.DialogClickListener
import app.ui.StopRouteFragment2
import app.ui.transport.TransportViews
import by.braverel.transport.R
import by.braverel.transport.app.App
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.runBlocking

class StopRouteFilterDialog : DialogFragment() {

    /**
     * Filled in onCreateDialog with one entry per route row; if two routes produce the same key,
     * the later checkbox replaces the earlier one.
     */
    @JvmField
    val routeCheckBoxes = HashMap<String, CheckBox>()
    /**
     * Assigned in onCreateDialog before any view is built, so updateOkButton and
     * onSaveInstanceState read the map that the checkboxes started from.
     */
    lateinit var checkedByRouteNumTransports: HashMap<String, Boolean>

    lateinit var allCheckBox: CheckBox
    /**
     * Must be assigned before updateOkButton runs, which is why onCreateDialog sets it just before
     * the first call.
     */
    lateinit var okButton: AppCompatButton

    /**
     * Found in onCreateDialog as the StopRouteFragment2 child of the fragment tagged
     * "stop_fragment_tag"; stays null when that fragment or child is absent.
     */
    @JvmField
    var listener: Listener? = null

    /**
     * Set in onAttach only when the parent fragment or activity implements MapListener, and
     * cleared in onDetach.
     */
    @JvmField
    var mapListener: MapListener? = null

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val stopId = requireArguments().getInt("stop_id")

        // Iterated below as transport-to-route-numbers pairs; null or empty means the stop has no
        // saved filter.
        val filteredRoutes = StopRepository.getFilteredRoutes(stopId)

        // Restore state from saved instance or from repository filter
        var restored: HashMap<String, Boolean>? = null
        if (savedInstanceState != null) {
            val json = savedInstanceState.getString(CHECKED_BY_ROUTES)
            if (json != null) {
                // The saved bundle takes precedence over the repository, so ticks changed before a
                // configuration change survive it.
                restored = App.gson.fromJson<HashMap<String, Boolean>>(json,
                    CheckedRoutesType().getType()
                )
            }
        }
        // Initialize from repository filter if not restored from savedInstanceState
        if (restored == null) {
            restored = hashMapOf()
            if (filteredRoutes != null && filteredRoutes.isNotEmpty()) {
                for ((t, routes) in filteredRoutes) {
                    for (n in routes) {
                        // Each route in the saved filter starts ticked; for example, route 25 of a
                        // transport becomes the key "25," followed by that transport's string
                        // form.
                        restored["$n,$t"] = true
                    }
                }
            }
        }
        checkedByRouteNumTransports = restored

        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setContentView(R.layout.popup_filter_route)

        // The tag matches the one StopTimeClickListener uses when it adds a StopFragment.
        val stopFragment = parentFragmentManager.findFragmentByTag("stop_fragment_tag")
        this.listener =
            (stopFragment?.childFragmentManager?.fragments
                ?.find { f -> f is StopRouteFragment2 }
                    as Listener?)

        val layout = dialog.findViewById<LinearLayout>(R.id.popup_filter_route_layout)

        // The "All" row reuses the route row layout, and only its number text is changed to the
        // localized "all" string.
        val allView = LayoutInflater.from(context).inflate(
            R.layout.item_route_num_check_box,
            null, false
        ) as RelativeLayout
        (allView.findViewById<View>(R.id.route_number) as TextView).text =
            (resources.getString(R.string.all))
        layout.addView(allView)

        // Decides the default for routes missing from the map: with a saved filter they start
        // unticked, without one they start ticked.
        val repositoryRoutes = filteredRoutes != null && filteredRoutes.isNotEmpty()

        // Same query that show used to decide whether to open the dialog at all.
        val routes = loadRoutes(stopId)
        // predefine the width of route number column by max width among all route numbers
        val textWidth: Int = routes.values
            .flatten()
            .map { it.routeNum }
            .map { TransportViews.measureTextWidth(requireContext(), it, 20f) }
            .maxOrNull() ?: 0

        // Walking the enum entries gives the groups a fixed order, independent of the map's hash
        // order.
        for (transport in TransportType.entries) {
            val transportRoutes = routes[transport]
            if (transportRoutes.isNullOrEmpty()) {
                continue
            }
            val transportViewLayout = LayoutInflater.from(context).inflate(
                R.layout.item_route_grouped,
                null, false
            ) as LinearLayout
            transportViewLayout.setPadding(resources.getDimensionPixelSize(R.dimen.image_margin), 0, 0, 0)

            (transportViewLayout.findViewById<View>(R.id.route_grouped_image) as ImageView).setImageBitmap(
                transport.bitmap
            )

            for (route in transportRoutes) {
                // Every route of this transport goes into the same container inside this group's
                // inflated layout.
                val routeView = transportViewLayout.findViewById<LinearLayout>(R.id.route_grouped_data)
                val routeItemView =
                    LayoutInflater.from(context).inflate(
                        R.layout.item_route_num_check_box,
                        null, false
                    ) as RelativeLayout
                val routeNum = route.routeNum
                // Waits synchronously for each route's destination name before its row is built.
                val destinationName =  runBlocking { DestStopNameLoader(route.routeId).load() }
                val view = routeItemView.findViewById<View>(R.id.route_number) as TextView
                // Every number column gets the widest measured number, so the names line up; with
                // no routes the width would be 0.
                view.width = (textWidth)

                view.text = (routeNum)
                routeItemView.findViewById<TextView>(R.id.route_name).text = (destinationName)
                routeView.addView(routeItemView)

                val routeKey = routeNum + "," + route.transport

                if (!checkedByRouteNumTransports.containsKey(routeKey)) {
                    // For example, if a filter exists and this route is not in it, the route is
                    // stored as false; with no filter it is stored as true.
                    checkedByRouteNumTransports[routeKey] = !repositoryRoutes
                }

                val checkBox = routeItemView.findViewById<CheckBox>(R.id.route_checkbox)
                routeCheckBoxes[routeKey] = checkBox
                checkBox.isChecked = checkedByRouteNumTransports[routeKey] ?: true
                checkBox.setOnCheckedChangeListener(RouteCheckListener(this, routeKey))
            }


            layout.addView(transportViewLayout)
        }

        val checkBox = allView.findViewById<CheckBox>(R.id.route_checkbox)
        allCheckBox = checkBox
        // "All" starts ticked only if every map entry is true, including entries restored from a
        // filter for routes not shown; an empty map also counts as all true.
        allCheckBox.isChecked = checkedByRouteNumTransports.values.all { e: Boolean? -> e!! }
        // The listener is attached after isChecked is set, so the initial assignment does not
        // trigger it.
        allCheckBox.setOnCheckedChangeListener(SelectAllCheckListener(this))

        dialog.findViewById<AppCompatButton>(R.id.popup_filter_route_cancel_button)
            .setOnClickListener(SwitchClickListener(dialog, 0))


        okButton = dialog.findViewById(R.id.popup_filter_route_ok_button)
        // Applies the initial state: with every route unticked, OK starts disabled.
        updateOkButton()

        okButton.setOnClickListener(DialogClickListener(stopId, this, dialog, 1))

        // Both measured heights are passed together to applyDialogLayout along with the two
        // fractions.
        val height = TransportViews.measureViewHeight(layout)
        val allHeight = TransportViews.measureViewHeight(allView)
        TransportViews.applyDialogLayout(dialog, .85, .6, allHeight + height)
        return dialog
    }

    fun updateOkButton() {
        // On an empty map any() is false, so OK is disabled and dimmed to 0.4 alpha until
        // something is ticked.
        val anyChecked = checkedByRouteNumTransports.values.any { e: Boolean? -> e!! }
        okButton.setEnabled(anyChecked)
        okButton.setAlpha(if (anyChecked) 1.0f else 0.4f)
    }

    interface Listener {
        fun onRoutesChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment ?: activity
        // The dialog is shown in the activity's manager, so without a parent fragment the activity
        // stands in for it here.
        // mapListener stays null unless the parent fragment implements MapListener.
        if (parentFragment != null && parentFragment is MapListener) {
            this.mapListener = (parentFragment as MapListener?)!!
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps the dialog from holding its former host after detach.
        mapListener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreateDialog under the same key and parsed with CheckedRoutesType.
        outState.putString(CHECKED_BY_ROUTES, App.gson.toJson(checkedByRouteNumTransports))
    }

    /**
     * The subclass keeps the full generic type at runtime, so gson builds HashMap<String, Boolean>
     * instead of a raw map.
     */
    private class CheckedRoutesType : TypeToken<HashMap<String, Boolean>>()

    companion object {
        const val CHECKED_BY_ROUTES = "checked_by_routes"

        fun show(c: ToolbarActivity, stopId: Int) {
            val routes = loadRoutes(stopId)
            // No dialog is shown when no enabled transport serves the stop, so onCreateDialog
            // always has at least one group.
            if (routes.isEmpty()) {
                return
            }
            val f = StopRouteFilterDialog()
            val args = Bundle()
            args.putInt("stop_id", stopId)
            f.setArguments(args)
            f.show(c.supportFragmentManager, "stop_route_dialog_tag")
        }


        /**
         * For each transport type in the shown-transport setting, collects the routes at the stop;
         * types with no routes are left out, so an empty map means nothing to show.
         */
        fun loadRoutes(stopId: Int): Map<TransportType, List<LocalizedRouteData>> {
            val map = HashMap<TransportType, List<LocalizedRouteData>>()

            val setting = SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT)
            for (t in setting.transportTypes) {
                val routes = RouteRepository.getLocalizedDataByTransportAndStopId(t, stopId, false, true)
                if (routes.isNotEmpty()) {
                    map[t] = routes
                }
            }
            return map
        }
    }
}
