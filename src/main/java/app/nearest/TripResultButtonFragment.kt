/*
 * Shows a small bar with a button to view the found trip, a button to clear it, and a collapsible
 * icon block. showResultButton adds or removes this fragment under one tag, depending on whether
 * AppState holds trips or a selected trip. onCreateView places the bar below the action bar height
 * and styles it for full-screen or themed mode. The theme flag is read through a file-private
 * alias onto ThemeCache.darkTheme.
 */
package app.nearest

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.repository.SettingRepository
import state.AppState
import app.stop.Setting
import theme.ThemeCache
import app.ui.ToggleClickListener
import app.ui.transport.TransportViews
import by.braverel.transport.R
import by.braverel.transport.app.App

class TripResultButtonFragment : Fragment() {

    @JvmField
    var listener: TripButtonFragment.Listener? = null

    companion object {
        fun showResultButton(fragmentManager: FragmentManager) {
            val trips = AppState.trips

            // Removal happens only when there are no trips (null or an empty list) and no selected
            // trip; either one keeps or adds the button.
            if (trips.isNullOrEmpty() && null == AppState.selectedTrip) {
                // Удалить кнопку просмотра маршрута перемещения
                val oldFragment = fragmentManager.findFragmentByTag("trip_result_button_fragment_tag")
                if (oldFragment != null) {
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(R.anim.enter_end, R.anim.exit_end)
                    fragmentTransaction.remove(oldFragment)
                    fragmentTransaction.commit()
                }
            } else {
                val fragment = fragmentManager.findFragmentByTag("trip_result_button_fragment_tag")
                // A fragment found by tag but not added is not reused; a new instance is added
                // under the same tag.
                if (fragment == null || !fragment.isAdded) {
                    // Показать кнопку просмотра маршрута перемещения
                    val fragmentTransaction = fragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(R.anim.enter_end, R.anim.exit_end)
                    fragmentTransaction.add(R.id.main_activity, TripResultButtonFragment(), "trip_result_button_fragment_tag")
                    fragmentTransaction.commit()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_trip_result_button, container, false)

        // With a null container the inflated view has no layout params, and the margin step is
        // skipped.
        val params = view.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            val typedValue = TypedValue()
            val resolvedAttribute = App.accessors.app.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)
            // The action bar height attribute is converted to pixels; for example, 56dp at density
            // 2.0 gives 112. If the theme lacks the attribute, the margin is 0.
            params.topMargin = if (resolvedAttribute)
                TypedValue.complexToDimensionPixelSize(typedValue.data, App.accessors.app.getResources().displayMetrics)
            else 0
            view.requestLayout()
        }

        if (!TransportViews.isFullScreenMode) {
            // The theme setting is read once and cached; a failed read counts as false
            if (ThemeCache.themeEnabled == null) {
                ThemeCache.themeEnabled = try {
                    SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean()
                } catch (e: Exception) {
                    false
                }
            }
            // themeEnabled reads and writes ThemeCache.darkTheme through the alias at the end of
            // the file. The block above fills it when it is empty, so the !! holds.
            val isThemeEnabled = ThemeCache.themeEnabled!!
            if (isThemeEnabled) {
                val topBorder = view.findViewById<View>(R.id.top_border)
                topBorder.setVisibility(View.VISIBLE)
            }
        } else {
            val topDivider = view.findViewById<View>(R.id.top_divider)
            topDivider.setVisibility(View.VISIBLE)

            val startShadow = view.findViewById<View>(R.id.start_shadow)
            val params1 = startShadow.layoutParams
            if (params1 is ViewGroup.MarginLayoutParams) {
                // For example, a shadow_size of 8 px gives 8 / 2.1 = 3.8, which truncates to a 3
                // px top margin.
                params1.topMargin = (resources.getDimension(R.dimen.shadow_size) / 2.1).toInt()
                startShadow.requestLayout()
            }
        }
        
        val showRouteButton = view.findViewById<ImageButton>(R.id.ic_trip)
        showRouteButton.setVisibility(View.VISIBLE)
        val routeButtonClickListener = app.ui.click.FragmentClickListener(this, 5)
        showRouteButton.setOnClickListener(routeButtonClickListener)
        
        val closeRouteButton = view.findViewById<ImageButton>(R.id.ic_trips_cross)
        closeRouteButton.setVisibility(View.VISIBLE)
        val clearRouteClickListener = app.ui.click.MultiClickListener(this, 4)
        closeRouteButton.setOnClickListener(clearRouteClickListener)
        
        val iconBlock = view.findViewById<LinearLayout>(R.id.icon_block)
        val hideView = view.findViewById<ImageView>(R.id.hide_view)
        val tripButtonShown = App.tripButtonShown
        // When App.tripButtonShown is false, the bar starts collapsed, with the icon block gone
        // and the hide arrow turned 180 degrees. ToggleClickListener below gets both views so it
        // can switch them.
        if (!tripButtonShown) {
            iconBlock.setVisibility(View.GONE)
            hideView.setRotation(180f)
        }
        
        val hider = view.findViewById<LinearLayout>(R.id.hider)
        TransportViews.setSelectableBackground(hider)
        val clickListener = ToggleClickListener(iconBlock, hideView, 3)
        hider.setOnClickListener(clickListener)
            
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host that implements TripButtonFragment.Listener is kept, and onDetach clears the
        // field again.
        if (activity != null && activity is TripButtonFragment.Listener) {
            listener = activity as TripButtonFragment.Listener
        }
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}

// First-commit spellings of members, kept through file-private aliases.
private var ThemeCache.themeEnabled: Boolean?
    get() = darkTheme
    set(value) { darkTheme = value }
