/*
 * Toggles a trip as a favorite when its icon is clicked. The repository's boolean result picks the
 * selected or plain favorite icon from the current theme, which is then applied to the trip image.
 */
package app.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import by.braverel.transport.R;
import app.repository.FavoriteRepository;
import app.stop.ObjectType;
import app.transit.Trip;

public final class TripFavoriteClickListener implements View.OnClickListener {

    public final Trip trip;
    public final ImageView tripImage;
    public final View view;

    public TripFavoriteClickListener(Trip trip, ImageView tripImage, View view) {
        this.trip = trip;
        this.tripImage = tripImage;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        TypedArray a;
        if (FavoriteRepository.INSTANCE.addOrRemoveFavorite(trip, ObjectType.TRIP)) {
            // The icon comes from the stored view's context and theme, not from the clicked view
            // v.
            a = view.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite_selected});
        } else {
            a = view.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite});
        }
        // Defaults to -1 when the theme lacks the attribute; the TypedArray is recycled right
        // after reading.
        int attributeResourceId = a.getResourceId(0, -1);
        a.recycle();
        tripImage.setImageResource(attributeResourceId);
    }

}
