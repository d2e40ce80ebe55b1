/*
 * Keeps a shared list of selected transport types in step with one transport checkbox, saving the
 * list through the activity after each change. Listeners sharing the same ObjectRef see a
 * replacement list made by any one of them.
 */
package app.ui.click;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import by.braverel.transport.view.SettingActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import transit.model.Setting;

import app.stop.TransportType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TransportCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final CheckBox checkBox;
    public final TransportType transport;
    public final SettingActivity activity;
    public final Setting setting;
    /**
     * Its element is the mutable list of selected transports, swapped for a new list on removal.
     */
    public final Ref.ObjectRef selectedTransports;
    public final int index;

    public TransportCheckListener(Ref.ObjectRef selectedTransports, TransportType transport, SettingActivity activity, Setting setting, int index, CheckBox checkBox) {
        this.selectedTransports = selectedTransports;
        this.transport = transport;
        this.activity = activity;
        this.setting = setting;
        this.index = index;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Ref.ObjectRef selectedTransports = this.selectedTransports;
        TransportType transport = this.transport;
        SettingActivity activity = this.activity;
        Setting setting = this.setting;
        int index = this.index;
        CheckBox checkBox = this.checkBox;
        int i = SettingActivity.DEFAULT_VALUE;

        Intrinsics.checkNotNullParameter(selectedTransports, "$values");
        Intrinsics.checkNotNullParameter(transport, "$transport");
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(setting, "$setting");

        // Checking adds the transport only if absent, so repeated events add no duplicates.
        if (z && !((List) selectedTransports.element).contains(transport)) {
            ((List) selectedTransports.element).add(transport);
            activity.setTransportCheckBoxEnabled(setting, index, transport, true);
            activity.saveTransportSetting((List) selectedTransports.element, setting);
        }

        if (!z && ((List) selectedTransports.element).contains(transport)) {
            // Outside SETTING_TRANSPORT the last selected transport cannot be removed: with [BUS]
            // selected, unchecking BUS re-checks the box and saves nothing. The re-check fires
            // this listener with true, finds BUS present and does nothing.
            if (((List) selectedTransports.element).size() <= 1 && setting.code != app.stop.Setting.SETTING_TRANSPORT) {
                checkBox.setChecked(true);
                return;
            } else {
                ArrayList filtered = new ArrayList();
                Iterator iterator = ((Iterable) selectedTransports.element).iterator();
                while (iterator.hasNext()) {
                    Object item = iterator.next();
                    // Keeps every entry other than this transport, matched through its enum name,
                    // then stores a fresh mutable copy.
                    if ((TransportType) item != TransportType.valueOf(transport.name())) {
                        filtered.add(item);
                    }
                }
                selectedTransports.element = CollectionsKt.toMutableList(filtered);
                activity.setTransportCheckBoxEnabled(setting, index, transport, false);
                activity.saveTransportSetting((List) selectedTransports.element, setting);
            }
        }
    }
}
