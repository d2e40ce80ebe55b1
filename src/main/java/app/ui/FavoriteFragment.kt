/*
 * Shows the user's saved favorites as a sorted list and handles the item callbacks that come back
 * from that list. Favorites are loaded in onCreateView, ordered by the stored sort index and
 * handed to FavoritesAdapter with this fragment as its TripCallbacks target. Each callback either
 * toggles a favorite or records a use in FavoriteRepository. Toggles rebuild the view by detaching
 * and reattaching the fragment. The other callbacks update the map through MapListener, EventBus
 * and AppState, or open a stop, route or schedule fragment over android.R.id.content. mapListener
 * exists only between onAttach and onDetach, so every use of it is null-safe.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.event.MarkerEvent
import app.nearest.MapListener
import app.repository.AddressDataRepository
import app.repository.getAll
import app.repository.FavoriteRepository
import app.repository.SettingRepository
import app.repository.StopRepository
import state.AppState
import app.stop.ObjectType
import app.stop.Setting as SettingCode
import app.stop.StopType
import app.transit.IntPair
import app.transit.MapPoint
import app.transit.SelectedMapPoint
import app.transit.SelectedMarker
import app.transit.Trip
import app.ui.click.SettingClickListener
import app.ui.swipe.SwipeCallback
import app.ui.transport.TransportViews
import kotlin.jvm.internal.Ref.IntRef as SortHolder
import app.ui.TripFragment as SearchFragment
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import theme.ThemeCache
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.app.App.accessors as App
import by.braverel.transport.view.MainActivity
import transit.model.Favorite
import transit.model.Setting
import transit.model.Shape
import transit.model.Stop

/**
 * Фрагмент отображения любимого объекта
 */
class FavoriteFragment : Fragment(), TripCallbacks {

	/**
	 * Set only when the hosting activity implements MapListener and cleared on detach, so map
	 * notifications are silently skipped otherwise.
	 */
	@JvmField
	var mapListener: MapListener? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view = inflater.inflate(R.layout.fragment_favorite, container, false)

		val layoutParams = view.layoutParams
		// Inflating with a container gives the root parameters generated by that container, and
		// only margin-capable ones receive the action bar offset that keeps the list below the
		// bar.
		if (layoutParams is ViewGroup.MarginLayoutParams) {
			val marginParams = layoutParams as ViewGroup.MarginLayoutParams
			// Создаем TypedValue для хранения значения
			val typedValue = TypedValue()
			// Получаем высоту ActionBar из темы
			val actionBarHeight = if (App.getInstance().theme.resolveAttribute(
					android.R.attr.actionBarSize,
					typedValue,
					true
				)
			) {
				// Преобразуем в пиксели
				TypedValue.complexToDimensionPixelSize(
					typedValue.data,
					App.getInstance().resources.displayMetrics
				)
			} else {
				0 // Если не удалось получить значение
			}
			// Устанавливаем отступ сверху
			marginParams.setMargins(0, actionBarHeight, 0, 0)
			// Применяем изменения
			view.requestLayout()
		}

		// The theme flag is read from settings once and cached in ThemeCache for later fragments,
		// and a failing lookup is cached as false rather than retried.
		if (ThemeCache.isThemeApplied == null) {
			ThemeCache.isThemeApplied = try {
				SettingRepository.getSettingByCode(SettingCode.SETTING_THEME).isEnabled()
			} catch (e: Exception) {
				false
			}
		}
		if (ThemeCache.isThemeApplied!!) {
			val topBorder = view.findViewById<View>(R.id.top_border)
			topBorder.visibility = View.VISIBLE
		}

		(view.findViewById(R.id.empty_favorite_fragment) as LinearLayout).setOnClickListener(SettingClickListener(this, 1))
		// runBlocking holds the calling thread, here the UI thread, until the repository returns
		// every favorite.
		var favorites: List<Favorite> = runBlocking { getAll() }

