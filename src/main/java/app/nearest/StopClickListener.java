package app.nearest;

import android.view.View;

import app.repository.FavoriteRepository;
import app.repository.StopRepository;
import app.stop.ObjectType;
import app.transit.SelectedMarker;
import app.ui.transport.MinskTimeUtils;
import events.MarkerSelectedEvent;
import transit.model.Stop;

public final class StopClickListener implements View.OnClickListener {

    public final int stopId;

    public StopClickListener(final int stopId) {
        this.stopId = stopId;
    }

    @Override
    public final void onClick(final View view) {
        final int stopId = this.stopId;
        // The use count grows before the lookup, even when the stop id no longer resolves. The
        // event sent has no fixed time and uses the current schedule day.
        FavoriteRepository.INSTANCE.plusUse(stopId, ObjectType.STOP);
        final Stop stop = StopRepository.INSTANCE.getById(stopId);
        if (stop != null) {
            t6.b_2.b().f(
                    new MarkerSelectedEvent(new SelectedMarker(stop),
                            null, MinskTimeUtils.INSTANCE.getScheduleDayOfWeek()));
        }
    }

}
