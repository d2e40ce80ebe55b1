/*
 * Implements a full-screen search panel for choosing one endpoint of a trip. TripPointNavigator
 * adds the fragment over android.R.id.content under a fixed tag and removes any earlier copy
 * first. onCreateView takes the query from saved state or from the arguments and fills a
 * SearchResultAdapter from a blocking repository search. It re-queries on each text edit and keeps
 * the last non-empty text in searchText for onSaveInstanceState. A selected result is sent, with
 * isFrom, to a TripFragmentListener, and then the panel removes itself; the keyboard follows
 * resume, pause and hidden changes.
 */
package app.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.repository.EntityRepository
import app.repository.getStopAndAddressWithNameLikeValue
import app.repository.SettingRepository
import app.stop.Setting
import app.transit.SelectedMapPoint
import app.ui.click.SettingClickListener
import app.ui.click.ViewClickListener
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.app.App.accessors as App
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.runBlocking

class TripPointFragment : Fragment(), SearchResultAdapter.ResultSelectListener {

    /**
     * Implemented by whichever fragment onResultSelected finds; update gets the chosen label, its
     * point and which trip endpoint it fills.
     */
    interface TripFragmentListener {
        fun close()
        fun update(value: String?, point: SelectedMapPoint, isFrom: Boolean)
    }

    /**
     * Holds the Editable itself rather than a copy of its text, and is null while the field is
     * empty; the null check in the watcher relies on this.
     */
    var searchText: Editable? = null

    /**
     * Set only from the "is_from" argument, never from saved state, and passed unchanged to the
     * listener's update.
     */
    var isFrom = false

    companion object {
        @JvmField
        val navigator = TripPointNavigator()
    }

    class TripPointNavigator {

        /**
         * The text and direction travel as arguments so that onCreateView can read them again
         * after the fragment is recreated.
         */
        fun show(fm: FragmentManager, textValue: String, isFrom: Boolean) {
            val fragment = TripPointFragment()
            val bundle = Bundle()
            bundle.putString("text_value", textValue)
            bundle.putBoolean("is_from", isFrom)
            fragment.arguments = bundle
            removeExisting(fm)
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                    .add(android.R.id.content, fragment, "trip_point_fragment_tag")
                    .commit()
        }

        /**
         * Does nothing when no fragment carries the tag; it is also called after a result is
         * selected, to close the panel.
         */
        fun removeExisting(fm: FragmentManager) {
            val existingFragment = fm.findFragmentByTag("trip_point_fragment_tag")
            if (existingFragment != null) {
                fm.beginTransaction().setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                        .remove(existingFragment)
                        .commit()
            }
        }
    }

