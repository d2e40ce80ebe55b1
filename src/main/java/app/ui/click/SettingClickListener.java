/*
 * One click listener shared by several screens, with kind choosing the action and owner cast to
 * the matching screen. Kind 0 asks to confirm a settings reset in a non-cancelable yes/no dialog.
 * Kind 1 tells a favorites fragment's map listener that navigation changed, and kind 2 removes a
 * guide fragment. Kind 3 opens a route filter for a stop, and kind 4 closes the trip point screen
 * and its trip fragment. Any other kind flips online mode, saves it to preferences and re-adds the
 * nearest-route fragment.
 */
package app.ui.click;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.R;
import by.braverel.transport.app.App;
import by.braverel.transport.view.SettingActivity;

import kotlin.jvm.internal.Intrinsics;

import app.ui.dialog.StopRouteFilterDialog;

import transit.model.Stop;

import app.nearest.MapListener;
import app.nearest.NearestRouteFragment;

import state.AppState;

import app.ui.FavoriteFragment;
import app.ui.GuideFragment;
import app.ui.StopRouteFragment2;
import app.ui.TripPointFragment;

public final class SettingClickListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public SettingClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                SettingActivity activity = (SettingActivity) owner;
                int i = SettingActivity.DEFAULT_VALUE;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.reset_message);
                // Not cancelable, so the user must choose: no just dismisses, yes hands off to
                // ConfirmResetClickListener.
                builder.setCancelable(false);

                builder.setNegativeButton(R.string.no, EmptyDialogClickListener.INSTANCE);
                builder.setPositiveButton(R.string.yes, ConfirmResetClickListener.INSTANCE);
                builder.create()
                        .show();

                break;
            }
            case 1: {
                FavoriteFragment fragment = (FavoriteFragment) owner;
                FavoriteFragment.Companion companion = FavoriteFragment.Companion;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                MapListener mapListener = fragment.mapListener;
                // The map listener is optional; with none set the click does nothing.
                if (mapListener != null) {
                    mapListener.onNavigationChanged();
                }

                break;
            }
            case 2: {
                GuideFragment fragment = (GuideFragment) owner;
                GuideFragment.GuideLauncher launcher = GuideFragment.launcher;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                // Removal goes through the parent fragment manager, the one that holds this
                // fragment.
                FragmentTransaction ft = fragment.getParentFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();

                break;
            }
            case 3: {
                StopRouteFragment2 fragment = (StopRouteFragment2) owner;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                StopRouteFilterDialog.Companion dialog = StopRouteFilterDialog.Companion;
                AppCompatActivity toolbarActivity = (AppCompatActivity) fragment.requireActivity();
                Stop stop = fragment.stop;

                // stop is set late; a click before it is set throws
                // UninitializedPropertyAccessException instead of opening the dialog.
                if (stop == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("stop");
                    throw null;
                }
                dialog.show(toolbarActivity, stop.id);

                break;
            }
            case 4: {
                TripPointFragment fragment = (TripPointFragment) owner;
                TripPointFragment.TripPointNavigator navigator = TripPointFragment.navigator;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                TripPointFragment.TripPointNavigator navigator2 = TripPointFragment.navigator;
                FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();

                Intrinsics.checkNotNullExpressionValue(fm, "requireActivity().supportFragmentManager");
                // Trip point fragments are removed from the activity's manager first, then the
                // trip fragment is closed if found.
                navigator2.removeExisting(fm);

                // Whatever fragment holds trip_fragment_tag is cast to TripFragmentListener, so it
                // must implement that interface.
                TripPointFragment.TripFragmentListener listener = (TripPointFragment.TripFragmentListener) fragment.getParentFragmentManager().findFragmentByTag("trip_fragment_tag");
                if (listener != null) {
                    listener.close();
                    break;
                }
                break;
            }
            default: {
                NearestRouteFragment fragment = (NearestRouteFragment) owner;
                NearestRouteFragment.NearestRouteHelper helper = NearestRouteFragment.helper;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                App.Accessors accessors = App.accessors;
                SharedPreferences.Editor editor = accessors.getPreferences().edit();
                Intrinsics.checkNotNullExpressionValue(editor, "editor");

                AppState appState = AppState.INSTANCE;
                // The flag is flipped in memory, then stored as a JSON boolean under is_online_on;
                // apply writes it in the background.
                AppState.isOnlineOn = !AppState.isOnlineOn;
                editor.putString("is_online_on", accessors.getGson().toJson(AppState.isOnlineOn));
                editor.apply();

                NearestRouteFragment.NearestRouteHelper helper2 = NearestRouteFragment.helper;
                FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fm, "requireActivity().supportFragmentManager");

                // The nearest-route fragment is added after the flag changes, so it sees the new
                // value.
                helper2.addFragment(fm);

                break;
            }
        }
    }
}
