/*
 * Shows a mixed list of favorites in a RecyclerView: schedules, routes, stops, trips, map points
 * and addresses. Each binding clears the holder's LinearLayout and inflates a row for that
 * favorite's type. It resolves the stored ids through the repositories, deletes favorites whose
 * referenced entity is missing, and leaves rows empty for items on hidden transports. The shared
 * flags make each of the two sticky UpdateEvent messages (outdated data, hidden data) post at most
 * once per adapter. Drag reordering arrives through moveItem, which persists the new order before
 * notifying the RecyclerView.
 */
package app.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.repository.FavoriteRepository
import app.repository.RouteRepository
import app.repository.ShapeRepository
import app.repository.StopRepository
import app.repository.AddressDataRepository
import app.repository.SettingRepository
import app.repository.UpdatePositionsCoroutine
import app.stop.ObjectType
import app.stop.Setting
import app.transit.IntPair
import app.transit.MapPoint
import app.transit.Trip
import app.ui.click.ActionClickListener2
import app.ui.transport.LocaleManager
import app.ui.transport.MinskTimeUtils
import app.ui.transport.TransportViews
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.app.App.accessors as App
import transit.model.Favorite
import app.touch.ItemMoveListener
import event.UpdateEvent
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.threeten.bp.format.TextStyle
import java.util.Collections

