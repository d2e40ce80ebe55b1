/*
 * Toggles a schedule favorite, keyed by the route and stop pair, each time the star icon is
 * clicked. The repository's boolean result picks a themed icon attribute, which is resolved
 * through the fragment's theme and set on the image.
 */
package app.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import by.braverel.transport.R;
import app.repository.FavoriteRepository;
import app.stop.ObjectType;
import app.transit.IntPair;

public final class ScheduleFavoriteClickListener implements View.OnClickListener {

    public final int routeId;
    public final int stopId;
    public final ImageView favoriteImage;
    public final ScheduleFragment fragment;

    public ScheduleFavoriteClickListener(int routeId, int stopId, ImageView favoriteImage, ScheduleFragment fragment) {
        this.routeId = routeId;
        this.stopId = stopId;
        this.favoriteImage = favoriteImage;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        TypedArray a;
        // A true result shows the selected icon, and false shows the plain one.
        if (FavoriteRepository.INSTANCE.addOrRemoveFavorite(new IntPair(routeId, stopId), ObjectType.SCHEDULE)) {
            a = fragment.requireContext().getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite_selected});
        } else {
            a = fragment.requireContext().getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite});
        }
        // -1 is returned when the theme does not define the attribute.
        int attributeResourceId = a.getResourceId(0, -1);
        // The TypedArray must be recycled after use; its resource id has already been read.
        a.recycle();
        favoriteImage.setImageResource(attributeResourceId);
    }
}
