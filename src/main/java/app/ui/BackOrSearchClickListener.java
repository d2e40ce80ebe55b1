/*
 * Handles two kinds of click in the trip form, chosen by kind: 0 acts as the Back key on the
 * hosting activity, and any other value opens the point search for the origin, prefilled from the
 * origin label.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class BackOrSearchClickListener implements View.OnClickListener {
    public final int kind;
    public final TripFragment owner;

    public BackOrSearchClickListener(TripFragment owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is matched; every other kind value takes the default branch.
        switch (this.kind) {
            case 0: {
                Fragment fragment = this.owner;
                fragment.requireActivity().onBackPressed();
                return;
            }
            default: {
                TripFragment fragment = this.owner;
                TripPointFragment.TripPointNavigator launcher = TripPointFragment.navigator;
                FragmentManager fragmentManager = fragment.requireActivity().getSupportFragmentManager();
                TextView fromText = fragment.fromText;
                // The final true marks the search as picking the origin; the destination search in
                // SettingsOrSearchClickListener passes false.
                launcher.show(fragmentManager, fragment.toSearchText(fromText.getText().toString()), true);
                return;
            }
        }
    }
}
