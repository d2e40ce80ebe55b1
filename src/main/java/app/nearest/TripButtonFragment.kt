/*
 * Abstract base for map fragments that offer "from" and "to" trip buttons. buildTripParams turns
 * the marker selected in AppState into a SelectedMapPoint. updateTripButtons shows or hides the
 * button row according to the trip-search setting, marks a button whose stored point matches the
 * given coordinates, and wires both buttons' click listeners. The host activity is taken as
 * Listener on attach and dropped on detach.
 */
package app.nearest

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.repository.FavoriteRepository
import app.repository.SettingRepository
import state.AppState
import app.stop.Setting
import app.stop.StopType
import app.transit.MapPoint
import app.transit.SelectedMapPoint
import app.transit.Trip
import app.ui.FavoriteClickListener2
import app.ui.TripButtonClickListener
import by.braverel.transport.R
import com.google.android.gms.maps.model.LatLng

abstract class TripButtonFragment : Fragment() {
    @JvmField
    var listener: Listener? = null
    companion object {
        const val DEFAULT_MODE = 0
    }
    
    interface Listener {
        fun onTripsFound(trips: List<Trip>?)
        fun onPointSelected(coordinates: LatLng)
        fun onClearTrip()
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && activity is Listener) {
            listener = activity as Listener
        }
    }
    
    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    
    /**
     * Returns null when no marker is selected. A stop marker passes null where the other branches
     * pass a StopType, and it has no name. An address keeps StopType.ADDRESS. Any other marker is
     * looked up as a stored favorite and read as a MapPoint, whose own position and name are used.
     * A missing favorite or a null read gives null.
     */
    fun buildTripParams(): SelectedMapPoint? {
        return AppState.selectedMarker?.let { selectedPlaceMark ->
            when {
                StopType.isStopMarker(selectedPlaceMark.type) -> {
                    // Остановка
                    SelectedMapPoint(
                        selectedPlaceMark.position,
                        null,
                        selectedPlaceMark.id,
                        false,
                        null
                    )
                }
                StopType.ADDRESS == selectedPlaceMark.type -> {
                    // Адрес
                    SelectedMapPoint(selectedPlaceMark.position, StopType.ADDRESS, selectedPlaceMark.id, false, null)
                }
                else -> {
                    // Иная метка
                    FavoriteRepository.getById(selectedPlaceMark.id)?.let { fav ->
                        val netFavorite = FavoriteRepository.fromJson(fav, MapPoint::class.java) as MapPoint?
                        netFavorite?.let {
                            SelectedMapPoint(it.point, StopType.POINT, selectedPlaceMark.id, false, it.name)
                        }
                    }
                }
            }
        }
    }

    fun updateTripButtons(view: View, currentCoordinates: LatLng, isStopSelected: Boolean) {
        if (SettingRepository.getSettingByCode(Setting.SETTING_SHOW_TRIP_SEARCHING).getBoolean()) {
            view.findViewById<LinearLayout>(R.id.trip_buttons_layout)
                .visibility = View.VISIBLE

            val buttonFrom = view.findViewById<AppCompatButton>(R.id.from_button)
            val buttonTo = view.findViewById<AppCompatButton>(R.id.to_button)

            val fromCoordinates = AppState.fromPoint
            // A highlight needs equal coordinates and the same stop-or-not kind. An address saved
            // as fromPoint at the same LatLng as a selected stop does not light the button. With
            // no fromPoint the safe call yields null, which does not equal the non-null LatLng.
            if (fromCoordinates?.point == currentCoordinates
                && StopType.isStopMarker(fromCoordinates?.type) == isStopSelected) {
                // requireContext throws if the fragment is not attached, so this has to run while
                // it is attached. This method only ever sets the selected shape here and does not
                // reset it.
                buttonFrom.background = ContextCompat.getDrawable(requireContext(), R.drawable.trip_button_shape_selected)
            }
            AppState.toPoint?.let { toPoint ->
                if (toPoint.point == currentCoordinates
                    && StopType.isStopMarker(toPoint.type) == isStopSelected) {
                    buttonTo.background = ContextCompat.getDrawable(requireContext(), R.drawable.trip_button_shape_selected)
                }
            }
            buttonFrom.setOnClickListener(
                TripButtonClickListener(
                    this,
                    buttonFrom,
                    buttonTo,
                    1
                )
            )
            buttonTo.setOnClickListener(
                FavoriteClickListener2(
                    this,
                    buttonFrom,
                    buttonTo,
                    1
                )
            )
        }
        else {
            view.findViewById<LinearLayout>(R.id.trip_buttons_layout)
                .visibility = View.GONE
        }
    }
}
