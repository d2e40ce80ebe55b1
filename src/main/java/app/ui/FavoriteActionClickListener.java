/*
 * Handles four click actions, chosen by the type given at construction. The owner and data fields
 * are cast differently in each branch. Type 0 opens a ScheduleFragment for a route at the
 * fragment's stop. Type 1 reports null times to a picker callback and closes its dialog. Type 2
 * bumps a stop's use count, opens a StopFragment and tells the map listener. Any other type
 * toggles a favorite for the point shown in a PointAddressFragment. For addresses this goes
 * through the repository toggle. For other favorite types it either opens a naming dialog or
 * deletes the stored favorite synchronously, and then redraws the marker.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.R;
import com.google.android.gms.maps.model.LatLng;
import app.ui.dialog.FavoriteNameDialogFragment;
import app.ui.dialog.TimeSelectionListener;
import app.ui.dialog.WeekdayTimePickerDialogFragment;
import app.nearest.MapListener;
import app.nearest.PointAddressFragment;
import transit.model.Favorite;
import ui.fragments.NearFragment;
import app.repository.AddressDataRepository;
import app.repository.FavoriteRepository;
import app.stop.ObjectType;
import app.transit.AddressWithCoordinate;
import app.transit.LocalizedRouteData;
import app.transit.MapPoint;
import app.transit.NamedMeasure;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class FavoriteActionClickListener implements View.OnClickListener {

    /**
     * 0, 1 and 2 select their branches; every other value reaches the favorite-toggle default
     * branch.
     */
    public final int type;
    /**
     * Its class depends on type: StopRouteFragment, WeekdayTimePickerDialogFragment, NamedMeasure
     * or ObjectType, in branch order.
     */
    public final Object owner;
    /**
     * Its class depends on type: LocalizedRouteData, Dialog, NearFragment or PointAddressFragment,
     * in branch order.
     */
    public final Object data;

    public FavoriteActionClickListener(Object owner, Object data, int type) {
        this.type = type;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                StopRouteFragment stopRouteFragment = (StopRouteFragment) owner;
                LocalizedRouteData localizedRouteData = (LocalizedRouteData) data;
                FragmentManager manager = stopRouteFragment.requireActivity().getSupportFragmentManager();
                int routeId = localizedRouteData.routeId;
                int stopId = stopRouteFragment.stopId;
                ScheduleFragment scheduleFragment = new ScheduleFragment();
                Bundle scheduleFragmentArgs = new Bundle();
                scheduleFragmentArgs.putInt("route_id", routeId);
                scheduleFragmentArgs.putInt("stop_id", stopId);
                scheduleFragmentArgs.putInt("position", Integer.MIN_VALUE);
                scheduleFragment.setArguments(scheduleFragmentArgs);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom);
                // add places the schedule on top of the activity's content view without replacing
                // what is there, and the tag lets other code find it.
                transaction.add(android.R.id.content, scheduleFragment, "schedule_fragment_tag");
                transaction.commit();
                break;
            }
            case 1: {
                WeekdayTimePickerDialogFragment fragment = (WeekdayTimePickerDialogFragment) owner;
                Dialog dialog = (Dialog) data;
                TimeSelectionListener callback = fragment.callback;
                if (callback != null) {
                    // Both time values are passed as null; the dialog is dismissed even when no
                    // callback is set.
                    callback.onTimeSelected(null, null);
                }
                dialog.dismiss();
                break;
            }
            case 2: {
                NamedMeasure $stop = (NamedMeasure) owner;
                NearFragment nearFragment = (NearFragment) data;
                // The stop's use count is increased before the stop screen opens.
                FavoriteRepository.INSTANCE.plusUse($stop.id, ObjectType.STOP);
                FragmentManager manager = nearFragment.getParentFragmentManager();
                int stopId = $stop.id;
                StopFragment stopFragment = new StopFragment();
                Bundle extras = new Bundle();
                extras.putInt("stop_id", stopId);
                stopFragment.setArguments(extras);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom);
                transaction.add(android.R.id.content, stopFragment, "stop_fragment_tag");
                transaction.commit();
                // commit only schedules the transaction, so the map listener is notified before
                // the StopFragment is actually attached.
                MapListener mapListener = nearFragment.mapListener;
                if (mapListener != null) {
                    mapListener.onNavigationChanged();
                }
                break;
            }
            default: {
                ObjectType $favoriteType = (ObjectType) owner;
                PointAddressFragment pointFragment = (PointAddressFragment) data;
                LatLng point;
                // For addresses, markerId is an address id. The repository toggle's boolean result
                // decides whether the selected or the unselected marker is drawn.
                if ($favoriteType == ObjectType.ADDRESS) {
                    // Without a marker, or without a stored coordinate for it, the click does
                    // nothing.
                    if (pointFragment.markerId == null) return;
                    AddressWithCoordinate address = AddressDataRepository.INSTANCE.getById(pointFragment.markerId);
                    point = address == null ? null : address.coordinate;
                    if (point == null) return;
                    FavoriteRepository favoriteRepository = FavoriteRepository.INSTANCE;
                    if (favoriteRepository.addOrRemoveFavorite(pointFragment.markerId, $favoriteType)) {
                        ImageView imageView = pointFragment.favImage;
                        Integer tag = pointFragment.markerId;
                        pointFragment.showSelectedMarker(imageView, tag, point, $favoriteType);
                    } else {
                        ImageView imageView2 = pointFragment.favImage;
                        Integer tag2 = pointFragment.markerId;
                        pointFragment.showUnselectedMarker(imageView2, tag2, point, $favoriteType);
                    }
                    // getActivity returns null once the fragment is detached, and then the refresh
                    // is skipped.
                    MapListener mapListener = (MapListener) pointFragment.getActivity();
                    if (mapListener == null) return;
                    mapListener.onViewTypeChanged();
                    return;
                }
                // A point not yet stored as a favorite of this type only opens the naming dialog;
                // nothing is saved in this branch.
                if (!pointFragment.isFavorite($favoriteType)) {
                    FragmentActivity activity = (AppCompatActivity) pointFragment.requireActivity();
                    new FavoriteNameDialogFragment().show(activity.getSupportFragmentManager(), "favorite_name_dialog_tag");
                    return;
                }
                // Here markerId is used as the favorite's id. The stored JSON is read back as a
                // MapPoint to recover the coordinate needed to redraw the marker.
                if (pointFragment.markerId == null) return;
                int markerId = pointFragment.markerId;
                Favorite favoriteById = FavoriteRepository.INSTANCE.getById(markerId);
                MapPoint mapPoint = null;
                if (favoriteById != null) {
                    mapPoint = FavoriteRepository.INSTANCE.fromJson(favoriteById, MapPoint.class);
                }
                point = mapPoint == null ? null : mapPoint.point;
                // If the favorite or its coordinate is missing, the method returns before deleting
                // anything.
                if (point == null) return;
                int favoriteId = pointFragment.markerId;
                try {
                    // runBlocking makes the delete finish before the marker and label are updated
                    // on this thread.
                    BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, cont) -> FavoriteRepository.INSTANCE.getFavoriteDao().deleteById(favoriteId, cont));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                ImageView imageView3 = pointFragment.favImage;
                Integer tag3 = pointFragment.markerId;
                pointFragment.showUnselectedMarker(imageView3, tag3, point, $favoriteType);
                TextView textView = pointFragment.textView;
                // Once the favorite is removed, the label reverts to the generic point-on-map
                // text.
                textView.setText(pointFragment.requireContext().getString(R.string.point_on_map));
                MapListener mapListener = (MapListener) pointFragment.getActivity();
                if (mapListener == null) return;
                mapListener.onViewTypeChanged();
                break;

            }
        }
    }
}
