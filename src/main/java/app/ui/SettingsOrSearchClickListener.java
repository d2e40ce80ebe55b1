/*
 * Handles two clicks of the trip form: kind 0 opens the settings screen flagged as opened from the
 * trip view, and any other kind opens the point search for the destination, prefilled from the
 * destination label.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import by.braverel.transport.view.SettingActivity;

public final class SettingsOrSearchClickListener implements View.OnClickListener {
    public final int kind;
    public final TripFragment owner;

    public SettingsOrSearchClickListener(TripFragment owner2, int i) {
        this.kind = i;
        this.owner = owner2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Fragment fragment = this.owner;
                Intent intent = new Intent(fragment.requireContext(), SettingActivity.class);
                intent.putExtra("is_trip_view", true);
                // getHost is null when the fragment is detached; the click then fails with
                // IllegalStateException instead of starting the activity.
                Object host = fragment.getHost();
                if (host == null) {
                    throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                }
                fragment.startActivity(intent);
                return;
            }
            default: {
                TripFragment fragment = this.owner;
                TripPointFragment.TripPointNavigator launcher = TripPointFragment.navigator;
                FragmentManager fragmentManager = fragment.requireActivity().getSupportFragmentManager();
                TextView toText = fragment.toText;
                // false marks the search as picking the destination, the counterpart of the origin
                // search in BackOrSearchClickListener.
                launcher.show(fragmentManager, fragment.toSearchText(toText.getText().toString()), false);
                return;
            }
        }
    }
}
