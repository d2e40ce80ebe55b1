/*
 * Shows route-number tabs over a ViewPager backed by RouteNumbersAdapter. populateTabs rebuilds
 * the adapter and every tab's custom view, and reselects the remembered tab. It runs when the view
 * is created and again on each RouteSelectedEvent received while the fragment is started. The
 * selected index lives in position, which is written to saved state and read back in onCreateView.
 * Selected tabs are styled by adapter.configureItemView, and unselected ones are shrunk and dimmed
 * here.
 */
package ui.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import by.braverel.transport.R
import app.repository.SettingRepository
import app.stop.Setting
import app.stop.TransportType
import com.google.android.material.tabs.TabLayout
import event.RouteSelectedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import theme.ThemeCache

class RouteListFragment : Fragment() {

    lateinit var tabLayout: TabLayout
    lateinit var adapter: RouteNumbersAdapter
    lateinit var viewPager: ViewPager
    /**
     * Index of the selected tab. The selection listener updates it, and it survives both state
     * saving and tab rebuilds.
     */
    var position = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_route_list, container, false)
        view.isClickable = true
        viewPager = view.findViewById(R.id.route_list_viewpager)

        // Without saved state the field keeps its current value: 0 at first, or the last selection
        // if the view is recreated.
        position = savedInstanceState?.getInt("position") ?: position

        tabLayout = view.findViewById<TabLayout>(R.id.route_list_tabs)
        // Linked before any adapter exists. When populateTabs later sets the adapter, the
        // TabLayout rebuilds its tabs from it, and only then are the custom views attached.
        tabLayout.setupWithViewPager(viewPager)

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
        // On this first call the selection listener is not registered yet, so select() does not
        // touch the field and the selected tab is styled inside populateTabs.
        populateTabs(position)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                position = tab.position
                tab.customView?.let {
                    adapter.configureItemView(it)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.let {
                    val image = it.findViewById<ImageView>(R.id.route_image)
                    val params = image?.layoutParams
                    // Unselected tabs return the route image to the small dimension sizes. The
                    // selected size is left to configureItemView.
                    params?.width = adapter.context.resources.getDimensionPixelSize(R.dimen.small_image_width)
                    params?.height = adapter.context.resources.getDimensionPixelSize(R.dimen.small_image_height)
                    image?.layoutParams = params

                    it.findViewById<TextView>(R.id.route_numbers)?.setTypeface(null, Typeface.NORMAL)
                    it.alpha = 0.8F
                    it.findViewById<TextView>(R.id.route_numbers)?.setShadowLayer(0F, 0F, 0F, Color.TRANSPARENT)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        return view
    }

    override fun onStart() {
        super.onStart()
        // Events are delivered only between onStart and onStop. A RouteSelectedEvent sent while
        // the fragment is stopped is not received here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // This is read back under the same "position" key in onCreateView.
        savedInstanceState.putInt("position", position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragmentByTime(clickEvent: RouteSelectedEvent) {
        populateTabs(position)
    }

    fun populateTabs(position: Int) {
        // A new adapter is created on every call, and this first assignment also initializes the
        // lateinit field used by the listeners.
        adapter = RouteNumbersAdapter(requireContext(), childFragmentManager)
        viewPager.adapter = adapter
        // Keeps every page alive. With zero pages, ViewPager still applies its minimum of 1.
        viewPager.offscreenPageLimit = adapter.count

        for (pos in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(pos)

            if (tab != null) {
                val customView = LayoutInflater.from(adapter.context).inflate(R.layout.item_list_route_tab, null, false) as LinearLayout
                // routes and labels are indexed by tab position, so each needs at least tabCount
                // entries. The cast requires each route to be a TransportType.
                customView.findViewById<ImageView>(R.id.route_image).setImageBitmap((adapter.routes[pos] as TransportType).bitmap)
                customView.layoutParams = LinearLayout.LayoutParams(adapter.itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

                val tabName = customView.findViewById<TextView>(R.id.route_numbers)
                // The theme setting is read once and cached
                if (ThemeCache.darkTheme == null) {
                    ThemeCache.darkTheme = try {
                        SettingRepository.getSettingByCode(Setting.SETTING_THEME).boolean
                    } catch (ignored: Exception) {
                        false
                    }
                }
                val darkTheme = ThemeCache.darkTheme!!
                tabName.setTextColor(ContextCompat.getColor(adapter.context, if (darkTheme) R.color.colorPrimary_Light else R.color.colorDark))
                tabName.text = adapter.labels[pos]
                customView.alpha = 0.8F
                tab.customView = customView
            }

            // The parameter shadows the field. If it is not below tabCount, no tab is selected or
            // styled here.
            if (pos == position) {
                tab?.select()
                tab?.customView?.let {
                    adapter.configureItemView(it)
                }
            }
        }
    }

}
