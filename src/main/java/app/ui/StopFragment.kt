/*
 * Shows one stop as a full-screen overlay with its name, a favorite icon and a tabbed pager of
 * route lists from StopTabsAdapter. Launcher.show passes the stop id in arguments and adds the
 * fragment over the activity content. onCreateView wires the pager to the tab strip and swaps each
 * generated tab for a custom view. Each custom view is tinted by the cached theme setting and
 * dimmed to 0.8 alpha, and the current one is styled by the adapter. StopTabListener keeps that
 * styling in step as the selection moves.
 */
package app.ui

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.viewpager.widget.ViewPager
import app.repository.FavoriteRepository
import app.repository.SettingRepository
import app.repository.StopRepository
import app.stop.ObjectType
import app.stop.Setting
import theme.ThemeCache
import app.ui.click.MultiClickListener
import app.ui.transport.IconClickListener
import app.ui.transport.TransportViews
import by.braverel.transport.R
import com.google.android.material.tabs.TabLayout

class StopFragment : Fragment() {
    companion object Launcher{
        fun show(fm: FragmentManager, stopId: Int){
            val fragment = StopFragment()

            val args = Bundle()
            args.putInt("stop_id", stopId)
            fragment.arguments = args

            fm.commit {
                setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                add(android.R.id.content, fragment, "stop_fragment_tag")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_stop, container, false) as LinearLayout

        val toolbar = fragmentView.findViewById<Toolbar>(R.id.stop_toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(MultiClickListener(this, 1))
        setHasOptionsMenu(true)

        // Clickable so that taps on this overlay do not fall through to the screen beneath it.
        fragmentView.isClickable = true

        val stopId = requireArguments().getInt("stop_id")

        val stopLayout = fragmentView.findViewById<LinearLayout>(R.id.stop_layout)
        val stopNameView = stopLayout.findViewById<TextView>(R.id.stop_name)
        val stopName = StopRepository.getLocalizedStopNameById(stopId)
        stopNameView.text = stopName

        val favoriteImage = fragmentView.findViewById<ImageView>(R.id.favorite_stop_image)
        // A favorite stop shows the theme's selected icon, read from the theme and recycled after
        // use. Otherwise the layout's default image stays.
        if(FavoriteRepository.isFavorite(stopId, ObjectType.STOP)){
            val attrs = requireContext().theme.obtainStyledAttributes(intArrayOf(R.attr.icon_favorite_selected))
            favoriteImage.setImageResource(attrs.getResourceId(0, -1))
            attrs.recycle()
        }
        favoriteImage.setOnClickListener(IconClickListener(stopId, favoriteImage, this, 1))

        val tabsViewPager = fragmentView.findViewById<ViewPager>(R.id.stop_route_viewpager)
        val adapter = StopTabsAdapter(requireContext(), stopId, childFragmentManager)
        tabsViewPager.adapter = adapter
        tabsViewPager.offscreenPageLimit = 0
        // The jump is not smoothly scrolled, so the starting tab is already current when the tabs
        // are built below.
        tabsViewPager.setCurrentItem(if(TransportViews.shouldOpenSecondTab()) 1 else 0, false)

        val stopTabs = fragmentView.findViewById<TabLayout>(R.id.stop_route_tabs)
        // Added before setupWithViewPager, which then builds one tab per adapter page from its
        // titles.
        stopTabs.addOnTabSelectedListener(StopTabListener(adapter))

        stopTabs.setupWithViewPager(tabsViewPager)
        TransportViews.styleDividers(stopTabs)

        // Tabs exist only after setupWithViewPager, so their custom views can only be set in this
        // loop.
        for(tabNum in 0 until stopTabs.tabCount) {
            val tab = stopTabs.getTabAt(tabNum)
            if(tab != null) {
                val inflater = LayoutInflater.from(adapter.context)
                val tabContainer =
                    inflater.inflate(R.layout.item_list_tab, null, false) as LinearLayout

                val tabName = tabContainer.findViewById<TextView?>(R.id.tab_name)
                tabName?.text = adapter.getPageTitle(tabNum)
                if (tabName != null) {
                    // the theme setting is read once and cached
                    if (ThemeCache.isDarkTheme == null) {
                        // A failed read falls back to false, so the dark text color is used.
                        ThemeCache.isDarkTheme = try {
                            SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean()
                        } catch (e: Exception) {
                            false
                        }
                    }
                    // Non-null here, because the block above fills it whenever it is null. A dark
                    // theme takes the light primary color; any other value takes the dark color.
                    val colorRes = if (ThemeCache.isDarkTheme!!) R.color.colorPrimary_Light else R.color.colorDark
                    tabName.setTextColor(ContextCompat.getColor(adapter.context, colorRes))
                }

                tabContainer.alpha = 0.8f
                tab.setCustomView(tabContainer)
            }

            // The starting tab was selected before its custom view existed, so no selection
            // callback styled it. It is styled here directly.
            if(tabNum == tabsViewPager.currentItem) {
                val view = tab?.customView
                if(view != null){
                    adapter.styleTabView(view)
                }
            }
        }

        return fragmentView
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    /**
     * Keeps tab looks in step with the selection. The newly selected tab is styled by the adapter.
     * The tab left behind goes back to normal weight, no shadow and 0.8 alpha, the look the loop
     * gives every tab.
     */
    class StopTabListener constructor(private val adapter: StopTabsAdapter): TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
        /**
         * Nothing changes when the current tab is tapped again.
         */
        override fun onTabReselected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val tabContainer = tab.customView
            if(tabContainer != null) {
                val tabName = tabContainer.findViewById<TextView?>(R.id.tab_name)
                tabName?.setTypeface(null, Typeface.NORMAL) //remove bold
                tabName?.setShadowLayer(0f, 0f, 0f, 0)
                tabContainer.alpha = 0.8f
            }
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            val view=  tab.customView
            if(view != null){
                adapter.styleTabView(view)
            }
        }
    }
}

// First-commit spellings of members, kept through file-private aliases.
private var ThemeCache.isDarkTheme: Boolean?
    get() = darkTheme
    set(value) { darkTheme = value }
