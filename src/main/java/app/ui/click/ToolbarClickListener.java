/*
 * One click listener shared by eight screens; `caseId` chooses the branch and the type `target` is
 * cast to. Case 0 is the up arrow set up by `BaseActivity.setupToolbar`. Case 1 toggles the search
 * panel on the main screen and switches between full screen and visible bars. Case 4 flips the
 * online flag, saves it right away and refreshes the stop route screen. The other cases forward to
 * back navigation, feedback, a map listener, the current location or a button listener.
 */
package app.ui.click;

import android.content.SharedPreferences;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.nearest.MapFragment;
import app.nearest.MapListener;
import app.nearest.NearestRouteFragment;
import app.nearest.SearchFragment;
import app.nearest.ToolbarButtonFragment;
import app.repository.SettingRepository;
import app.stop.Setting;
import app.ui.ScheduleFragment;
import app.ui.StopRouteFragment2;

import by.braverel.transport.R;
import by.braverel.transport.app.App;
import by.braverel.transport.view.MainActivity;
import by.braverel.transport.view.PolicyActivity;

import event.ScoreboardEvent;

import location.LocationProvider;

import state.AppState;

import kotlin.jvm.internal.Intrinsics;

import ui.fragments.NearFragment;

public final class ToolbarClickListener implements View.OnClickListener {
    public final Object target;
    public final int caseId;

    public ToolbarClickListener(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        boolean shown;
        switch (caseId) {
            case 0: /* BaseActivity */
                BaseActivity baseActivity = (BaseActivity) target;
                Intrinsics.checkNotNullParameter(baseActivity, "this$0");
                // Calls `onBackPressed`, so the click acts the same as the system back button.
                baseActivity.onBackPressed();
                break;
            case 1: /* MainActivity */
                MainActivity activity1 = (MainActivity) target;
                int DEFAULT_INT1 = MainActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                // Detail fragments are closed before the search panel is toggled.
                activity1.closeDetailFragments();
                SearchFragment.Companion companion1 = SearchFragment.Companion;
                FragmentManager supportFragmentManager = activity1.getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
                Fragment searchFragment = supportFragmentManager.findFragmentByTag("search_fragment_tag");
                // Only a visible search fragment is removed. One that exists but is hidden is
                // shown again instead of being added a second time under the same tag.
                if (searchFragment != null && searchFragment.isVisible()) {
                    companion1.removeSearchFragment(supportFragmentManager);
                    shown = false;
                } else {
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_top, R.anim.exit_top);
                    if (searchFragment == null) {
                        // The new fragment goes into `R.id.main_activity` under the tag looked up
                        // above, so the next click finds it.
                        transaction.add(R.id.main_activity, new SearchFragment(), "search_fragment_tag");
                    } else {
                        transaction.show(searchFragment);
                    }
                    transaction.commit();
                    shown = true;
                }
                // When the panel is shown, the system bars and the app bar are made visible. When
                // it is removed, the activity goes back to full screen.
                if (shown) {
                    activity1.showSystemBars();
                    activity1.showAppBar();
                } else {
                    activity1.applyFullScreen();
                }
                break;
            case 2: /* PolicyActivity */
                PolicyActivity activity2 = (PolicyActivity) target;
                int DEFAULT_VALUE2 = PolicyActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                activity2.sendFeedback();
                break;
            case 3: /* ScheduleFragment */
                ScheduleFragment fragment3 = (ScheduleFragment) target;
                Intrinsics.checkNotNullParameter(fragment3, "this$0");
                ComponentActivity activity3 = fragment3.getActivity();
                if (activity3 != null) {
                    activity3.onBackPressed();
                    break;
                }
                break;
            case 4: /* StopRouteFragment2 */
                StopRouteFragment2 fragment4 = (StopRouteFragment2) target;
                Intrinsics.checkNotNullParameter(fragment4, "this$0");
                App.Accessors accessors2 = App.accessors;
                SharedPreferences.Editor edit = accessors2.getPreferences().edit();
                Intrinsics.checkNotNullExpressionValue(edit, "editor");
                AppState appState2 = AppState.INSTANCE;
                // The flag is flipped in `AppState` and written at once under `is_online_on`, with
                // the same key and JSON form as `BaseActivity.onPause`. It is therefore saved
                // before the next pause happens.
                AppState.isOnlineOn = !AppState.isOnlineOn;
                edit.putString("is_online_on", accessors2.getGson().toJson(AppState.isOnlineOn));
                edit.apply();
                // When the view-type setting is on, the nearest route fragment is added to the
                // activity's fragment manager through its helper, before the fragment is updated
                // below.
                if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
                    NearestRouteFragment.NearestRouteHelper nearestRouteHelper1 = NearestRouteFragment.helper;
                    FragmentManager supportFragmentManager2 = fragment4.requireActivity().getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(supportFragmentManager2, "requireActivity().supportFragmentManager");
                    nearestRouteHelper1.addFragment(supportFragmentManager2);
                }
                // The fragment is updated by a direct call with a new `ScoreboardEvent`, not
                // through an event bus.
                fragment4.updateFragmentByScoreboard(new ScoreboardEvent());
                break;
            case 5: /* NearFragment */
                NearFragment fragment5 = (NearFragment) target;
                Intrinsics.checkNotNullParameter(fragment5, "this$0");
                MapListener mapListener1 = fragment5.mapListener;
                // Without a map listener the click does nothing.
                if (mapListener1 != null) {
                    mapListener1.onNavigationChanged();
                    break;
                }
                break;
            case 6: /* MapFragment */
                MapFragment mapFragment = (MapFragment) target;
                Intrinsics.checkNotNullParameter(mapFragment, "this$0");
                // When `LocationProvider.hasPermission` returns false, the click does nothing.
                if (LocationProvider.hasPermission(mapFragment.requireContext(), true)) {
                    mapFragment.focusOnCurrentLocation();
                    break;
                }
                break;
            default: /* ToolbarButtonFragment */
                ToolbarButtonFragment fragment7 = (ToolbarButtonFragment) target;
                ToolbarButtonFragment.Companion companion2 = ToolbarButtonFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment7, "this$0");
                ToolbarButtonFragment.Listener listener = fragment7.listener;
                // Without a listener the click does nothing.
                if (listener != null) {
                    listener.onToolbarButtonClick();
                    break;
                }
                break;
        }
    }
}
