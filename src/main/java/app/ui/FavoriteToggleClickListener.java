/*
 * Runs one of three unrelated click actions, chosen by kind, with the three Object fields cast to
 * the types each branch needs. Kind 0 asks a favorites adapter's listener to show a route for a
 * stop. Kind 1 toggles a route as a favorite from a RouteStopFragment and updates its icon from
 * the theme. Any other kind expands or collapses a trip parameter panel, rotates its arrow and
 * records the new state on the TripFragment.
 */
package app.ui;

import android.content.res.TypedArray;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.repository.FavoriteRepository;
import app.stop.ObjectType;
import app.transit.IntPair;
import app.transit.LocalizedRouteData;

import by.braverel.transport.R;

import java.util.List;

import transit.model.Stop;

public final class FavoriteToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public FavoriteToggleClickListener(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoritesAdapter adapter = (FavoritesAdapter) this.owner;
                IntPair pair = (IntPair) this.payload;
                Stop stop = (Stop) this.extra;
                adapter.favoriteListener.showRoute(pair, stop);
                return;
            }
            case 1: {
                List bothDirectionRoutes = (List) this.owner;
                RouteStopFragment fragment = (RouteStopFragment) this.payload;
                ImageView favoriteIcon = (ImageView) this.extra;
                // The route id comes from the list entry at the fragment's position; an index
                // outside the list throws.
                int routeId = ((LocalizedRouteData) bothDirectionRoutes.get(fragment.position)).routeId;
                TypedArray attributes;
                // addOrRemoveFavorite returns true when the route is now a favorite, which selects
                // the filled icon attribute.
                if (FavoriteRepository.addOrRemoveFavorite(routeId, ObjectType.ROUTE)) {
                    attributes = fragment.requireContext().getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite_selected});
                } else {
                    attributes = fragment.requireContext().getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite});
                }
                favoriteIcon.setImageResource(attributes.getResourceId(0, -1));
                // The TypedArray is recycled only after getResourceId has read it; -1 is the
                // fallback when the attribute is missing.
                attributes.recycle();
                return;
            }
            default: {
                RelativeLayout layout = (RelativeLayout) this.owner;
                ImageButton arrowButton = (ImageButton) this.payload;
                TripFragment tripFragment = (TripFragment) this.extra;
                layout.setVisibility(layout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                // Rotation reads the visibility just set: hidden gives 180 degrees and shown gives
                // 0, so a visible panel that becomes GONE turns its arrow to 180.
                arrowButton.animate().rotation(layout.getVisibility() == View.GONE ? 180.0F : 0.0F)
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                tripFragment.paramsVisible = layout.getVisibility() == View.VISIBLE;
                return;
            }
        }
    }
}
