package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import app.event.RouteSelectionEvent;
import app.repository.ShapeRepository;
import app.transit.SelectedMarker;
import app.transit.ShapeWithStops;
import app.transit.StopsOnMap;
import transit.model.Shape;
import transit.model.Stop;
import u0.w_2;

/**
 * Confirms a route. It posts a RouteSelectionEvent with the matching stop marked, every stop from
 * transports shown on the map and the route's shape. Then it notifies the owner's listener and
 * closes the dialog.
 */
public final class ConfirmRouteClickListener implements View.OnClickListener {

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
        w_2.d(owner, "this$0");
        w_2.d(dialog, "$dialog");
        // first pair whose stop has the wanted id
        final Iterator iterator = transports.iterator();
        Object element;
        do {
            if (!iterator.hasNext()) {
                element = null;
                break;
            }
            element = iterator.next();
        } while (((Stop) ((f5.c_2) element).d).id != type);
        final f5.c_2 pair = (f5.c_2) element;
        Stop found = null;
        if (pair != null) {
            found = (Stop) pair.d;
        }

        final Stop stop = found;
        // With no matching stop, or with no shape for scheduleId, nothing is posted and the dialog
        // stays open.
        if (stop != null) {
            final ArrayList list = new ArrayList<>(g5.g_2.F(transports, 10));
            // routeStops keeps the order of transports. The ends of the ShapeWithStops are taken
            // from this list.
            for (Object item : transports) {
                list.add((Stop) ((f5.c_2) item).d);
            }
            final ArrayList routeStops = new ArrayList<>(list);
            final ShapeRepository repository = ShapeRepository.INSTANCE;
            final Shape routeShape = ShapeRepository.getByRouteId(id);
            if (routeShape != null) {
                t6.b_2.b().i(new RouteSelectionEvent(
                        new SelectedMarker(stop),
                        new StopsOnMap(routeStops, true),
                        b.f_2.k(
                                new ShapeWithStops[]{
                                        new ShapeWithStops(((Stop) g5.k_2.K(routeStops)).id, ((Stop) g5.k_2.N(routeStops)).id, routeShape)}
                        )));

                // The listener may be null. It is told before the dialog is dismissed.
                final StopTimeDialog.Listener listener = owner.listener;
                if (listener != null) {
                    listener.onTimeSelected();
                }
                dialog.dismiss();
            }
        }
    }

}
