/*
 * Builds a tabbed list screen from a ViewPager fed by TransportTabsAdapter and a TabLayout linked
 * to it. Each tab's default label is replaced by a custom view whose text color follows the cached
 * theme setting. The selection listener restyles titles and shows or hides the activity's
 * ic_tile_layout as the first tab gains or loses selection. It is registered before
 * setupWithViewPager, and the custom views are attached only after it, because setupWithViewPager
 * builds the tabs from the adapter titles. onResume shows the activity's ic_near_layout only when
 * both location permissions are granted.
 */
package ui.fragments

import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import by.braverel.transport.R
import by.braverel.transport.app.App
import app.repository.SettingRepository
import app.stop.Setting
import com.google.android.material.tabs.TabLayout
import theme.ThemeCache

class ListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        // A clickable root consumes touches on empty areas, so they do not pass to views beneath
        // this fragment.
        view.isClickable = true

        val viewPager = view.findViewById<ViewPager>(R.id.list_viewpager)
        val tabsAdapter = TransportTabsAdapter(requireContext(), childFragmentManager)
        viewPager.adapter = tabsAdapter
        // ViewPager treats a limit below 1 as 1, so neighbouring pages are still kept.
        viewPager.offscreenPageLimit = 0

        val tabLayout = view.findViewById<TabLayout>(R.id.list_tabs)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.let {
                    tabsAdapter.styleTabTitle(it)
                }

                // ic_tile_layout belongs to the activity. requireActivity throws if the fragment
                // is detached when the callback runs.
                if (tab.position == 0) {
                    requireActivity().findViewById<LinearLayout>(R.id.ic_tile_layout).visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.let {
                    it.findViewById<TextView>(R.id.tab_name)?.setTypeface(null, Typeface.NORMAL)
                    // Unselected tabs go back to the 0.8 alpha that new tab views start with.
                    it.alpha = 0.8F
                    it.findViewById<TextView>(R.id.tab_name)?.setShadowLayer(0F, 0F, 0F, Color.TRANSPARENT)
                }

                if (tab.position == 0) {
                    requireActivity().findViewById<LinearLayout>(R.id.ic_tile_layout).visibility = View.GONE
                }

            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        tabLayout.setupWithViewPager(viewPager)

        // The direct children of the TabLayout are its tab strip. Each one gets a 3×1 px divider
        // in colorDivider, with 40 px of padding, between tabs.
        for (i in 0 until tabLayout.childCount) {
            val tabView: View = tabLayout.getChildAt(i)
            if (tabView is LinearLayout) {
                tabView.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                val drawable = GradientDrawable()
                drawable.setColor(ContextCompat.getColor(tabLayout.context, R.color.colorDivider))
                drawable.setSize(3, 1)
                tabView.dividerPadding = 40
                tabView.dividerDrawable = drawable
            }
        }

        for (position in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(position)

            if (tab != null) {
                // A custom view is created for every tab, and its title is taken from the
                // adapter's page title for the same position.
                val customView = LayoutInflater.from(tabsAdapter.context).inflate(R.layout.item_list_tab, null, false) as LinearLayout
                val tabName = customView.findViewById<TextView>(R.id.tab_name)

                // The theme setting is read once and cached
                if (ThemeCache.darkTheme == null) {
                    // If the theme setting cannot be read, the light theme is used. ThemeCache
                    // keeps the result for the other fragments.
                    ThemeCache.darkTheme = try {
                        SettingRepository.getSettingByCode(Setting.SETTING_THEME).boolean
                    } catch (ignored: Exception) {
                        false
                    }
                }
                val darkTheme = ThemeCache.darkTheme!!
                tabName.setTextColor(ContextCompat.getColor(tabsAdapter.context, if (darkTheme) R.color.colorPrimary_Light else R.color.colorDark))
                tabName.text = tabsAdapter.getPageTitle(position)
                customView.alpha = 0.8F
                tab.customView = customView
            }

            // Tab 0 is already selected before its custom view exists, so onTabSelected never saw
            // that view. The view is styled here instead.
            if (position == 0) {
                tab?.customView?.let {
                    tabsAdapter.styleTabTitle(it)
                }
            }
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        val nearIcon: View? = activity?.findViewById<LinearLayout>(R.id.ic_near_layout)
        // The app's own pid and uid are checked. The icon is hidden unless both fine and coarse
        // location are granted.
        nearIcon?.visibility = if (App.accessors.app.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                        || App.accessors.app.checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) View.GONE else View.VISIBLE
    }
}
