/*
 * Handles two click actions chosen by kind. Kind 0 passes a stop id to the favorites adapter's
 * setSortOrder. Any other kind loads the stops and shape of the route at the RouteStopFragment's
 * position, posts them as a sticky StopsOnMapEvent, and then closes the fragment. When the route
 * has no shape nothing is posted and the fragment stays open.
 */
package app.ui;

import android.view.View;

import event.StopsOnMapEvent;
import app.repository.GetAllByRouteIdCoroutine;
import app.repository.ShapeRepository;
import app.transit.LocalizedRouteData;
import app.transit.ShapeWithStops;
import app.transit.StopsOnMap;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.greenrobot.eventbus.EventBus;

import transit.model.Shape;
import transit.model.Stop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RouteDirectionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public RouteDirectionClickListener(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoritesAdapter adapter = (FavoritesAdapter) this.owner;
                Stop stop = (Stop) this.payload;
                adapter.favoriteListener.setSortOrder(stop.id);
                return;
            }
            default: {
                List bothDirectionRoutes = (List) this.owner;
                RouteStopFragment fragment = (RouteStopFragment) this.payload;
                int routeId = ((LocalizedRouteData) bothDirectionRoutes.get(fragment.position)).routeId;
                List stops;
                try {
                    // runBlocking runs GetAllByRouteIdCoroutine on the calling thread and returns
                    // only once the stop list is loaded, so the click handler waits for it.
                    stops = (List) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> new GetAllByRouteIdCoroutine(routeId).invoke(cont));
                } catch (InterruptedException e) {
                    // An interrupt while waiting is rethrown unchecked as IllegalStateException.
                    throw new IllegalStateException(e);
                }
                ArrayList routeStops = new ArrayList<>(stops);
                Shape shape = ShapeRepository.getByRouteId(((LocalizedRouteData) bothDirectionRoutes.get(fragment.position)).routeId);
                if (shape != null) {
                    EventBus eventBus = EventBus.getDefault();
                    StopsOnMap stopsOnMap = new StopsOnMap(routeStops, true);
                    ShapeWithStops[] shapes = new ShapeWithStops[1];
                    // The shape is bounded by the first and last stops; CollectionsKt.first and
                    // last throw NoSuchElementException when the route has no stops.
                    int firstStopId = ((Stop) CollectionsKt.first(routeStops)).id;
                    int lastStopId = ((Stop) CollectionsKt.last(routeStops)).id;
                    shapes[0] = new ShapeWithStops(firstStopId, lastStopId, shape);
                    List shapeList = Arrays.asList(shapes);
                    // postSticky keeps the event on the bus, so subscribers that register after
                    // this post still receive it.
                    eventBus.postSticky(new StopsOnMapEvent(null, stopsOnMap, shapeList));
                    // Closing comes after posting, so the event is already on the bus when the
                    // route screen goes away.
                    RouteStopFragment.Navigator.close(fragment.getParentFragmentManager());
                }
                return;
            }
        }
    }
}
