/*
 * Lists the stops near the last known location. Each row shows the stop's routes, name and
 * distance, and a message is shown when there are no results. The stop query runs under
 * runBlocking inside onCreateView, so building the view waits for it to finish. The hosting
 * activity is kept as a MapListener from onAttach and cleared in onDestroyView. Launcher.show
 * removes the fragment with the tag near_fragment_tag, if there is one.
 */
package ui.fragments

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import by.braverel.transport.R
import app.nearest.MapListener
import app.repository.GetAllByDistanceCoroutine
import app.repository.SettingRepository
import app.stop.Setting
import app.ui.FavoriteActionClickListener
import app.ui.click.ToolbarClickListener
import app.ui.transport.TransportViews
import kotlinx.coroutines.runBlocking
import location.LocationProvider
import theme.ThemeCache
import kotlin.math.sqrt

class NearFragment : Fragment() {

    @JvmField
    var mapListener: MapListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_near, container, false)

        // The theme setting is read once and cached
        if (ThemeCache.darkTheme == null) {
            ThemeCache.darkTheme = try {
                SettingRepository.getSettingByCode(Setting.SETTING_THEME).boolean
            } catch (ignored: Exception) {
                false
            }
        }
        val darkTheme = ThemeCache.darkTheme!!

        // The top border is shown only in the dark theme, and the layout's own visibility applies
        // otherwise.
        if (darkTheme) {
            view.findViewById<View>(R.id.top_border).visibility = View.VISIBLE
        }

        val emptyListLayout = view.findViewById<LinearLayout>(R.id.empty_near_fragment)
        emptyListLayout.setOnClickListener(ToolbarClickListener(this, 5))

        val linearLayout = view.findViewById<LinearLayout>(R.id.near_fragment_layout)
        val latLng = LocationProvider.getLastLocation()
        // With no last location, nearResults stays null and the empty message is shown. Otherwise
        // the search radius is the SETTING_DISTANCE setting's intValue.
        val nearResults = latLng?.let {
            runBlocking { GetAllByDistanceCoroutine(latLng, SettingRepository.getSettingByCode(Setting.SETTING_DISTANCE).intValue)() }
        }

        if (nearResults.isNullOrEmpty()) {
            val textView = TextView(context)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            textView.text = resources.getString(R.string.no_favorite_data)
            textView.setPadding(0, 10, 0, 10)
            linearLayout.addView(textView)
        } else {
            // Stops are added in the order the query returns them.
            for (near in nearResults) {
                val stopLayout = LayoutInflater.from(view.context).inflate(R.layout.item_stop_with_distance, null, false) as RelativeLayout
                val linearRoutesView = stopLayout.findViewById<LinearLayout>(R.id.stop_routes_layout)
                // If route rows cannot be added, building goes on. The stops already added are kept,
                // and this one is left out.
                if (!TransportViews.addRouteRows(near.id, linearRoutesView, true)) continue

                stopLayout.findViewById<TextView>(R.id.stop_name).text = near.name
                // near.value is taken as a squared distance and its root is truncated. For
                // example, 2500 gives 50.0 and shows as "50 " plus the meter string.
                stopLayout.findViewById<TextView>(R.id.stop_distance).text = ("${sqrt(near.value.toDouble()).toInt()} ${resources.getString(R.string.meter)}")

                TransportViews.setSelectableBackground(stopLayout)
                // The click listener gets the stop, this fragment and the code 2.
                stopLayout.setOnClickListener(FavoriteActionClickListener(near, this, 2))
                linearLayout.addView(stopLayout)
            }

        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mapListener = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The field stays null unless the activity implements MapListener.
        if (activity != null && activity is MapListener) {
            mapListener = activity as MapListener
        }
    }

    companion object Launcher {
        /**
         * Removes the tagged fragment using the top enter and exit animations. Nothing happens
         * when no fragment has that tag.
         */
        fun show(fm: FragmentManager) {
            fm.findFragmentByTag("near_fragment_tag")?.let {
                fm.beginTransaction().apply {
                    setCustomAnimations(R.anim.enter_top, R.anim.exit_top)
                    remove(it)
                    commit()
                }
            }
        }
    }
}
