/*
 * Shows a compact card for one stop with its name, routes, trip buttons and actions for favorite,
 * fixed time and route filter. onCreateView loads the stop named by the "stop_id" argument, wires
 * the actions to shared click listeners, and reports the stop position and card height to the
 * hosting activity. onTimeSelected posts a sticky marker event for the stored stop carrying the
 * chosen day and time. The launcher removes the card by its tag.
 */
package app.nearest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;

import app.repository.FavoriteRepository;
import app.repository.StopRepository;
import app.stop.ObjectType;
import app.transit.SelectedMarker;
import app.ui.FavoriteClickListener;
import app.ui.click.ActionClickListener;
import app.ui.click.FragmentClickListener;
import app.ui.click.ViewClickListener;
import app.ui.dialog.TimeSelectionListener;
import app.ui.transport.MinskTimeUtils;
import app.ui.transport.TransportViews;
import by.braverel.transport.R;
import app.event.MarkerEvent;
import org.greenrobot.eventbus.EventBus;
import org.threeten.bp.LocalTime;
import transit.model.Stop;

public final class StopShortFragment extends TripButtonFragment
        implements TimeSelectionListener {

    public Stop stop;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflation happens before the stop lookup, so an unknown id still inflates a view and
        // then returns null.
        final View view = inflater.inflate(R.layout.fragment_stop_short, container, false);

        final int stopId = requireArguments().getInt("stop_id");
        final Stop stop = StopRepository.INSTANCE.getById(stopId);
        if (stop == null) {
            return null;
        }
        this.stop = stop;
        view.setOnClickListener(new FragmentClickListener(this, 4));

        // Stop coordinates are stored as integers scaled by 100000
        updateTripButtons(view, new LatLng(this.stop.lat / 100000d, this.stop.lng / 100000d), true);
        final RelativeLayout layout = view.findViewById(R.id.item_stop_layout);

        // The left side gets double_stop_padding here, unlike the single stop_padding on the point
        // card.
        layout.setPadding((int) getResources().getDimension(R.dimen.double_stop_padding),
                layout.getPaddingTop(), layout.getPaddingEnd(), layout.getPaddingBottom());

        final TextView textView = view.findViewById(R.id.stop_name);
        textView.setText(this.stop.getLocalizedName());

        final LinearLayout routesLayout = view.findViewById(R.id.stop_routes_layout);

        TransportViews.INSTANCE.addRouteRows(this.stop.id,
                routesLayout, false);

        final ImageView favImage = view.findViewById(R.id.favorite_stop_image);
        // Only favorites get their star icon changed here.
        if (FavoriteRepository.INSTANCE.isFavorite(this.stop.id, ObjectType.STOP)) {
            favImage.setImageResource(TransportViews.INSTANCE.getThemeAttrResource(requireContext(),
                    R.attr.icon_favorite_selected));
        }
        favImage.setOnClickListener(new FavoriteClickListener(this, favImage, 1));

        final ImageView fixTimeView = view.findViewById(R.id.stop_fix_time_image);
        TransportViews.INSTANCE.setSelectableBackground(fixTimeView);
        fixTimeView.setVisibility(View.VISIBLE);
        fixTimeView.setOnClickListener(new ViewClickListener(this, 3));

        final ImageView filterRouteView = view.findViewById(R.id.stop_filter_route_image);
        TransportViews.INSTANCE.setSelectableBackground(filterRouteView);
        filterRouteView.setVisibility(View.VISIBLE);
        filterRouteView.setOnClickListener(new ActionClickListener(this, 3));

        // The cast throws if a non-null activity is not a MapListener. The position uses the same
        // 100000 scale as the trip buttons, e.g. a stored lat of 5390000 gives 53.9.
        final MapListener listener = (MapListener) getActivity();
        if (listener != null) {
            listener.onMapPointChanged(new LatLng(this.stop.lat / 100000d, this.stop.lng / 100000d),
                    TransportViews.INSTANCE.measureViewHeight(view));
        }

        return view;
    }

    @Override
    public final void onTimeSelected(Integer scheduleDayIndex,
                                     LocalTime fixedTimestamp) {
        // A sticky post keeps this latest event for subscribers that register later. A null time
        // sends null minutes, so only the day index is fixed.
        EventBus.getDefault().postSticky(
                new MarkerEvent(new SelectedMarker(this.stop),
                        fixedTimestamp == null ? null :
                                MinskTimeUtils.INSTANCE.toMinutes(fixedTimestamp),
                        scheduleDayIndex));
    }

    public static final StopShortLauncher launcher = new StopShortLauncher();

    /**
     * showIn removes the fragment under "stop_short_fragment_tag" with the bottom animations, or
     * does nothing if it is not found.
     */
    public static final class StopShortLauncher {
        public final void showIn(final FragmentManager fragmentManager) {
            final Fragment fragment =
                    fragmentManager.findFragmentByTag("stop_short_fragment_tag");
            if (fragment != null) {
                final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom);
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }
    }

}
