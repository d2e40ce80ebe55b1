/*
 * Handles a click on a favourite icon by toggling a favourite through FavoriteRepository and
 * swapping the icon to the selected or plain theme drawable. The mode chosen at construction
 * decides how id and owner are read: as a route id and a Context, or as a stop id and a
 * StopFragment. Only the stop branch also tells the hosting activity which stop changed.
 */
package app.ui.transport;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.nearest.MapListener;
import app.repository.FavoriteRepository;
import app.repository.RouteRepository;
import app.stop.ObjectType;
import app.ui.StopFragment;

import by.braverel.transport.R;

import transit.model.Route;

import kotlin.jvm.internal.Intrinsics;

public final class IconClickListener implements View.OnClickListener {
    // 0 toggles a route favourite; any other value toggles a stop favourite
    public final int mode;
    /**
     * Route id in mode 0, stop id in any other mode.
     */
    public final int id;
    public final ImageView imageView;
    /**
     * Must be a Context in mode 0 and a StopFragment otherwise; the casts in onClick throw
     * ClassCastException on a mismatch.
     */
    public final Object owner;

    public IconClickListener(int id, ImageView imageView, Object owner, int mode) {
        this.mode = mode;
        this.id = id;
        this.imageView = imageView;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        int iconRes = R.attr.icon_favorite_selected;
        switch (mode) {
            case 0: {
                int routeId = this.id;
                ImageView imageView = this.imageView;
                Context context = (Context) this.owner;
                Intrinsics.checkNotNullParameter(context, "$context");
                Route route = RouteRepository.getById(routeId);
                // An unknown route id leaves both the favourite and the icon unchanged.
                if (route != null) {
                    FavoriteRepository favoriteRepository = FavoriteRepository.INSTANCE;
                    // A true result picks the selected icon attribute, a false one the plain
                    // attribute.
                    if (FavoriteRepository.addOrRemoveFavorite(route.id, ObjectType.ROUTE)) {
                        iconRes = TransportViews.INSTANCE
                                .getThemeAttrResource(context, R.attr.icon_favorite_selected);
                    } else {
                        iconRes = TransportViews.INSTANCE
                                .getThemeAttrResource(context, R.attr.icon_favorite);
                    }
                    imageView.setImageResource(iconRes);
                }
                return;
            }
            default: {
                int stopId = this.id;
                ImageView imageView = this.imageView;
                Fragment fragment = (StopFragment) this.owner;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                FavoriteRepository favoriteRepository = FavoriteRepository.INSTANCE;
                boolean favorite = FavoriteRepository.addOrRemoveFavorite(stopId, ObjectType.STOP);
                TypedArray attributes = fragment.requireContext().getTheme().obtainStyledAttributes(
                        new int[]{favorite ? R.attr.icon_favorite_selected : R.attr.icon_favorite});
                Intrinsics.checkNotNullExpressionValue(attributes, "context.theme.obtainStyl\u2026es(intArrayOf(attribute))");
                // If the theme lacks the attribute, the resource id falls back to -1.
                imageView.setImageResource(attributes.getResourceId(0, -1));
                // The TypedArray is recycled only after its resource id has been read.
                attributes.recycle();

                // A fragment with no activity yields null and skips the callback, while an
                // activity that is not a MapListener makes this cast throw.
                MapListener mapListener = (MapListener) fragment.getActivity();
                if (mapListener != null) {
                    mapListener.onStopIdChanged(stopId);
                }
                return;
            }
        }
    }
}
