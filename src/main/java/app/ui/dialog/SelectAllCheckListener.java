/*
 * Handles the all checkbox of StopRouteFilterDialog by setting every route checkbox to the new
 * state, unless the routes already match it.
 */
package app.ui.dialog;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SelectAllCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final StopRouteFilterDialog owner;

    public SelectAllCheckListener(StopRouteFilterDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        final StopRouteFilterDialog owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        final Map<String, Boolean> map = owner.checkedByRouteNumTransports;
        if (map != null) {
            boolean all;
            if (map.isEmpty()) {
                all = true;
            } else {
                all = true;
                for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                    if (!entry.getValue()) {
                        all = false;
                        break;
                    }
                }
            }

            // Routes are overwritten only when the new state differs from whether every route is
            // already checked. For example, if all routes are checked and the all box becomes
            // checked, nothing changes; an empty map counts as all checked.
            if (isChecked != all) {
                Iterable values = owner.routeCheckBoxes.values();
                Intrinsics.checkNotNullExpressionValue(values, "routeCheckBoxes.values");
                for (CheckBox checkBox : (Iterable<CheckBox>) values) {
                    checkBox.setChecked(isChecked);
                }
            }

        } else {
            // Throws if the owner's map was never initialized.
            Intrinsics.throwUninitializedPropertyAccessException("checkedByRouteNumTransports");
            throw null;
        }
    }
}
