/*
 * Runs one of four click actions chosen by kind. Kinds 0 and 1 forward an IntPair or a stop id
 * from a favorites row to the adapter's listener. Kind 2 opens the weekday and time picker for a
 * TripFragment, seeded with that fragment's time and weekday. Any other kind expands or collapses
 * a container, rotates its arrow, and saves whether it is shown both in App.tripButtonShown and in
 * shared preferences.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.transit.IntPair;
import app.ui.dialog.WeekdayTimePickerDialogFragment;
import androidx.appcompat.app.AppCompatActivity;
import org.threeten.bp.LocalTime;

import by.braverel.transport.app.App;

import transit.model.Stop;

public final class ToggleClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ToggleClickListener(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoritesAdapter adapter = (FavoritesAdapter) this.owner;
                IntPair pair = (IntPair) this.payload;
                adapter.favoriteListener.showRouteInfo(pair);
                return;
            }
            case 1: {
                FavoritesAdapter adapter = (FavoritesAdapter) this.owner;
                Stop stop = (Stop) this.payload;
                adapter.favoriteListener.selectTab(stop.id);
                return;
            }
            case 2: {
                TripFragment tripFragment = (TripFragment) this.owner;
                TextView timeView = (TextView) this.payload;
                AppCompatActivity activity = (AppCompatActivity) tripFragment.requireActivity();
                int weekday = tripFragment.weekday;
                // time must not be null, since its hour and minute are read below.
                LocalTime time = tripFragment.time;
                // A non-clickable time view means the time is disabled.
                boolean timeDisabled = !timeView.isClickable();
                WeekdayTimePickerDialogFragment dialog = new WeekdayTimePickerDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("hour", time.getHour());
                bundle.putInt("minute", time.getMinute());
                bundle.putInt("weekday", weekday);
                // These keys carry the dialog's initial state; is_time_disable mirrors the
                // clickability read above.
                bundle.putBoolean("is_time_disable", timeDisabled);
                dialog.setArguments(bundle);
                // selectedTab is set directly on the instance before show, so the dialog opens on
                // tab 1.
                dialog.selectedTab = 1;
                // The tag lets later code find this dialog in the activity's fragment manager.
                dialog.show(activity.getSupportFragmentManager(), "weekday_time_picker_dialog_tag");
                return;
            }
            default: {
                LinearLayout container = (LinearLayout) this.owner;
                ImageView arrow = (ImageView) this.payload;
                if (container.getVisibility() == View.GONE) {
                    container.setVisibility(View.VISIBLE);
                } else {
                    container.setVisibility(View.GONE);
                }
                // The rotation is read after the toggle: hidden gives 180 degrees and shown gives
                // 0.
                arrow.animate().rotation(container.getVisibility() == View.GONE ? 180.0F : 0.0F)
                        .setInterpolator(new AccelerateDecelerateInterpolator());
                App.Accessors appCompanion = App.accessors;
                // The in-memory flag is updated first and then saved below, so both hold the new
                // visibility.
                App.tripButtonShown = container.getVisibility() == View.VISIBLE;
                SharedPreferences.Editor editor = appCompanion.getPreferences().edit();
                editor.putBoolean("is_trip_button_fragment_shown", App.tripButtonShown);
                // apply writes the preference asynchronously without blocking the click.
                editor.apply();
                return;
            }
        }
    }
}