    /**
     * Resolves the themed icon_delete attribute to a drawable. Bounds are set explicitly because
     * setCompoundDrawables draws with the drawable's existing bounds, e.g. a 0-by-0 box unless
     * sized. A null drawable clears the end icon.
     */
    fun showClearIcon(searchEdit: TextInputEditText) {
        val context = requireContext()
        val attributes = requireContext().theme.obtainStyledAttributes(intArrayOf(R.attr.icon_delete))
        val resource = attributes.getResourceId(0, -1)
        attributes.recycle()
        val drawable = ContextCompat.getDrawable(context, resource)
        if (drawable != null) {
            val sizePx = resources.getDimension(R.dimen
                    .search_sort_icon_size).toInt()
            drawable.setBounds(0, 0, sizePx, sizePx)
        }
        searchEdit.setCompoundDrawables(null, null, drawable, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_trip_point, container, false)
        // Saved state wins; it holds null when the field was empty, so the arguments are used
        // instead.
        val stringToUse = savedInstanceState?.getString("text_value")
                ?: requireArguments().getString("text_value")
        isFrom = arguments?.getBoolean("is_from") ?: false
        val tripPointToolbar = rootView.findViewById<View>(R.id.trip_point_toolbar) as Toolbar
        (activity as AppCompatActivity).setSupportActionBar(tripPointToolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
        tripPointToolbar.setNavigationOnClickListener(ViewClickListener(this, 2))
        setHasOptionsMenu(true)
        rootView.isClickable = true

        val resultView = rootView.findViewById<View>(R.id.search_point_data) as ListView
        // The search runs on the calling thread through runBlocking. Empty text is sent as null,
        // the same as the watcher sends for a cleared field.
        val cursor = runBlocking {
            EntityRepository.stopAndAddressSearch(stringToUse?.takeIf { TextUtils.isEmpty(it).not() })
        }
        val adapter = SearchResultAdapter(requireContext(), cursor, this, requireActivity().supportFragmentManager)
        resultView.adapter = adapter

        val searchEdit = rootView.findViewById<View>(R.id.search_point) as TextInputEditText
        // The text is set before the watcher is attached, so it neither repeats the search nor
        // sets searchText.
        searchEdit.setText(SpannableStringBuilder(stringToUse))
        searchEdit.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The searchText check removes the clear icon only on the change from text to
                // empty, not on every empty callback.
                if (editable.isNullOrEmpty()) {
                    if (searchText != null) {
                        searchText = null
                        searchEdit.setCompoundDrawables(null, null, null, null)
                    }
                } else {
                    searchText = editable
                    showClearIcon(searchEdit)
                }
                // Every edit replaces the adapter's cursor with a fresh query on searchText, which
                // is null once the field is empty.
                adapter.changeCursor(runBlocking { EntityRepository.stopAndAddressSearch(searchText?.toString()) })
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }
        })

        // Returning false leaves the touch to the field's default handling.
        searchEdit.setOnTouchListener { _, _ -> false }

        val currentLocation = rootView.findViewById<LinearLayout>(R.id.current_point)
        // Current location is offered only when both location permissions are granted
        if (ContextCompat.checkSelfPermission(App.appContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (ContextCompat.checkSelfPermission(App.appContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            currentLocation.setOnClickListener(TripActionClickListener(rootView, this, 2))
        } else {
            currentLocation.visibility = View.GONE
        }

        val mapLocation = rootView.findViewById<LinearLayout>(R.id.map_point)
        // The map-pick row appears only when the SETTING_VIEW_TYPE setting is true; otherwise it
        // is removed from the layout.
        if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
            mapLocation.setOnClickListener(SettingClickListener(this, 4))
        } else {
            mapLocation.visibility = View.GONE
        }
        return rootView
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }
    override fun onResume() {
        super.onResume()
        showKeyboard()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Empties the menu so items added by the activity or other fragments are not shown on this
        // panel's toolbar.
        menu.clear()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (hidden) {
            hideKeyboard()
        } else {
            showKeyboard()
        }
    }

    /**
     * Focuses the field and restores the clear icon for existing text. The soft keyboard is
     * requested only while the fragment is not hidden, because onHiddenChanged also calls this
     * method.
     */
    fun showKeyboard() {
        val searchEdit = view?.findViewById<TextInputEditText>(R.id.search_point)
        searchEdit?.isFocusableInTouchMode = true
        searchEdit?.requestFocus()
        if (searchEdit?.text?.isNotEmpty() == true) {
            showClearIcon(searchEdit)
        }
        if (!isHidden) {
            val inputMgr = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
            inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard() {
        val inputMgr = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Passing the view's window token lets the input manager close the keyboard that belongs
        // to this panel.
        inputMgr.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves searchText, so a null is stored when the field is empty; this is read back with
        // getString in onCreateView.
        outState.putSerializable("text_value", searchText?.toString())
    }

    override fun onResultSelected(value: String?, point: SelectedMapPoint) {
        // First looks for the trip fragment by its tag, then looks among the child fragments of
        // the list fragment. If neither is found, the selection is dropped but the panel still
        // closes.
        var listener = parentFragmentManager.findFragmentByTag("trip_fragment_tag") as TripFragmentListener?
        if (listener == null) {
            val listFragment = parentFragmentManager.findFragmentByTag("list_fragment_tag")
            listener = listFragment?.childFragmentManager?.fragments?.firstOrNull { it is TripFragment }
                    as TripFragmentListener?
        }
        listener?.update(value, point, isFrom)
        // Removes the panel from the activity's manager, the same one the navigator used to add
        // it.
        navigator.removeExisting(requireActivity().supportFragmentManager)
    }
}

// First-commit spellings of members, kept through file-private aliases.
private suspend fun EntityRepository.stopAndAddressSearch(value: String?) = getStopAndAddressWithNameLikeValue(value)
/**
 * Supplies the application context that onCreateView uses for both location-permission checks.
 */
private fun App.Accessors.appContext() = app
