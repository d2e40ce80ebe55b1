/*
 * Handles the confirm click of a stop-time dialog. It looks in transports for the first pair whose
 * Stop id equals routeType, loads the shape for scheduleId, and posts a sticky StopsOnMapEvent.
 * That event marks the matched stop as selected, carries the stops of all pairs in list order and
 * draws the shape from the first to the last stop. It then tells the owner's listener that a time
 * was chosen and dismisses the dialog; with no matching stop or no shape, the click changes
 * nothing and the dialog stays open.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import app.repository.ShapeRepository;
import app.transit.SelectedMarker;
import app.transit.ShapeWithStops;
import app.transit.StopsOnMap;
import transit.model.Shape;
import event.StopsOnMapEvent;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;
import transit.model.Stop;

public final class ConfirmRouteClickListener implements View.OnClickListener {

    /**
     * Each element is a kotlin Pair whose first value is a Stop; the order of this list becomes
     * the stop order sent to the map.
     */
    public final ArrayList transports;
    public final int routeType;
    public final StopTimeDialog owner;
    public final int scheduleId;
    public final Dialog dialog;

    public ConfirmRouteClickListener(StopTimeDialog owner, Dialog dialog, int routeType, ArrayList transports, int scheduleId) {
        this.owner = owner;
        this.dialog = dialog;
        this.routeType = routeType;
        this.transports = transports;
        this.scheduleId = scheduleId;
    }

    @Override
    public final void onClick(View v) {
        final StopTimeDialog owner = this.owner;
        final Dialog dialog = this.dialog;
        final int type = this.routeType;
        final Iterable transports = this.transports;
        final int id = this.scheduleId;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        // first pair whose stop has the wanted id
        final Iterator iterator = transports.iterator();
        Object element;
        do {
            if (!iterator.hasNext()) {
                // An exhausted iterator leaves element null, which is how a missing match reaches
                // the pair check below; an empty list ends here at once.
                element = null;
                break;
            }
            element = iterator.next();
        } while (((Stop) ((Pair) element).getFirst()).id != type);
        final Pair pair = (Pair) element;
        Stop found = null;
        if (pair != null) {
            found = (Stop) pair.getFirst();
        }

        final Stop stop = found;
        if (stop != null) {
            // The Stop of every pair is collected, not just the matched one, so the map receives
            // the whole sequence.
            final ArrayList list = new ArrayList<>();
            for (Object item : transports) {
                list.add((Stop) ((Pair) item).getFirst());
            }
            final ArrayList routeStops = new ArrayList<>(list);
            final ShapeRepository repository = ShapeRepository.INSTANCE;
            // When no shape exists for this id, nothing is posted, the listener is not called and
            // the dialog stays open.
            final Shape routeShape = ShapeRepository.getByRouteId(id);
            if (routeShape != null) {
                // postSticky keeps this as the latest event of its type in EventBus, so a
                // subscriber registering after the dialog closes still receives it. first and last
                // cannot fail here because routeStops holds at least the matched stop.
                EventBus.getDefault().postSticky(new StopsOnMapEvent(
                        new SelectedMarker(stop),
                        new StopsOnMap(routeStops, true),
                        CollectionsKt.listOf(
                                new ShapeWithStops[]{
                                        new ShapeWithStops(((Stop) CollectionsKt.first(routeStops)).id, ((Stop) CollectionsKt.last(routeStops)).id, routeShape)}
                        )));

                final StopTimeDialog.Listener listener = owner.listener;
                if (listener != null) {
                    listener.onTimeSelected();
                }
                dialog.dismiss();
            }
        }
    }

}
