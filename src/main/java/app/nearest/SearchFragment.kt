/*
 * Builds a search screen that sits below the action bar and hosts a SearchResultsFragment as a
 * child. The text field drives everything: each edit stores the query, shows or removes a trailing
 * delete icon, and asks the child fragment to reload its results. The keyboard is shown on resume
 * or when the fragment is unhidden, and hidden on pause or when hidden. If the host activity
 * implements MapListener, it is captured on attach and dropped when the view is destroyed. The
 * companion helper removes the fragment tagged "search_fragment_tag" with a slide animation.
 */
package app.nearest

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import by.braverel.transport.R
import by.braverel.transport.app.App
import app.ui.click.FragmentClickListener
import com.google.android.material.textfield.TextInputEditText

class SearchFragment : Fragment() {

    /**
     * Set only in onCreateView, so onHiddenChanged or the text watcher must not run before the
     * view exists, or the lateinit access throws.
     */
    private lateinit var searchResultFragment: SearchResultsFragment
    @JvmField
    var mapListener: MapListener? = null
    /**
     * Holds the last non-empty text, or null when the field is empty; it also records whether the
     * delete icon is currently shown.
     */
    private var searchText: Editable? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_search, container, false)
        // A new child is created on every onCreateView, and the field is reassigned, so later
        // calls always reach the newest child.
        searchResultFragment = SearchResultsFragment()
        childFragmentManager.beginTransaction()
            .add(R.id.search_item_fragment, searchResultFragment)
            .commit()

        // The root only has layout params when the container supplied them during inflation; with
        // a null container the margin step is skipped.
        root.layoutParams?.takeIf { it is ViewGroup.MarginLayoutParams }?.let {
            (it as ViewGroup.MarginLayoutParams).apply {
                val outValue = TypedValue()
                // resolveAttribute returns false if the theme lacks actionBarSize; on success the
                // dimension is converted to pixels, e.g. 56dp at density 3.0 gives 168 px.
                val actionBarSize = App.accessors.app.theme.resolveAttribute(
                    android.R.attr.actionBarSize,
                    outValue,
                    true
                )
                val topMargin = if (actionBarSize) {
                    TypedValue.complexToDimensionPixelSize(
                        outValue.data,
                        App.accessors.app.resources.displayMetrics
                    )
                } else {
                    0
                }
                setMargins(0, topMargin, 0, 0)
            }
            root.requestLayout()
        }

        val closeButton = root.findViewById<LinearLayout>(R.id.empty_search_fragment)
        val searchText = root.findViewById<TextInputEditText>(R.id.search_text_input)
        // The local searchText shadows the property, so the field itself is reached through
        // this@SearchFragment.
        searchText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                if (editable.isNullOrEmpty()) {
                    // Only the change from non-empty to empty clears the icon, so repeated empty
                    // callbacks do no extra work.
                    if (this@SearchFragment.searchText != null) {
                        this@SearchFragment.searchText = null
                        searchText.setCompoundDrawables(null, null, null, null)
                    }
                } else {
                    this@SearchFragment.searchText = editable
                    val context = requireContext()
                    // The delete icon comes from the theme attribute; the array is recycled right
                    // after its single read, since it must not be used once returned.
                    val attributes: TypedArray =
                        requireContext().theme.obtainStyledAttributes(intArrayOf(R.attr.icon_delete))
                    val resourceId = attributes.getResourceId(0, -1)
                    attributes.recycle()
                    val drawable: Drawable? = ContextCompat.getDrawable(context, resourceId)
                    // setCompoundDrawables uses the drawable's own bounds, so without this square
                    // size the icon would not be drawn.
                    drawable?.setBounds(
                        0, 0,
                        resources.getDimension(R.dimen.search_sort_icon_size).toInt(),
                        resources.getDimension(R.dimen.search_sort_icon_size).toInt()
                    )
                    searchText.setCompoundDrawables(
                        null,
                        null,
                        drawable,
                        null
                    )
                }

                // This runs for empty text too, so clearing the field sends a null query and the
                // results reset.
                searchResultFragment.updateResults(this@SearchFragment.searchText?.toString())
            }
        })

        searchText.setOnTouchListener(ClearButtonTouchListener(this@SearchFragment, searchText))

        closeButton.setOnClickListener(
            FragmentClickListener(
                this@SearchFragment,
                3
            )
        )

        return root
    }

    /**
     * The listener is cleared with the view but only set again in onAttach.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapListener = null
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        focusAndShowKeyboard()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val hostActivity = activity
        if (hostActivity is MapListener) {
            mapListener = hostActivity
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            hideKeyboard()
        } else {
            focusAndShowKeyboard()
            // Unhiding re-sends the stored query so the results match the text still in the field.
            searchResultFragment.updateResults(searchText?.toString())
        }
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no view, the token is null and no window is targeted.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun focusAndShowKeyboard() {
        view?.findViewById<TextInputEditText>(R.id.search_text_input)?.apply {
            // Focus in touch mode must be enabled for requestFocus to take effect on a touch
            // device.
            isFocusableInTouchMode = true
            requestFocus()
        }.apply {
            // The keyboard is only requested while the fragment is visible, since onResume also
            // runs for hidden fragments.
            if (!isHidden) {
                val inputManager =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.SHOW_IMPLICIT)
                inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    companion object {
        fun removeSearchFragment(fragmentManager: FragmentManager) {
            // Nothing happens if no fragment carries the tag; otherwise removal runs with enter
            // and exit animations once the asynchronous commit executes.
            val searchFragment = fragmentManager.findFragmentByTag("search_fragment_tag") ?: return
            fragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.enter_top, R.anim.exit_top)
                remove(searchFragment)
                commit()
            }

        }
    }
}
