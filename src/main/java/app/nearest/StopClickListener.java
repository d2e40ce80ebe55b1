/*
 * Selects a stop on the map when its row is clicked. The use count is bumped first; then, if the
 * stop exists, a marker event is posted for it with no fixed time and the current schedule day.
 */
package app.nearest;

import android.view.View;

import app.repository.FavoriteRepository;
import app.repository.StopRepository;
import app.stop.ObjectType;
import app.transit.SelectedMarker;
import app.ui.transport.MinskTimeUtils;
import app.event.MarkerEvent;
import org.greenrobot.eventbus.EventBus;
import transit.model.Stop;

public final class StopClickListener implements View.OnClickListener {

    public final int stopId;

    public StopClickListener(final int stopId) {
        this.stopId = stopId;
    }

    @Override
    public final void onClick(final View view) {
        final int stopId = this.stopId;
        // Counting happens before the lookup, so an unknown id is still counted.
        FavoriteRepository.INSTANCE.plusUse(stopId, ObjectType.STOP);
        final Stop stop = StopRepository.INSTANCE.getById(stopId);
        if (stop != null) {
            EventBus.getDefault().post(
                    new MarkerEvent(new SelectedMarker(stop),
                            null, MinskTimeUtils.INSTANCE.getScheduleDayOfWeek()));
        }
    }

}
