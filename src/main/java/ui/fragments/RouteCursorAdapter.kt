package ui.fragments

import android.content.Context
import android.database.Cursor
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import by.braverel.transport.R
import app.stop.TransportType
import state.AppState
import ui.fragments.RouteClickListener as TransportClickListener

/**
 * Binds route rows from a cursor with route_num, route_name and route_id columns. Each recycled
 * row is an item_search_result container that is emptied and refilled with a route layout: number
 * only in grid mode, or number and name otherwise. The number gets a fixed pixel width so values
 * line up, and each row gets a ripple foreground and a click listener carrying its route id and
 * this adapter.
 */
class RouteCursorAdapter(
    context: Context?,
    cursor: Cursor?,
    transport: TransportType?,
    private val numberWidth: Int,
    @JvmField
    val fragmentManager: FragmentManager?
) : CursorAdapter(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(R.layout.item_search_result, parent, false)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor?) {
        if (cursor == null) return

        val dataLayout = view as LinearLayout
        // ListView reuses row views, so old children are removed before adding a new one, or
        // routes would stack in one row.
        dataLayout.removeAllViews()
        // The grid flag is read at bind time, so rows bound after a mode change use the new
        // layout.
        val layoutId = if (AppState.isGridMode) R.layout.item_route_num else R.layout.item_route_num_name
        val routeView = LayoutInflater.from(dataLayout.context).inflate(layoutId, null, false) as LinearLayout

        val routeNumString = cursor.getString(cursor.getColumnIndexOrThrow("route_num"))
        val routeNumView: TextView = routeView.findViewById(R.id.route_number)
        routeNumView.width = numberWidth
        routeNumView.text = routeNumString

        if (!AppState.isGridMode) {
            val routeNameString = cursor.getString(cursor.getColumnIndexOrThrow("route_name"))
            val routeNameView: TextView = routeView.findViewById(R.id.route_name)
            routeNameView.text = routeNameString
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the column.
        val routeId = cursor.getInt(cursor.getColumnIndexOrThrow("route_id"))
        val outValue = TypedValue()
        routeView.context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true
        )
        // The theme's selectableItemBackground resolves to a resource id, giving the row touch
        // feedback.
        routeView.foreground = ContextCompat.getDrawable(routeView.context, outValue.resourceId)
        routeView.setOnClickListener(TransportClickListener(routeId, this))
        dataLayout.addView(routeView)
    }
}
