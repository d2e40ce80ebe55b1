/*
 * Serves two screens from one click listener, with kind choosing the branch and owner and payload
 * cast to what that branch needs. Kind 0 forwards an address id from a favorites row to the
 * adapter's favorite listener. Any other kind toggles the StopShortFragment's stop as a favorite,
 * swaps the favorite icon to the themed selected or plain drawable, and notifies the host activity
 * through onViewTypeChanged.
 */
package app.ui;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import app.nearest.MapListener;
import app.nearest.StopShortFragment;
import app.repository.FavoriteRepository;
import app.stop.ObjectType;
import app.transit.AddressWithCoordinate;

import by.braverel.transport.R;

import transit.model.Stop;

public final class FavoriteClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Must match kind: a FavoritesAdapter for 0 and a StopShortFragment otherwise, or the cast
     * throws on click.
     */
    public final Object owner;
    public final Object payload;

    public FavoriteClickListener(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoritesAdapter favoritesAdapter = (FavoritesAdapter) this.owner;
                AddressWithCoordinate addressWithCoordinate = (AddressWithCoordinate) this.payload;
                favoritesAdapter.favoriteListener.setDepartType(addressWithCoordinate.addressId);
                return;
            }
            default: {
                StopShortFragment stopShortFragment = (StopShortFragment) this.owner;
                ImageView imageView = (ImageView) this.payload;
                Stop stop = stopShortFragment.stop;
                // The result is the stop's new favorite state and decides which theme attribute
                // gets resolved.
                boolean favorite = FavoriteRepository.addOrRemoveFavorite(stop.id, ObjectType.STOP);
                Resources.Theme theme = stopShortFragment.requireContext().getTheme();
                TypedArray obtainStyledAttributes = theme.obtainStyledAttributes(favorite
                        ? new int[]{R.attr.icon_favorite_selected}
                        : new int[]{R.attr.icon_favorite});
                imageView.setImageResource(obtainStyledAttributes.getResourceId(0, -1));
                // Recycling releases the TypedArray once its single resource id has been read.
                obtainStyledAttributes.recycle();
                // The activity is null when the fragment is detached, and it must implement
                // MapListener for the cast to succeed.
                MapListener mapListener = (MapListener) stopShortFragment.getActivity();
                if (mapListener != null) {
                    mapListener.onViewTypeChanged();
                }
                return;
            }
        }
    }
}