class FavoritesAdapter(private val context: Context, @JvmField val favoriteListener: TripCallbacks, favorites: List<Favorite>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemMoveListener {
	// The adapter reorders its own copy of the list.
	private val favorites: MutableList<Favorite> = favorites.toMutableList()
	/**
	 * These flags only ever go from false to true, so each message is posted at most once for the
	 * adapter's lifetime.
	 */
	private var outdatedNotified = false
	private var hiddenNotified = false
	private var hasHidden = false
	/**
	 * Once any binding ends with result false, this stays false for good.
	 */
	private var allValid = true

	/**
	 * View holder для отдельного элемента избранного.
	 */
	inner class FavoriteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	/**
	 * Moves an item by swapping neighbours one step at a time, which keeps the other items in
	 * order. For example, moving from 1 to 3 in [A,B,C,D] swaps (1,2) and then (2,3), giving
	 * [A,C,D,B]. Moving from 3 to 1 gives [A,D,B,C].
	 */
	override fun moveItem(fromPosition: Int, toPosition: Int) {
		if (fromPosition < toPosition) {
			for (i in fromPosition until toPosition) {
				Collections.swap(favorites, i, i + 1)
			}
		} else {
			for (i in fromPosition downTo toPosition + 1) {
				Collections.swap(favorites, i, i - 1)
			}
		}
        /**
         * runBlocking holds the calling thread until the new positions of the whole list are
         * saved, and only then is the move reported to the RecyclerView.
         */
        runBlocking { UpdatePositionsCoroutine(favorites).invoke() }
		notifyItemMoved(fromPosition, toPosition)
	}

	/**
	 * Связывание данных избранного и его визуального отображения.
	 *
	 * @param savedHolder holder
	 * @param position    позиция
	 */
	override fun onBindViewHolder(savedHolder: RecyclerView.ViewHolder, position: Int) {
		val localSavedHolder = savedHolder as FavoriteViewHolder
        var result = false
		val favorite = favorites[position]
		val layout = localSavedHolder.itemView as LinearLayout
		// Holders are recycled, so views and alpha left over from another favorite must be cleared
		// before building this row.
		layout.removeAllViews()
		layout.setAlpha(1.0F) // сброс
		when (favorite.type) {
			ObjectType.SCHEDULE -> run {
				// The pair holds the route id first and the stop id second; the code below deletes
				// the favorite if decoding fails or either entity is missing.
				val ids = FavoriteRepository.fromJson(favorite, IntPair::class.java)
				if (ids != null) {
					val route = RouteRepository.getById(ids.first)
					val stop = StopRepository.getById(ids.second)
					if (route != null && stop != null) {
						// Hidden items leave the row empty but count as valid, so they raise only
						// the hidden-data message, not the outdated one.
						if (App.hiddenTransports.contains(route.transport)) {
							hasHidden = true
							result = true
							return@run
						}
						result = true
						val itemRouteStop = LayoutInflater.from(context).inflate(R.layout.item_schedule, null)
						val ts = itemRouteStop.findViewById<View>(R.id.route_stop_name) as TextView
						ts.text = stop.getLocalizedName()
						val itemRouteNum = itemRouteStop.findViewById<LinearLayout>(R.id.item_route_with_data)
						TransportViews.bindRouteWithImage(itemRouteNum, route.name, route.getLocalizedName(), route.transport, null)
						itemRouteStop.setOnClickListener(FavoriteToggleClickListener(this, ids, stop, 0))
						val deleteButton = itemRouteStop.findViewById<ImageView>(R.id.favorite_schedule_delete_image)
						deleteButton.setOnClickListener(ToggleClickListener(this, ids, 0))
						layout.addView(itemRouteStop)
						favoriteListener.reset()
						return@run
					}
				}
				// The favorite is removed from storage, but it stays in this adapter's list and
				// its row stays empty.
				FavoriteRepository.delete(favorite.data, ObjectType.SCHEDULE)
				result = false
			}
			ObjectType.ROUTE -> run {
				// A null id and an unknown route lead to the same result: the favorite is deleted.
				val routeId = FavoriteRepository.fromJson(favorite, Int::class.java) as Int?
				val item = routeId?.let { RouteRepository.getById(it) }
				if (item == null) {
					FavoriteRepository.delete(favorite.data, ObjectType.ROUTE)
					result = false
					return@run
				}
				if (App.hiddenTransports.contains(item.transport)) {
					hasHidden = true
					result = true
					return@run
				}
				result = true
				val itemRoute = TransportViews.createFavoriteRouteView(context, item.id, item.name, item.getLocalizedName(), item.transport)
				itemRoute.setOnClickListener(ActionClickListener2(this, item, 1))
				layout.addView(itemRoute)
				// обработчики
				val imageViewMap = itemRoute.findViewById<ImageView>(R.id.favorite_route_image)
				imageViewMap.visibility = View.GONE
				val deleteImage = itemRoute.findViewById<ImageView>(R.id.favorite_route_delete_image)
				deleteImage.visibility = View.VISIBLE
				deleteImage.setOnClickListener(StopClickListener(this, item, 0))
				favoriteListener.reset()
			}
			ObjectType.STOP -> run {
				val stopId = FavoriteRepository.fromJson(favorite, Int::class.java) as Int?
				val stop = stopId?.let { StopRepository.getById(it) }
				if (stop == null) {
					FavoriteRepository.delete(favorite.data, ObjectType.STOP)
					result = false
					return@run
				}
				val routeStopItem = LayoutInflater.from(context).inflate(R.layout.item_stop, null)
				val linearLayoutRoutes = routeStopItem.findViewById<LinearLayout>(R.id.stop_routes_layout)
				// A false return from addRouteRows is handled like a hidden transport: the row
				// stays empty and hasHidden is set.
				if (TransportViews.addRouteRows(stop.id, linearLayoutRoutes, true)) {
					val stopName = routeStopItem.findViewById<TextView>(R.id.stop_name)
					stopName.text = stop.getLocalizedName()
					TransportViews.setSelectableBackground(routeStopItem)
					routeStopItem.setOnClickListener(ToggleClickListener(this, stop, 1))
					layout.addView(routeStopItem)
					val imageViewStop = routeStopItem.findViewById<ImageView>(R.id.favorite_stop_image)
					imageViewStop.visibility = View.GONE
					val deleteImageViewStop = routeStopItem.findViewById<ImageView>(R.id.favorite_stop_delete_image)
					deleteImageViewStop.visibility = View.VISIBLE
					deleteImageViewStop.setOnClickListener(RouteDirectionClickListener(this, stop, 0))
					result = true
				} else {
					hasHidden = true
					result = true
					return@run
				}
				favoriteListener.reset()
			}
			ObjectType.TRIP -> run {
				val trip = FavoriteRepository.fromJson(favorite, Trip::class.java)
				// An undecodable trip is counted as outdated but, unlike the other types, is not
				// deleted here.
				if (trip == null) {
					result = false
					return@run
				}
				val routesCount = trip.data.count { it.first != null }
				// Segments with no route look up Int.MIN_VALUE. The counts below match only if
				// every routed segment has a shape and those lookups return null. For example, 2
				// routed segments with 1 shape found gives 2 ≠ 1, so the trip is deleted.
				val shapes = trip.data.map { ShapeRepository.getByRouteId(it.first?.id ?: Int.MIN_VALUE) }
				val shapesCount = shapes.count { it != null }
				if (routesCount != shapesCount) {
					FavoriteRepository.delete(favorite.data, ObjectType.TRIP)
					result = false
					return@run
				}
				else if (trip.data.any { it.first?.let { route -> App.hiddenTransports.contains(route.transport) } == true }) {
					hasHidden = true
					result = true
					return@run
				}
				val itemRouteStop = TransportViews.createTripView(trip, context) // view для элемента
				// The date label is set for every trip except one made of a single segment with no
				// route.
				if (trip.data.size != 1 || trip.data.size == 1 && trip.data[0].first != null) {
					// день недели
					val dayOfWeekTrip = trip.date.dayOfWeek
					if (dayOfWeekTrip.value in 1..7) {
						val dateTripText = itemRouteStop.findViewById<View>(R.id.trip_date) as TextView
						// установка дня недели
						if (trip.date.year < 2020) {
							val dayOfWeek = trip.date.dayOfWeek
							val dayOfWeekString = dayOfWeek.getDisplayName(TextStyle.FULL, LocaleManager.getCurrentLocale())
							val dayOfWeekTitle = dayOfWeekString[0].toString().uppercase() + dayOfWeekString.substring(1)
							dateTripText.text = dayOfWeekTitle
						} else {
							dateTripText.text = MinskTimeUtils.formatDate(trip.date) + ", " + trip.date.dayOfWeek.getDisplayName(TextStyle.FULL, LocaleManager.getCurrentLocale())
						}
					}
				}
				// A click handler for the row is attached only in the compact view type; otherwise
				// only the delete button reacts.
				if (TransportViews.isCompactViewType()) {
					itemRouteStop.setOnClickListener(TripShapesClickListener(this, trip, shapes))
				}
				// обработчики
				val imageViewTrip = itemRouteStop.findViewById<ImageView>(R.id.favorite_trip_image)
				imageViewTrip.visibility = View.GONE
				val deleteImageViewTrip = itemRouteStop.findViewById<ImageView>(R.id.favorite_trip_delete_image)
				deleteImageViewTrip.visibility = View.VISIBLE
				deleteImageViewTrip.setOnClickListener(TripActionClickListener(this, trip, 0))
				layout.addView(itemRouteStop)
				favoriteListener.reset()
				result = true
			}
			ObjectType.POINT -> run {
				val point = FavoriteRepository.fromJson(favorite, MapPoint::class.java)
				if (point == null) {
					result = false
					return@run
				}
				val itemPointAddress = LayoutInflater.from(context).inflate(R.layout.item_point_address, null)
				val outValue = TypedValue()
				itemPointAddress.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
				itemPointAddress.foreground = ContextCompat.getDrawable(itemPointAddress.context, outValue.resourceId)

				val addressName = itemPointAddress.findViewById<TextView>(R.id.address_name)
				// A point saved without a name falls back to the generic point_on_map string.
				addressName.text = point.name ?: context.getString(R.string.point_on_map)
				// The row is clickable only when the view-type setting is true; the delete button
				// is wired regardless.
				if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBooleanValue()) {
					itemPointAddress.setOnClickListener(TripButtonClickListener(this, favorite, point, 0))
				}
				// обработчики
				val imageViewAddress = itemPointAddress.findViewById<ImageView>(R.id.favorite_point_address_image)
				imageViewAddress.visibility = View.GONE
				val deleteImageViewAddress = itemPointAddress.findViewById<ImageView>(R.id.favorite_point_address_delete_image)
				deleteImageViewAddress.visibility = View.VISIBLE
				deleteImageViewAddress.setOnClickListener(FavoriteClickListener2(this, favorite, point, 0))
				layout.addView(itemPointAddress)
				favoriteListener.reset()
				result = true
			}
			ObjectType.ADDRESS -> run {
				val addressId = FavoriteRepository.fromJson(favorite, Int::class.java) as Int?
				val address = addressId?.let { AddressDataRepository.getById(it) }
				if (address == null) {
					FavoriteRepository.delete(favorite.data, ObjectType.ADDRESS)
					result = false
					return@run
				}
				val itemPointAddress = LayoutInflater.from(context).inflate(R.layout.item_point_address, null)
				// добавление эффекта при нажатии
				val outValue = TypedValue()
				itemPointAddress.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
				itemPointAddress.foreground = ContextCompat.getDrawable(itemPointAddress.context, outValue.resourceId)

				val addressName = itemPointAddress.findViewById<TextView>(R.id.address_name)
				addressName.text = address.name
				if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBooleanValue()) {
					itemPointAddress.setOnClickListener(StopClickListener(this, address, 1))
				}
				// обработчики
				val imageViewAddress = itemPointAddress.findViewById<ImageView>(R.id.favorite_point_address_image)
				imageViewAddress.visibility = View.GONE
				val deleteImageViewAddress = itemPointAddress.findViewById<ImageView>(R.id.favorite_point_address_delete_image)
				deleteImageViewAddress.visibility = View.VISIBLE
				deleteImageViewAddress.setOnClickListener(FavoriteClickListener(this, address, 0))
				layout.addView(itemPointAddress)
				favoriteListener.reset()
				result = true
			}
		}
		// при скрытом/неактуальном элементе сообщаем об этом один раз
		allValid = result && allValid
		if (!outdatedNotified && !allValid) {
			// postSticky keeps the event available to subscribers that register later.
			EventBus.getDefault().postSticky(UpdateEvent(3, R.string.outdated_data_message, false))
			outdatedNotified = true
		}
		if (!hiddenNotified && hasHidden) {
			EventBus.getDefault().postSticky(UpdateEvent(3, R.string.hidden_data_message, false))
			hiddenNotified = true
		}
	}

	/**
	 * Объявление класса холдера.
	 *
	 * @param parent   parent
	 * @return FavoriteViewHolder
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = FavoriteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_favorite, null, false) as LinearLayout)

	/**
	 * Получение количества элементов в списке избранного.
	 *
	 * @return размер списка
	 */
	override fun getItemCount(): Int {
		return favorites.size
	}


}

// First-commit spellings of members, kept through file-private aliases.
private fun transit.model.Setting.getBooleanValue() = getBoolean()
/**
 * Lets route.name in this file read the route's num property.
 */
private val transit.model.Route.name get() = num
/**
 * Lets App.hiddenTransports in this file read the application class's cachedItems; the import
 * alias makes App refer to the accessors object.
 */
private val App.Accessors.hiddenTransports get() = by.braverel.transport.app.App.cachedItems
