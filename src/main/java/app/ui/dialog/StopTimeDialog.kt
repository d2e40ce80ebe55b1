/*
 * Shows the stops of one route with their times, using the list, stop id, route id and weekday
 * packed into arguments by show. A row is built only for stops with a real time, which is anything
 * but Int.MIN_VALUE. Each row is tagged with its stop id and handled by StopTimeClickListener.
 * Rows before the selected stop use the divider color, and rows from it onward use the highlight
 * color. A posted ScrollRunnable receives the height of the rows above the selected one, shared
 * through an IntRef. The listener comes from a parent fragment that implements Listener.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity as ToolbarActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import app.repository.SettingRepository
import app.stop.Setting
import app.ui.transport.MinskTimeUtils
import app.ui.transport.TransportViews
import by.braverel.transport.R
import kotlin.jvm.internal.Ref
import theme.ThemeCache
import transit.model.Stop

class StopTimeDialog : DialogFragment() {

    @JvmField
    var listener: Listener? = null

    @SuppressLint("SetTextI18n", "InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val stopTimeList = arguments?.getSerializable("stop_time_list") as ArrayList<Pair<Stop, Int>>?

        val initialSelectedStopId = arguments?.getInt("stop_id") ?: Int.MIN_VALUE

        // Bundle.getInt returns 0 for a missing key, so Int.MIN_VALUE is used only when there are
        // no arguments at all.
        val routeId = arguments?.getInt("route_id") ?: Int.MIN_VALUE
        val weekday = arguments?.getInt("weekday") ?: MinskTimeUtils.getScheduleDayOfWeek()

        val dialog = super.onCreateDialog(savedInstanceState)

        // Without stops or a route id the dialog stays empty, but it is still sized below.
        if (stopTimeList != null && stopTimeList.isNotEmpty() && routeId != Int.MIN_VALUE) {
            dialog.setContentView(R.layout.popup_route)

            val button = dialog.findViewById<AppCompatButton>(R.id.show_on_map_button)
            val isDataView = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).asBoolean()

            // The show-on-map button is offered only in the view type where StopTimeClickListener
            // posts trip events.
            if (isDataView) {
                button.setOnClickListener(
                    ConfirmRouteClickListener(this, dialog, initialSelectedStopId, stopTimeList,
                        routeId)
                )
            } else {
                button.visibility = View.GONE
            }

            val layout = dialog.findViewById<LinearLayout>(R.id.popup_route_linear)
            // Never reset after the selected row, so every later row keeps the highlight color.
            var selectedColor = ContextCompat.getColor(requireContext(), R.color.colorDivider)

            // Shared with ScrollRunnable as the scroll offset; it stays 0 unless a specific stop
            // is selected past the first list entry.
            val height = Ref.IntRef()

            for ((index, stopTime) in stopTimeList.withIndex()) {
                // Skipped entries still advance index, which the offset check below relies on.
                if (stopTime.second == Int.MIN_VALUE) {
                    continue
                }

                val routeStopView = LayoutInflater.from(requireContext()).inflate(R.layout.item_route_stop_with_time, null, false) as LinearLayout
                routeStopView.setTag(stopTime.first.id)
                TransportViews.setSelectableBackground(routeStopView)
                routeStopView.setOnClickListener(StopTimeClickListener(this, dialog, stopTimeList, weekday))

                // With no stop id given, every shown row counts as selected.
                if (initialSelectedStopId == stopTime.first.id || initialSelectedStopId == Int.MIN_VALUE) {
                    // the theme setting is read once and then cached
                    if (ThemeCache.isDark == null) {
                        ThemeCache.isDark = try {
                            SettingRepository.getSettingByCode(Setting.SETTING_THEME).asBoolean()
                        } catch (e: Exception) {
                            // If the theme setting cannot be read, the light palette is used.
                            false
                        }
                    }
                    val isDark = ThemeCache.isDark!!

                    selectedColor = ContextCompat.getColor(requireContext(), if (isDark) R.color.colorPrimary_Light else R.color.colorDark)
                    if (index != 0 && initialSelectedStopId != Int.MIN_VALUE) {
                        // Measured before this row is added, so it covers only the rows above; for
                        // example, if the selected stop is the third shown row, it is the height
                        // of the first two.
                        height.element = TransportViews.measureViewHeight(layout)
                    }
                    val scrollView = dialog.findViewById<NestedScrollView>(R.id.popup_route_scroll)
                    // Posting delays the scroll until the view has been laid out.
                    scrollView.post(ScrollRunnable(scrollView, height))
                }

                val stopNameTextView = routeStopView.findViewById<TextView>(R.id.route_stop_name)
                stopNameTextView.setTextColor(selectedColor)
                stopNameTextView.text = stopTime.first.getLocalizedName()

                val stopTimeTextView = routeStopView.findViewById<TextView>(R.id.route_stop_time)
                stopTimeTextView.setTextColor(selectedColor)
                stopTimeTextView.text = MinskTimeUtils.formatMinutes(stopTime.second, requireContext())

                layout.addView(routeStopView)
            }
        }
        // Applied in both branches, so an empty dialog is sized the same way.
        TransportViews.applyDialogLayout(dialog)
        return dialog
    }

    interface Listener {
        fun onTimeSelected()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        if (parentFragment != null && parentFragment is Listener) {
            // Shown through the activity's manager by show, this dialog usually has no parent
            // fragment, so listener stays null and StopTimeClickListener skips the callback.
            this.listener = parentFragment
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks do not reach a detached host.
        listener = null
    }

    companion object {
        fun show(context: ToolbarActivity, stopTimeList: ArrayList<Pair<Stop, Int>>?,
                     stopId: Int, routeId: Int, weekday: Int) {
            // Nothing is shown for a missing or empty list.
            if (stopTimeList == null || stopTimeList.isEmpty()) {
                return
            }

            val dialog = StopTimeDialog()
            val args = Bundle()
            args.putSerializable("stop_time_list", stopTimeList)
            args.putInt("stop_id", stopId)
            args.putInt("route_id", routeId)
            args.putInt("weekday", weekday)
            dialog.setArguments(args)
            dialog.show(context.supportFragmentManager, "stop_time_dialog_tag")
        }
    }
}

// First-commit spellings of members, kept through file-private aliases.
private var ThemeCache.isDark: Boolean?
    get() = darkTheme
    set(value) { darkTheme = value }
/**
 * Reads the setting through getBoolean; used for the view-type and theme checks above.
 */
private fun transit.model.Setting.asBoolean() = getBoolean()
