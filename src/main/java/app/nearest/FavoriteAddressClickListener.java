/*
 * Posts a map-point selection for a stored address when its row is clicked. The address is looked
 * up by id at click time, and its coordinate, the ADDRESS type and the id are sent on the default
 * event bus.
 */
package app.nearest;

import android.view.View;

import app.repository.AddressDataRepository;
import app.transit.AddressWithCoordinate;
import app.stop.StopType;
import event.PointSelectedEvent;
import org.greenrobot.eventbus.EventBus;

public final class FavoriteAddressClickListener implements View.OnClickListener {

    public final int addressId;

    public FavoriteAddressClickListener(final int addressId) {
        this.addressId = addressId;
    }

    @Override
    public final void onClick(final View view) {
        final int addressId = this.addressId;
        final AddressWithCoordinate address = AddressDataRepository.getById(addressId);
        // An id with no stored address posts nothing.
        if (address != null) {
            EventBus.getDefault().post(
                    new PointSelectedEvent(address.coordinate, StopType.ADDRESS, addressId));
        }
    }

}
