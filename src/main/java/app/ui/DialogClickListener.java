/*
 * Handles a click in one of two roles, chosen by the type given at construction. Type 0 selects an
 * address search result. It bumps the address's use count and passes a map point to the adapter's
 * listener. Any other type applies the route checkboxes of a StopRouteFilterDialog. It builds a
 * per-transport filter from the checked routes, saves it synchronously, then notifies the dialog's
 * listeners and dismisses the dialog. The two Object fields are cast differently in each branch,
 * so the constructor arguments must match the type.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.ui.dialog.StopRouteFilterDialog;
import app.nearest.MapListener;
import app.repository.AddressDataRepository;
import app.repository.FavoriteRepository;
import app.repository.FilteredRoutesUpdater;
import app.repository.SettingRepository;
import app.stop.ObjectType;
import app.stop.Setting;
import app.stop.StopType;
import app.stop.TransportType;
import app.transit.AddressWithCoordinate;
import app.transit.SelectedMapPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;

public final class DialogClickListener implements View.OnClickListener {

    /**
     * Selects the onClick branch: 0 handles a search result, and every other value applies the
     * route filter.
     */
    public final int type;
    public final int stopId;
    /**
     * Cast to SearchResultAdapter for type 0 and to StopRouteFilterDialog otherwise; passing the
     * wrong object for the chosen type throws ClassCastException on click.
     */
    public final Object dialogParent;
    /**
     * Holds the display name String for type 0, or the Dialog to dismiss for the filter branch.
     */
    public final Object dialogData;


    public DialogClickListener(int stopId, Object dialogParent, Object dialogData, int type) {
        this.type = type;
        this.stopId = stopId;
        this.dialogParent = dialogParent;
        this.dialogData = dialogData;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                SearchResultAdapter parent = (SearchResultAdapter) dialogParent;
                String name = (String) dialogData;
                // When no address is stored under stopId, nothing happens: the use count is not
                // bumped and no listener is called.
                AddressWithCoordinate address = AddressDataRepository.INSTANCE.getById(stopId);
                if (address != null) {
                    // The use count is increased before the listener runs, even when the adapter
                    // has no listener set.
                    FavoriteRepository.INSTANCE.plusUse(stopId, ObjectType.ADDRESS);
                    SearchResultAdapter.ResultSelectListener listener = parent.listener;
                    if (listener != null) {
                        listener.onResultSelected(name, new SelectedMapPoint(address.coordinate, StopType.ADDRESS, stopId, null, null, 24));
                    }
                }
                break;
            }
            default: {
                StopRouteFilterDialog parent = (StopRouteFilterDialog) dialogParent;
                Dialog dialog = (Dialog) dialogData;

                // Stays null when every route is checked, so a null filter is saved, meaning no
                // restriction.
                Map<TransportType, List<String>> localizedFilter = null;
                // no filter is stored when every route is checked
                boolean isCheckedAreRoutes = true;
                // An empty checkbox map skips the loop and keeps the flag true, so it also results
                // in a null filter.
                if (!parent.checkedByRouteNumTransports.isEmpty()) {
                    for (Map.Entry<String, Boolean> entry : parent.checkedByRouteNumTransports.entrySet()) {
                        if (!entry.getValue()) {
                            isCheckedAreRoutes = false;
                            break;
                        }
                    }
                }

                if (!isCheckedAreRoutes) {
                    localizedFilter = new LinkedHashMap<>();
                    Map<String, Boolean> m = new LinkedHashMap<>();
                    // Only the checked routes go into the filter; unchecked entries are dropped
                    // here.
                    for (Map.Entry<String, Boolean> e : parent.checkedByRouteNumTransports.entrySet()) {
                        if (e.getValue()) {
                            m.put(e.getKey(), e.getValue());
                        }
                    }
                    // keys have the form "routeNum,TRANSPORT_TYPE"
                    for (Map.Entry<String, Boolean> entry : m.entrySet()) {
                        String key = entry.getKey();
                        // A key "7,T" splits into ["7", "T"], so route "7" is appended under
                        // TransportType.valueOf("T"). A second part that is not an exact constant
                        // name makes valueOf throw IllegalArgumentException.
                        List<String> strings = StringsKt.split(key, new String[]{","}, false, 0);
                        TransportType type = TransportType.valueOf(strings.get(1));
                        // Routes are grouped into one list per transport type, in the iteration
                        // order of the LinkedHashMap.
                        List<String> routeNums = localizedFilter.get(type);
                        if (routeNums == null) {
                            routeNums = new ArrayList<>();
                        }
                        routeNums.add(strings.get(0));
                        localizedFilter.put(type, routeNums);
                    }
                }
                // The filter is copied into a final local because the coroutine lambda below can
                // only capture effectively-final variables.
                final Map<TransportType, List<String>> conditions = localizedFilter;
                Boolean update;
                try {
                    // runBlocking holds the clicking thread until the updater finishes, and its
                    // result says whether anything changed.
                    update = (Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                            (scope, cont) -> new FilteredRoutesUpdater(stopId, conditions).update(cont));
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // Listeners are told only when the updater reports a change; the map listener is
                // told only when the view-type setting is also true.
                if (update) {
                    StopRouteFilterDialog.Listener parentListener = parent.listener;
                    if (parentListener != null) {
                        parentListener.onRoutesChanged();
                    }
                    if (SettingRepository.INSTANCE.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
                        MapListener mapListener = parent.mapListener;
                        if (mapListener != null) {
                            mapListener.onViewTypeChanged();
                        }
                    }
                }
                // The dialog closes whether or not the filter changed.
                dialog.dismiss();
                break;
            }
        }
    }
}
