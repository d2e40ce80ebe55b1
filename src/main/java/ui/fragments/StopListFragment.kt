/*
 * Lists stops with a filter box above them. The first cursor comes from
 * StopRepository.rawQuery(null). Every text change stores the text, shows or clears a trailing
 * delete icon, and runs the query again with the current text, swapping the result into the
 * adapter. No listener is passed to the adapter. When the view is torn down, the adapter's current
 * cursor is closed.
 */
package ui.fragments

import android.annotation.SuppressLint
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import by.braverel.transport.R
import com.google.android.material.textfield.TextInputEditText
import app.repository.StopRepository
import app.ui.SearchResultAdapter as StopListAdapter

class StopListFragment : Fragment() {

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_stop_list, container, false) as LinearLayout
        val stopListView = root.findViewById<ListView>(R.id.stop_list_data)

        // A null query gives the list shown before anything is typed.
        val stopCursor = StopRepository.rawQuery(null)
        val stopListAdapter =
            StopListAdapter(requireContext(), stopCursor, null, requireActivity().supportFragmentManager)
        stopListView.adapter = stopListAdapter

        val searchText = root.findViewById<TextInputEditText>(R.id.search_stop_input)
        searchText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrEmpty()) {
                    // The icon is only cleared when the text goes from non-empty to empty; later
                    // empty callbacks leave it alone.
                    if (this@StopListFragment.searchText != null) {
                        this@StopListFragment.searchText = null
                        searchText.setCompoundDrawables(null, null, null, null)
                    }
                } else {
                    this@StopListFragment.searchText = editable
                    val context = requireContext()
                    // The delete icon is read from the theme attribute; the array is recycled
                    // immediately, as it must not be read afterwards.
                    val attributes: TypedArray =
                        requireContext().theme.obtainStyledAttributes(intArrayOf(R.attr.icon_delete))
                    val resourceId = attributes.getResourceId(0, -1)
                    attributes.recycle()
                    val drawable: Drawable? = ContextCompat.getDrawable(context, resourceId)
                    // setCompoundDrawables draws with the drawable's own bounds, so the icon needs
                    // this square size to appear.
                    drawable?.setBounds(
                        0, 0,
                        resources.getDimension(R.dimen.search_sort_icon_size).toInt(),
                        resources.getDimension(R.dimen.search_sort_icon_size).toInt()
                    )
                    searchText.setCompoundDrawables(null, null, drawable, null)
                }

                // After the field is cleared this is null, so the query matches the initial load.
                val searchText = this@StopListFragment.searchText?.toString()
                val cursor = StopRepository.rawQuery(searchText)
                // The query runs synchronously on the UI thread for each edit.
                stopListAdapter.changeCursor(cursor)
            }
        })
        searchText.setOnTouchListener(ClearTextTouchListener.INSTANCE)

        return root
    }

    override fun onDestroyView() {
        (view?.findViewById<ListView>(R.id.stop_list_data)?.adapter as? StopListAdapter)?.cursor?.close()
        super.onDestroyView()
    }

    /**
     * Declared after its use in onCreateView; it is null whenever the field is empty.
     */
    private var searchText: Editable? = null

    companion object {
        const val NONE = 0
    }
}
