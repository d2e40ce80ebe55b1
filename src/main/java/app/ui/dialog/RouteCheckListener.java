/*
 * Reacts to one route checkbox of StopRouteFilterDialog. It records the box's state in the owner's
 * checkedByRouteNumTransports map under routeNumTransports, sets the owner's all checkbox to
 * whether every route is now checked, and asks the owner to refresh its OK button.
 */
package app.ui.dialog;

import android.widget.CompoundButton;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class RouteCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final StopRouteFilterDialog owner;
    /**
     * Key in the owner's map for the checkbox this listener serves.
     */
    public final String routeNumTransports;

    public RouteCheckListener(StopRouteFilterDialog owner, String routeNumTransports) {
        this.owner = owner;
        this.routeNumTransports = routeNumTransports;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final StopRouteFilterDialog owner = this.owner;
        final String routeNumTransports = this.routeNumTransports;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(routeNumTransports, "$routeNumTransports");
        Map<String, Boolean> map = owner.checkedByRouteNumTransports;
        if (map != null) {
            // The map is written first so that the all-checked scan below already sees this
            // change.
            map.put(routeNumTransports, isChecked);
            final CompoundButton allCheckBox = owner.allCheckBox;
            if (allCheckBox != null) {
                final Map<String, Boolean> map2 = owner.checkedByRouteNumTransports;
                if (map2 != null) {
                    // Starts true and turns false at the first unchecked route; for example,
                    // entries A=true and B=false give false, and all true gives true.
                    boolean allChecked = true;
                    if (!map2.isEmpty()) {
                        for (Map.Entry<String, Boolean> entry : map2.entrySet()) {
                            if (!entry.getValue()) {
                                allChecked = false;
                                break;
                            }
                        }
                    }
                    allCheckBox.setChecked(allChecked);
                    // The OK button is refreshed on both paths, whether or not an all checkbox
                    // exists.
                    owner.updateOkButton();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("checkedByRouteNumTransports");
                    throw null;
                }
            }
            owner.updateOkButton();
            return;
        } else {
            // A null map throws UninitializedPropertyAccessException instead of recording the
            // change.
            Intrinsics.throwUninitializedPropertyAccessException("checkedByRouteNumTransports");
            throw null;
        }
    }
}
