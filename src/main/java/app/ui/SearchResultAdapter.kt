/*
 * Renders search results from a cursor whose rows are stops or addresses, told apart by which
 * column a row carries. Stop rows get their route rows and open through StopItemClickListener.
 * That listener either reports the pick to ResultSelectListener or, when none is set, opens the
 * stop screen. Address rows get a name and their own click handler.
 */
package app.ui

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.transit.SelectedMapPoint
import app.ui.transport.TransportViews
import by.braverel.transport.R
import java.io.Serializable
import app.ui.DialogClickListener as AddressClickListener

class SearchResultAdapter(val context: Context, cursor: Cursor?, @JvmField val listener: ResultSelectListener?,
                          val fragmentManager: FragmentManager)
    : CursorAdapter(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER), Serializable {

    /**
     * Callback for hosts that want a selected stop as a map point instead of opening its screen.
     * When the adapter's listener is null, the stop screen opens instead.
     */
    interface ResultSelectListener {
        fun onResultSelected(name: String?, point: SelectedMapPoint)
    }

    override fun bindView(view: View, context: Context, cursor: Cursor?) {
        if (cursor != null) {
            val layout = view as LinearLayout

            // Recycled row views still hold the children of an earlier row, so they are cleared
            // before this row is built.
            layout.removeAllViews()

            if (cursor.getColumnIndex("stop_id") != -1){
                val inflater = LayoutInflater.from(layout.context)
                val stopLayout = inflater.inflate(R.layout.item_stop_list, null, false) as LinearLayout

                val stopId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val travelLayout = stopLayout.findViewById<LinearLayout>(R.id.stop_routes_layout)

                // The stop entry is added only if route rows were produced for it; otherwise this
                // part of the row stays empty.
                if(TransportViews.addRouteRows(stopId, travelLayout, true)){
                    val name = stopLayout.findViewById<TextView>(R.id.stop_name)
                    val stopNameStr = cursor.getString(cursor.getColumnIndexOrThrow("stop_name"))
                    name.text = stopNameStr

                    TransportViews.setSelectableBackground(stopLayout)

                    stopLayout.setOnClickListener(StopItemClickListener(stopId, this, layout, stopNameStr))
                    layout.addView(stopLayout)
                }
            }

            // Checked separately from the stop column, so a row carrying both columns would show
            // both entries.
            if (cursor.getColumnIndex("address_id") != -1){
                val addressId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val addressName = cursor.getString(cursor.getColumnIndexOrThrow("address_name"))

                val addressLayout =  LayoutInflater.from(layout.context).inflate(R.layout.item_address, null, false) as LinearLayout
                val addressNameView = addressLayout.findViewById<TextView>(R.id.address_name)
                addressNameView.text = addressName
                addressLayout.setOnClickListener(AddressClickListener(addressId, this, addressName, 0))
                layout.addView(addressLayout)
            }
        }
    }

    /**
     * Only the empty container comes from here; bindView fills it for each row.
     */
    override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(R.layout.item_search_result, parent, false)
    }
}