		// With no favorites, nothing is configured: no spinner adapter, no list adapter and no
		// swipe helper, so the layout's own default visibility stays in place.
		if (favorites.isNotEmpty()) {
			val setting: Setting = SettingRepository.getSettingByCode(SettingCode.SETTING_FAVORITE_SORT)

			val spinnerSort: Spinner = view.findViewById(R.id.favorite_fragment_sort)
			val sortHolder = SortHolder()
			// The index is the position of the stored value in the setting's value list. For
			// values [a, b, c] with value c it is 2, which gives creation-date order. A missing
			// value yields -1 and falls to the unsorted branch, and 0 is used only when values is
			// null.
			sortHolder.index = setting.values?.indexOf(setting.value) ?: 0

			spinnerSort.adapter = SortSpinnerAdapter(
				requireContext(),
				resources.getStringArray(R.array.array_sort_by),
				sortHolder.index
			)

			spinnerSort.setSelection(sortHolder.index)
			// The same holder object goes to the listener, so the listener starts from the index
			// chosen here.
			spinnerSort.onItemSelectedListener = RouteSpinnerListener(sortHolder, setting, this)

			// Each index from 0 to 6 maps to one comparator, and sortedWith returns a new list,
			// leaving the loaded list untouched.
			favorites = when (sortHolder.index) {
				0 -> favorites.sortedWith(TypeComparator<Favorite>())
				1 -> favorites.sortedWith(TypeDescendingComparator<Favorite>())
				2 -> favorites.sortedWith(CreatedDateComparator<Favorite>())
				3 -> favorites.sortedWith(DescendingFirstComparator<Favorite>())
				4 -> favorites.sortedWith(UseComparator<Favorite>())
				5 -> favorites.sortedWith(DescendingSecondComparator<Favorite>())
				6 -> favorites.sortedWith(PositionComparator<Favorite>())
				else -> favorites
			}

			val recyclerViewLanguages = view.findViewById<RecyclerView>(R.id.favorite_recycler_view)
			val layoutManager = LinearLayoutManager(requireContext())
			layoutManager.orientation = RecyclerView.VERTICAL
			recyclerViewLanguages.layoutManager = layoutManager
			val adapter = FavoritesAdapter(
				requireContext(),
				this,
				favorites
			)
			recyclerViewLanguages.adapter = adapter

			val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
			// Passing a null theme resolves the drawable without theme attributes, and a null
			// result stops view creation with an exception.
			val customDivider = resources.getDrawable(R.drawable.divider_with_padding, null)
				?: throw IllegalArgumentException("Drawable cannot be null.")
			dividerItemDecoration.setDrawable(customDivider)
			recyclerViewLanguages.addItemDecoration(dividerItemDecoration)

			// Touch-driven reordering is attached only for index 6, the position-ordered sort.
			if (sortHolder.index == 6) {
				val callback = SwipeCallback(adapter)
				val helper = ItemTouchHelper(callback)
				helper.attachToRecyclerView(recyclerViewLanguages)
			}
		}

