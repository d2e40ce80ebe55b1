/*
 * Runs one of four click actions chosen by kind, casting the untyped owner and extra to what that
 * action needs. Kind 0 toggles AppState's grid flag, refreshes the tile button icon through
 * MainActivity and posts a RouteSelectedEvent. Kind 1 hands a route's id to the adapter's favorite
 * listener. Kind 2 publishes a trip's stops and route shapes to TransportViews, then notifies a
 * listener; any other kind reports the picked weekday and time and closes the dialog. Owner and
 * extra must match the kind, or the casts throw ClassCastException.
 */
package app.ui.click;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import by.braverel.transport.view.MainActivity;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import app.ui.dialog.StopTimeDialog;
import app.ui.dialog.TimeSelectionListener;
import app.ui.dialog.WeekdayTimePickerDialogFragment;

import event.RouteSelectedEvent;

import org.greenrobot.eventbus.EventBus;

import transit.model.Route;

import app.repository.ShapeRepository;

import state.AppState;

import org.threeten.bp.LocalTime;

import app.transit.Trip;

import app.ui.transport.MinskTimeUtils;
import app.ui.transport.TransportViews;

import app.ui.FavoritesAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ActionClickListener2 implements View.OnClickListener {

    public final Object owner;
    public final Object extra;
    /**
     * Values 0, 1 and 2 pick their own branch; every other value reaches the dialog branch.
     */
    public final int kind;

    public ActionClickListener2(Object owner, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                ImageButton tileButton = (ImageButton) extra;
                int i = MainActivity.DEFAULT_INT;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                AppState appState = AppState.INSTANCE;
                // Toggled before the icon update and the event post, so both see the new mode.
                AppState.isGridMode = !AppState.isGridMode;

                Intrinsics.checkNotNullExpressionValue(tileButton, "tileButton");
                activity.updateFavoriteIcon(tileButton);
                EventBus eventHub = EventBus.getDefault();
                eventHub.post(new RouteSelectedEvent());

                break;
            }
            case 1: {
                FavoritesAdapter adapter = (FavoritesAdapter) owner;
                Route route = (Route) extra;

                Intrinsics.checkNotNullParameter(adapter, "this$0");

                adapter.favoriteListener.setTripIndex(route.id);

                break;
            }
            case 2: {
                Trip trip = (Trip) owner;
                StopTimeDialog.Listener listener = (StopTimeDialog.Listener) extra;

                Intrinsics.checkNotNullParameter(trip, "$trip");
                Intrinsics.checkNotNullParameter(listener, "$listener");

                AppState appState = AppState.INSTANCE;
                // The trip's endpoints go into shared state before publishing, so readers of
                // AppState see this trip.
                AppState.fromPoint = trip.fromPoint;
                AppState.toPoint = trip.toPoint;

                // Each element of trip.data is a Triple whose second slot holds one leg's stops;
                // they are kept in leg order.
                Iterable pairs = trip.data;
                Collection destination = new ArrayList();
                for (Iterator iterator = pairs.iterator(); iterator.hasNext();) {
                    Object o = iterator.next();
                    Triple holder = (Triple) o;
                    destination.add((Trip.Stops) holder.getSecond());
                }
                List tripStops = (List) destination;

                Iterable stopList = trip.data;
                Collection destination2 = new ArrayList();
                for (Iterator iterator2 = stopList.iterator(); iterator2.hasNext();) {
                    Object o2 = iterator2.next();
                    Triple holder2 = (Triple) o2;
                    destination2.add((Route) holder2.getFirst());
                }
                Iterable routes = (List) destination2;

                Collection destination3 = new ArrayList();
                for (Iterator iterator3 = routes.iterator(); iterator3.hasNext();) {
                    Object item = iterator3.next();
                    Route route = (Route) item;
                    ShapeRepository shapeRepository = ShapeRepository.INSTANCE;
                    // A null route becomes id Integer.MIN_VALUE, so one shape lookup is added per
                    // leg and tripRoutes stays index-aligned with tripStops; for example legs [r1,
                    // null] give lookups for [r1.id, MIN_VALUE].
                    destination3.add(ShapeRepository.getByRouteId(route == null ? Integer.MIN_VALUE : route.id));
                }
                List tripRoutes = (List) destination3;

                TransportViews transportViews = TransportViews.INSTANCE;
                transportViews.publishTrips(tripStops, tripRoutes);
                // The listener runs only after TransportViews has both lists.
                listener.onTimeSelected();

                break;
            }
            default: {
                WeekdayTimePickerDialogFragment fragment = (WeekdayTimePickerDialogFragment) owner;
                Dialog dialog = (Dialog) extra;

                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");

                TimeSelectionListener callback = fragment.callback;
                // Without a callback nothing is reported, but the dialog is still dismissed.
                if (callback != null) {
                    Integer weekday = fragment.weekday;
                    MinskTimeUtils minskTimeUtils = MinskTimeUtils.INSTANCE;
                    LocalTime time = LocalTime.of(fragment.hourOfDay, fragment.minute);

                    Intrinsics.checkNotNullExpressionValue(time, "of(hourOfDay, minute)");
                    // The picked hour and minute are converted with MinskTimeUtils.toZoneTime;
                    // weekday is a nullable Integer and is passed on as is.
                    callback.onTimeSelected(weekday, minskTimeUtils.toZoneTime(time));
                }
                dialog.dismiss();

                break;
            }
        }
    }
}
