/*
 * Toggles a stop's favorite state from a result row. The stop is looked up by id, the favorite
 * repository flips its state, and the row's star is swapped to the themed selected or plain icon.
 * The adapter's listener, if set, is then told which stop changed. An unknown stop id leaves
 * everything untouched.
 */
package app.nearest;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import by.braverel.transport.R;

import app.repository.FavoriteRepository;
import app.repository.StopRepository;
import app.stop.ObjectType;
import transit.model.Stop;

public final class FavoriteToggleListener
        implements View.OnClickListener {

    public final int stopId;
    public final ImageView imageView;
    public final LinearLayout layout;
    public final SearchResultAdapter owner;

    public FavoriteToggleListener(final int stopId, final ImageView imageView,
                                  final LinearLayout layout, final SearchResultAdapter owner) {
        this.stopId = stopId;
        this.imageView = imageView;
        this.layout = layout;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        final int stopId = this.stopId;
        final ImageView imageView = this.imageView;
        final View layout = this.layout;
        final SearchResultAdapter owner = this.owner;

        final Stop stop = StopRepository.INSTANCE.getById(stopId);
        if (stop != null) {
            // The returned flag picks the icon: true selects the filled favorite attribute, false
            // the plain one.
            final boolean isFavorite = FavoriteRepository.INSTANCE
                    .addOrRemoveFavorite(stop.id, ObjectType.STOP);
            final Context context = layout.getContext();
            final TypedArray icon = isFavorite ?
                    context.getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite_selected}) :
                    context.getTheme().obtainStyledAttributes(new int[]{R.attr.icon_favorite});
            // The resource id is read before the styled-attribute array is recycled; -1 is
            // returned if the theme lacks the attribute.
            imageView.setImageResource(icon.getResourceId(0, -1));
            icon.recycle();
            if (owner.listener != null) {
                owner.listener.onStopIdChanged(stopId);
            }
        }
    }

}
