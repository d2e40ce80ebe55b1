/*
 * Binds each row of a search-result cursor to a list item for a route, a stop or an address, and
 * picks the kind from the columns the cursor carries. newView only inflates an empty container.
 * bindView then clears that container and adds a newly built child for the current row. Click
 * handling goes to listener objects built per row from its _id.
 */
package app.nearest

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.repository.FavoriteRepository
import app.stop.ObjectType
import app.stop.TransportType
import app.ui.transport.TransportViews
import by.braverel.transport.R

class SearchResultAdapter(
    context: Context,
    c: Cursor?,
    @JvmField val listener: app.nearest.MapListener?,
    @JvmField
    val fragmentManager: FragmentManager
) : CursorAdapter(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

    /**
     * Inflates against the parent for layout params without attaching; bindView later casts the
     * result to LinearLayout, so the layout's root must be one.
     */
    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor?) {
        if (cursor == null) return
        
        val mainView = view as LinearLayout
        // Row views are recycled, so the previous row's child has to be removed before a new one
        // is added.
        mainView.removeAllViews()
        
        // The checks run in this order, so a cursor with both route_num and stop_id shows as a
        // route. A cursor with none of the three columns leaves the row empty.
        when {
            cursor.getColumnIndex("route_num") != -1 -> {
                // Маршрут
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val routeNumber = cursor.getString(cursor.getColumnIndexOrThrow("route_num"))
                val routeName = cursor.getString(cursor.getColumnIndexOrThrow("route_name"))
                // valueOf needs the stored text to be an exact TransportType constant name and
                // throws otherwise.
                val route = TransportType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("route_transport")))
                
                val routeView = TransportViews.createFavoriteRouteView(mainView.context, id, routeNumber, routeName, route)
                routeView.setOnClickListener(RouteFilterClickListener(id, this))
                mainView.addView(routeView)
            }
            cursor.getColumnIndex("stop_id") != -1 -> {
                // Остановка
                val stopView = LayoutInflater.from(mainView.context).inflate(R.layout.item_stop, null, false) as RelativeLayout
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val routeLayout = stopView.findViewById<LinearLayout>(R.id.stop_routes_layout)

                // A stop row is shown only when addRouteRows returns true; otherwise nothing is
                // added and the cleared row stays empty.
                val add = TransportViews.addRouteRows(id, routeLayout, true)
                if (add) {
                    stopView.findViewById<TextView>(R.id.stop_name).text = cursor.getString(cursor.getColumnIndexOrThrow("stop_name"))
                    
                    TransportViews.setSelectableBackground(stopView)
                    stopView.setOnClickListener(StopClickListener(id))
                    val addToFavorite = stopView.findViewById<ImageView>(R.id.favorite_stop_image)
                    // The stop view is inflated fresh on every bind, so only favorites need an
                    // icon change; other stops keep the layout's own icon.
                    if (FavoriteRepository.isFavorite(id, ObjectType.STOP)) {
                        addToFavorite.setImageResource(TransportViews.getThemeAttrResource(mainView.context, R.attr.icon_favorite_selected))
                    }
                    addToFavorite.setOnClickListener(FavoriteToggleListener(id, addToFavorite, mainView, this))
                    mainView.addView(stopView)
                }
            }
            cursor.getColumnIndex("address_id") != -1 -> {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val name = cursor.getString(cursor.getColumnIndexOrThrow("address_name"))
                val addressView = LayoutInflater.from(mainView.context).inflate(R.layout.item_address, null, false) as LinearLayout
                addressView.findViewById<TextView>(R.id.address_name).text = name
                addressView.setOnClickListener(FavoriteAddressClickListener(id))
                mainView.addView(addressView)
            }
        }
    }
}
