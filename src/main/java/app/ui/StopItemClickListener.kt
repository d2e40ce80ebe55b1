/*
 * Handles a tap on a stop in the search results. Each tap first counts a use of the stop. The stop
 * is then either handed to the adapter's listener as a map point, or opened in StopFragment with
 * the keyboard hidden.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import app.repository.FavoriteRepository
import app.repository.StopRepository
import app.stop.ObjectType
import app.transit.SelectedMapPoint
import com.google.android.gms.maps.model.LatLng

class StopItemClickListener (private val stopId: Int, private val adapter: SearchResultAdapter, private val layout: LinearLayout, private val stopName: String?)
    : View.OnClickListener {

    override fun onClick(sourceView: View) {
        FavoriteRepository.plusUse(stopId, ObjectType.STOP)
        if(adapter.listener != null){
            val stop = StopRepository.getById(stopId)
            // A stop id with no stored stop ends the tap here, with only the use counted.
            if (stop != null) {
                // Stored coordinates are integers scaled by 100000, so 5390000 becomes 53.9.
                val latLng = LatLng(stop.lat / 100000.0, stop.lng / 100000.0)
                adapter.listener.onResultSelected(stopName, SelectedMapPoint(latLng, null, stopId, null, null))
            }
        }
        else{
            StopFragment.Launcher.show(adapter.fragmentManager, stopId)
            //hide keyboard
            val inputMethodManager = adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(layout.windowToken, 0)
        }
    }
}