		return view
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (activity != null && activity is MapListener) {
			mapListener = activity as MapListener
		}
	}

	override fun onDetach() {
		super.onDetach()
		mapListener = null
	}

	/**
	 * Toggles the point's favorite state, then queues a detach and an attach as two ordered
	 * commits. The attach runs onCreateView again, so the list is reloaded from the repository. In
	 * map view while selecting, if the selected marker has this index, it is replaced by a plain
	 * point selection before the listener hears of the change.
	 */
	override fun addFavorite(index: Int, point: MapPoint) {
		FavoriteRepository.addOrRemoveFavorite(point, ObjectType.POINT)
		val fragmentManager: FragmentManager = parentFragmentManager

		val transaction: FragmentTransaction = fragmentManager.beginTransaction()
		transaction.detach(this)
		transaction.commit()

		fragmentManager.beginTransaction()
			.attach(this)
			.commit()

		if (SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE).isEnabled()) {
			if (AppState.selecting) {
				AppState.selectedMarker.let {
					if (it != null && index == it.id) {
						AppState.selectedMarker = null
						AppState.selectedMapPoint = SelectedMapPoint(point.point, StopType.POINT, null, null, null)
						mapListener?.onMapPointSelected()
					}
				}
			}
			mapListener?.onFavoriteChanged()
		}
	}

	/**
	 * Records a use of the point and, in map view only, posts a MarkerEvent for it with the given
	 * index.
	 */
	override fun removeFavorite(index: Int, point: MapPoint) {
		FavoriteRepository.plusUse(point, ObjectType.POINT)

		if (SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE).isEnabled()) {
			EventBus.getDefault().post(MarkerEvent(SelectedMarker(index, point.point, StopType.POINT), null, null))
		}
	}

	/**
	 * Records a use of the stop. In map view it posts a marker only if the stop id resolves.
	 * Otherwise it shows the system bars and opens StopFragment, which receives the id under
	 * stop_id, above all content with bottom animations.
	 */
	override fun selectTab(index: Int) {
		FavoriteRepository.plusUse(index, ObjectType.STOP)

		if (SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE).isEnabled()) {
			StopRepository.getById(index)?.let { EventBus.getDefault().post(MarkerEvent(SelectedMarker(it), null, null)) }
		} else {
			(activity as MainActivity?)?.showSystemBars()
			val fm = parentFragmentManager

			val fragment: Fragment = StopFragment()
			val args = Bundle()
			args.putInt("stop_id", index)
			fragment.setArguments(args)

			fm.beginTransaction()
				.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
				.add(android.R.id.content, fragment, "stop_fragment_tag")
				.commit()

			mapListener?.onFragmentOpened()
		}
	}

	/**
	 * Acts only when the id resolves to a stop. It toggles that stop's favorite, rebuilds this
	 * fragment and, in map view, reports the stop id to the listener.
	 */
	override fun setSortOrder(index: Int) {
		if (StopRepository.getById(index) != null) {
			FavoriteRepository.addOrRemoveFavorite(index, ObjectType.STOP)

			val fragmentManager = parentFragmentManager

			fragmentManager.beginTransaction()
				.detach(this)
				.commit()

			fragmentManager.beginTransaction()
				.attach(this)
				.commit()

			if (SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE).isEnabled()) {
				mapListener?.onStopIdChanged(index)
			}
		}
	}

	/**
	 * Records a use of the address and, in map view, posts its marker only when the address is
	 * found.
	 */
	override fun showTab(index: Int) {
		FavoriteRepository.plusUse(index, ObjectType.ADDRESS)

		if (SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE).isEnabled()) {
			AddressDataRepository.getById(index)?.let {
				EventBus.getDefault().post(MarkerEvent(SelectedMarker(index, it.coordinate, StopType.ADDRESS), null, null))
			}
		}
	}

	/**
	 * Toggles the address favorite and rebuilds. Map updates happen only in map view and only when
	 * the address resolves, and a matching selected marker turns into an address point selection
	 * that carries the index.
	 */
	override fun setDepartType(index: Int) {
		FavoriteRepository.addOrRemoveFavorite(index, ObjectType.ADDRESS)
		val fragmentManager: FragmentManager = parentFragmentManager

		val transaction: FragmentTransaction = fragmentManager.beginTransaction()
		transaction.detach(this)
		transaction.commit()

		fragmentManager.beginTransaction()
			.attach(this)
			.commit()

		if (SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE).isEnabled()) {
			AddressDataRepository.getById(index)?.let {
				if (AppState.selecting) {
					AppState.selectedMarker.let { marker ->
						if (marker != null && index == marker.id) {
							AppState.selectedMarker = null
							AppState.selectedMapPoint =
								SelectedMapPoint(it.coordinate, StopType.ADDRESS, index, null, null)
							mapListener?.onMapPointSelected()
						}
					}
				}
				mapListener?.onFavoriteChanged()
			}
		}
	}

	/**
	 * Unlike selectTab, this opens RouteStopFragment whatever the view type, passing the id as
	 * route_id.
	 */
	override fun setTripIndex(index: Int) {
		FavoriteRepository.plusUse(index, ObjectType.ROUTE)
		(activity as MainActivity?)?.showSystemBars()
		val fm = parentFragmentManager

		val fragment: Fragment = RouteStopFragment()
		val args = Bundle()
		args.putInt("route_id", index)
		fragment.setArguments(args)

		fm.beginTransaction()
			.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
			.add(android.R.id.content, fragment, "route_stop_fragment_tag")
			.commit()

		mapListener?.onFragmentOpened()
	}

	/**
	 * Toggles the route favorite and rebuilds this fragment. If a fragment tagged
	 * search_fragment_tag exists, it is rebuilt the same way through its own manager so it
	 * reflects the new state.
	 */
	override fun scrollToItem(index: Int) {
		FavoriteRepository.addOrRemoveFavorite(index, ObjectType.ROUTE)

		val fragmentManager: FragmentManager = parentFragmentManager
		fragmentManager.beginTransaction()
			.detach(this)
			.commit()

		fragmentManager.beginTransaction()
			.attach(this)
			.commit()

		val stopFragment: Fragment? = parentFragmentManager.findFragmentByTag("search_fragment_tag")
		if (stopFragment != null) {
			val transaction: FragmentTransaction = stopFragment.parentFragmentManager.beginTransaction()
			transaction.detach(stopFragment).commit()

			stopFragment.parentFragmentManager
				.beginTransaction()
				.attach(stopFragment)
				.commit()
		}
	}

	override fun showRoute(intPair: IntPair, stop: Stop) {
		FavoriteRepository.plusUse(intPair, ObjectType.SCHEDULE)
		// The sticky post keeps the marker event on the bus for subscribers that register after
		// this call.
		EventBus.getDefault().postSticky(MarkerEvent(SelectedMarker(stop), null, null))
		(activity as MainActivity?)?.showSystemBars()
		// The schedule is added through the activity's manager, not the parent manager used by the
		// other screens.
		val fm = requireActivity().supportFragmentManager
		val routeInfoFragment: Fragment = ScheduleFragment()
		val bundle = Bundle()
		bundle.putInt("route_id", intPair.first)
		bundle.putInt("stop_id", stop.id)
		bundle.putInt("position", Integer.MIN_VALUE)
		routeInfoFragment.setArguments(bundle)

		fm.beginTransaction()
			.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
			.add(android.R.id.content, routeInfoFragment, "schedule_fragment_tag")
			.commit()
	}

	/**
	 * Toggles the trip favorite and rebuilds. In list mode it scans the children of the
	 * list_fragment_tag fragment for the first TripFragment and notifies it; with no match the
	 * notification is skipped.
	 */
	override fun showTrip(trip: Trip) {
		FavoriteRepository.addOrRemoveFavorite(trip, ObjectType.TRIP)
		val fm = parentFragmentManager

		val transaction: FragmentTransaction = fm.beginTransaction()
		transaction.detach(this)
		transaction.commit()

		fm.beginTransaction()
			.attach(this)
			.commit()

		if (!SettingRepository.getSettingByCode(SettingCode.SETTING_VIEW_TYPE).isEnabled()) {
			var searchFragment: Fragment? = null
			val tabFragment: Fragment? = parentFragmentManager.findFragmentByTag("list_fragment_tag")
			if (tabFragment != null) {
				val tabFragments: List<Fragment>? = tabFragment.childFragmentManager?.fragments
				if (tabFragments != null) {
					for (tabFrag in tabFragments) {
						if (tabFrag is SearchFragment) {
							searchFragment = tabFrag
							break
						}
					}
				}
			}
			(searchFragment as ChangeListener?)?.onFavoritesUpdated()
		}
	}

	/**
	 * Toggles the schedule favorite for the route and stop pair, then rebuilds the list.
	 */
	override fun showRouteInfo(intPair: IntPair) {
		FavoriteRepository.addOrRemoveFavorite(intPair, ObjectType.SCHEDULE)
		val fragmentManager: FragmentManager = parentFragmentManager

		val transaction: FragmentTransaction = fragmentManager.beginTransaction()
		transaction.detach(this)
		transaction.commit()

		fragmentManager.beginTransaction()
			.attach(this)
			.commit()
	}

	/**
	 * Records a use of the trip and stores its endpoints in AppState. It clears any selected point
	 * and publishes the second element of each trip.data pair together with the shapes.
	 */
	override fun showTripShapes(trip: Trip, shapes: List<Shape>) {
		FavoriteRepository.plusUse(trip, ObjectType.TRIP)

		AppState.fromPoint = trip.fromPoint
		AppState.toPoint = trip.toPoint
		AppState.selectedMapPoint = null
		TransportViews.publishTrips(trip.data.map { it.second }, shapes)
	}

	/**
	 * Shows the sort bar and list and hides the no-data view; each lookup is skipped while no view
	 * exists.
	 */
	override fun reset() {
		view?.findViewById<LinearLayout>(R.id.favorite_fragment_sort_layout)?.visibility = View.VISIBLE
		view?.findViewById<LinearLayout>(R.id.favorite_fragment_no_data_found)?.visibility = View.GONE
		view?.findViewById<RecyclerView>(R.id.favorite_recycler_view)?.visibility = View.VISIBLE
	}

	companion object {
		/**
		 * Does nothing when no fragment carries favorite_fragment_tag, and otherwise removes it
		 * with the top exit animation.
		 */
		fun removeFavoriteFragment(fm: FragmentManager) {
			fm.findFragmentByTag("favorite_fragment_tag")?.let {
				fm.beginTransaction()
					.setCustomAnimations(R.anim.enter_top, R.anim.exit_top)
					.remove(it)
					.commit()
			}
		}
	}

	/**
	 * Implemented by fragments that must refresh when a favorite trip changes, as showTrip expects
	 * of TripFragment.
	 */
	interface ChangeListener {
		fun onFavoritesUpdated()
	}
}

