/*
 * Shows a bottom card for a tapped map point or stored address, with a title, trip buttons and a
 * favorite star, and lets a plain point be saved as a named favorite. onCreateView reads the
 * marker id, marker type and point from the arguments and resolves the title from the address or
 * favorite repositories. It then reports the point and the card height to the hosting activity.
 * showSelectedMarker and showUnselectedMarker swap the star and move the shared AppState selection
 * between a selected marker and a plain selected point. onNameSelected, the name dialog callback,
 * stores the point as a favorite and then selects it.
 */
package app.nearest;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;

import app.repository.AddressDataRepository;
import app.repository.FavoriteIdByDataCoroutine;
import app.repository.FavoriteRepository;
import app.stop.ObjectType;
import app.stop.StopType;
import app.transit.AddressWithCoordinate;
import app.transit.MapPoint;
import app.transit.SelectedMapPoint;
import app.transit.SelectedMarker;
import app.ui.FavoriteActionClickListener;
import app.ui.dialog.FavoriteNameDialogFragment;
import app.ui.transport.TransportViews;
import by.braverel.transport.R;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import state.AppState;
import transit.model.Favorite;

public final class PointAddressFragment extends TripButtonFragment
        implements FavoriteNameDialogFragment.NameCallback {

    public TextView textView;

    public ImageView favImage;

    /**
     * A null markerId means an unsaved point; otherwise it is an address id or a favorite id,
     * depending on the marker type.
     */
    public Integer markerId;

    public LatLng point;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // A missing "marker_id" key leaves markerId null rather than 0, which later selects the
        // generic "point on map" title.
        this.markerId = requireArguments().containsKey("marker_id") ?
                requireArguments().getInt("marker_id") : null;
        final StopType markerType = (StopType) requireArguments().getSerializable("marker_type");
        // Missing type or point arguments end creation with a null view before anything is
        // inflated.
        if (markerType == null) {
            return null;
        }

        final LatLng point = requireArguments().getParcelable("point");
        if (point == null) {
            return null;
        }

        this.point = point;

        View view = inflater.inflate(R.layout.fragment_point_address, container, false);

        updateTripButtons(view, this.point, false);
        final RelativeLayout layout = view.findViewById(R.id.item_point_address_layout);
        // Only the left padding is replaced with the stop_padding dimension; the other sides keep
        // their layout values.
        layout.setPadding((int) getResources().getDimension(R.dimen.stop_padding),
                layout.getPaddingTop(), layout.getPaddingEnd(), layout.getPaddingBottom());

        final String title;
        if (this.markerId == null) {
            title = requireContext().getString(R.string.point_on_map);
        } else {
            // An address marker needs a stored name, so an unknown id or a nameless address aborts
            // with a null view. A missing or unnamed favorite point instead falls back to the
            // generic title.
            if (StopType.ADDRESS == markerType) {
                final AddressWithCoordinate address = AddressDataRepository.getById(this.markerId);
                title = address == null ? null : address.name;
                if (title == null) {
                    return null;
                }
            } else {
                final Favorite favorite = FavoriteRepository.INSTANCE.getById(this.markerId);
                // The favorite's stored JSON is decoded as a MapPoint to read its name.
                final MapPoint dbPoint = favorite == null ? null :
                        (MapPoint) FavoriteRepository.INSTANCE.fromJson(favorite, MapPoint.class);
                title = dbPoint == null || dbPoint.name == null ?
                        requireContext().getString(R.string.point_on_map) : dbPoint.name;
            }
        }

        final View addressName = view.findViewById(R.id.address_name);
        this.textView = (TextView) addressName;
        this.textView.setText(title);

        final View addressImage = view.findViewById(R.id.favorite_point_address_image);
        this.favImage = (ImageView) addressImage;

        final ObjectType objectType = StopType.ADDRESS == markerType ?
                ObjectType.ADDRESS : ObjectType.POINT;

        // Only favorites get their star changed here; otherwise the layout's own image stays.
        if (this.isFavorite(objectType)) {
            final TypedArray filterIcon = requireContext().getTheme()
                    .obtainStyledAttributes(new int[]{R.attr.icon_favorite_selected});
            this.favImage.setImageResource(filterIcon.getResourceId(0, -1));
            filterIcon.recycle();
        }

        this.favImage.setOnClickListener(
                new FavoriteActionClickListener(objectType, this, 3));

        // A non-null activity that does not implement MapListener makes this cast throw.
        final MapListener listener = (MapListener) getActivity();
        if (listener != null) {
            listener.onMapPointChanged(this.point, TransportViews.INSTANCE.measureViewHeight(view));
        }

        return view;
    }

    /**
     * Addresses use the repository's favorite check, while points count as favorites when a
     * favorite row with markerId exists. An unset markerId is never a favorite.
     */
    public final boolean isFavorite(final ObjectType objectType) {
        return this.markerId != null && (ObjectType.ADDRESS == objectType ?
                FavoriteRepository.INSTANCE.isFavorite(this.markerId, objectType) :
                FavoriteRepository.INSTANCE.getById(this.markerId) != null);
    }

    public final void showSelectedMarker(final ImageView imageView, final int markerId,
                                         final LatLng position, final ObjectType objectType) {
        final TypedArray favIcon = requireContext().getTheme()
                .obtainStyledAttributes(new int[]{R.attr.icon_favorite_selected});
        imageView.setImageResource(favIcon.getResourceId(0, -1));
        favIcon.recycle();
        // Selecting the marker clears the plain selected point, and showUnselectedMarker does the
        // reverse, so each call leaves exactly one of the two AppState selections set.
        AppState.selectedMarker = new SelectedMarker(markerId, position,
                objectType == ObjectType.ADDRESS ? StopType.ADDRESS : StopType.POINT,
                false, false);
        AppState.selectedPoint = null;
        // For points the id may be newly created, so it is kept and later isFavorite checks use
        // it.
        if (objectType == ObjectType.POINT) {
            this.markerId = markerId;
        }
    }

    public final void showUnselectedMarker(final ImageView imageView, final int markerId,
                                           final LatLng position, final ObjectType objectType) {
        final TypedArray favIcon = requireContext().getTheme()
                .obtainStyledAttributes(new int[]{R.attr.icon_favorite});
        imageView.setImageResource(favIcon.getResourceId(0, -1));
        favIcon.recycle();
        AppState.selectedMarker = null;
        AppState.selectedPoint = new SelectedMapPoint(
                position, objectType == ObjectType.ADDRESS ? StopType.ADDRESS : StopType.POINT,
                markerId, Boolean.FALSE, null);
        if (objectType == ObjectType.POINT) {
            this.markerId = markerId;
        }
    }

    @Override
    public final void onNameSelected(String name) {
        // A null or empty name is stored as null, and the title then shows the generic point text.
        final MapPoint mapPoint = new MapPoint(this.point,
                (name != null && name.length() > 0) ? name : null);

        final ObjectType objectType = ObjectType.POINT;

        FavoriteRepository.INSTANCE.addOrRemoveFavorite(mapPoint, objectType);
        final ImageView imageView = this.favImage;
        final int markerId;
        // After the point is stored, its favorite id is found by matching the point data.
        // runBlocking holds the calling thread until the coroutine returns, and an interruption is
        // rethrown unchecked.
        try {
            markerId = (Integer) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> new FavoriteIdByDataCoroutine(mapPoint, objectType).invoke(cont));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }

        showSelectedMarker(imageView, markerId, this.point, objectType);
        this.textView.setText(name == null || name.length() == 0 ?
                requireContext().getString(R.string.point_on_map) : name);

        final MapListener listener = (MapListener) getActivity();
        if (listener != null) {
            listener.onDataLoading();
        }
    }

    public static final PointAddressLauncher launcher = new PointAddressLauncher();

    /**
     * showIn removes the fragment found under "point_address_fragment_tag" using the enter_bottom
     * and exit_bottom animations; with no such fragment it does nothing.
     */
    public static final class PointAddressLauncher {
        public final void showIn(final FragmentManager fragmentManager) {
            final Fragment fragment =
                    fragmentManager.findFragmentByTag("point_address_fragment_tag");
            if (fragment != null) {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom);
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }
    }

}