// First-commit spellings of members, kept through file-private aliases.
private fun Setting.isEnabled() = getBoolean()
/**
 * Reads and writes ThemeCache.darkTheme, and null means the setting has not been read yet.
 */
private var ThemeCache.isThemeApplied: Boolean?
	get() = darkTheme
	set(value) { darkTheme = value }
/**
 * Holds the sort index in the element field of the shared holder.
 */
private var SortHolder.index: Int
	get() = element
	set(value) { element = value }
/**
 * True while AppState.showMarkerInfo is set, and gates the marker-to-point replacement in
 * addFavorite and setDepartType.
 */
private val AppState.selecting get() = showMarkerInfo
/**
 * Maps to AppState.selectedPoint, which is written on favorite toggles and cleared in
 * showTripShapes.
 */
private var AppState.selectedMapPoint: SelectedMapPoint?
	get() = selectedPoint
	set(value) { selectedPoint = value }
/**
 * Forwards to onDataLoading once a point selection replaces the marker.
 */
private fun MapListener.onMapPointSelected() = onDataLoading()
/**
 * Forwards to onViewTypeChanged after a favorite toggle in map view.
 */
private fun MapListener.onFavoriteChanged() = onViewTypeChanged()
/**
 * Forwards to onNavigationChanged after a stop or route screen is added.
 */
private fun MapListener.onFragmentOpened() = onNavigationChanged()
private fun App.Accessors.getInstance() = app
