/*
 * Applies a toggled settings switch: the new value is saved through SettingRepository, then side
 * effects tied to the setting's code run. Depending on the code it enables or disables a
 * neighbouring row, schedules or cancels background updates, starts or stops scoreboard fetching,
 * clears trip search state, sets the activity's resultCode, or reloads the theme and restarts the
 * activity.
 */
package app.ui.click;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import by.braverel.transport.view.SettingActivity;

import event.ScoreboardEvent;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;

import app.repository.SettingRepository;

import state.AppState;

import transit.model.Setting;
import app.stop.StopType;

import theme.ThemeCache;

import app.transit.SelectedMarker;

import app.transport.updatedata.ScoreboardFetcher;
import app.transport.updatedata.UpdateScheduler;

public final class SettingCheckListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * The setting this switch edits, its row container, the owning activity and the row view are
     * captured once and read on each change.
     */
    public final Setting setting;
    public final LinearLayout layout;
    public final SettingActivity activity;
    public final View settingView;

    public SettingCheckListener(Setting setting, LinearLayout linearLayout, SettingActivity settingActivity, View view) {
        this.setting = setting;
        this.layout = linearLayout;
        this.activity = settingActivity;
        this.settingView = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        Setting setting = this.setting;
        LinearLayout linearLayout = this.layout;
        SettingActivity settingActivity = this.activity;
        View view = this.settingView;
        int i = SettingActivity.DEFAULT_VALUE;

        Intrinsics.checkNotNullParameter(setting, "$setting");
        Intrinsics.checkNotNullParameter(linearLayout, "$layout");
        Intrinsics.checkNotNullParameter(settingActivity, "this$0");
        Intrinsics.checkNotNullParameter(view, "$settingView");

        // Saved before any side effect, so the theme branch below reads back the new value.
        SettingRepository.updateSettingValue(setting, z);

        if (setting.code == app.stop.Setting.SETTING_UPDATE) {
            // For the update setting the layout's last child is the row it controls, enabled only
            // while updates are on.
            View child = linearLayout.getChildAt(linearLayout.getChildCount() - 1);

            Intrinsics.checkNotNullExpressionValue(child, "view");

            settingActivity.setItemEnabled(child, z, true);
            linearLayout.updateViewLayout(child, child.getLayoutParams());

            if (z) {
                // Turning updates on schedules them with false; turning them off cancels pending
                // ones.
                UpdateScheduler.scheduleUpdate(false);
            } else {
                UpdateScheduler.cancelUpdates();
            }
        }

        if (setting.code == app.stop.Setting.SETTING_IGNORE_WAITING_TIME) {
            // The row right after this setting's view is enabled only while ignoring waiting time
            // is off.
            View child = linearLayout.getChildAt(linearLayout.indexOfChild(view) + 1);

            Intrinsics.checkNotNullExpressionValue(child, "view");

            settingActivity.setItemEnabled(child, !z, false);
            linearLayout.updateViewLayout(child, child.getLayoutParams());
        }

        if (setting.code == app.stop.Setting.SETTING_ONLINE_SCOREBOARD) {
            if (z) {
                AppState appState = AppState.INSTANCE;
                // Fetching resumes only if online mode is on, a marker is selected, its info is
                // shown and it is a stop marker; its id is then scheduled.
                if (AppState.isOnlineOn && AppState.selectedMarker != null && AppState.showMarkerInfo) {
                    StopType.Companion bitmapHelper = StopType.Companion;
                    SelectedMarker selectedMarker = AppState.selectedMarker;

                    if (bitmapHelper.isStopMarker(selectedMarker == null ? null : selectedMarker.type)) {
                        ScoreboardFetcher fetcher = ScoreboardFetcher.INSTANCE;
                        SelectedMarker selectedMarker2 = AppState.selectedMarker;
                        Intrinsics.checkNotNull(selectedMarker2);
                        fetcher.schedule(selectedMarker2.id);
                    }
                }
            } else {
                // Stops the fetcher, empties the shared scoreboards and posts a ScoreboardEvent so
                // subscribers see the cleared state.
                ScoreboardFetcher.INSTANCE.cancel();
                AppState appState2 = AppState.INSTANCE;
                AppState.scoreboards.set(null);

                EventBus eventHub = EventBus.getDefault();
                eventHub.post(new ScoreboardEvent());
            }
        }

        switch (setting.code) {
            case SETTING_SHOW_TRIP_SEARCHING:
                AppState appState = AppState.INSTANCE;
                AppState.fromPoint = null;
                AppState.toPoint = null;
                AppState.trips = null;
                AppState.shapes = null;

                AppState.fromPoint = null;
                AppState.toPoint = null;
                break;
            case SETTING_FULL_SCREEN:
            case SETTING_ZOOM_CONTROLS:
                // Full-screen and zoom-control changes both set the activity's resultCode to 321.
                settingActivity.resultCode = 321;
                break;
            case SETTING_THEME:
                Boolean isDarkTheme;

                try {
                    // Any exception while reading the theme back, such as a missing setting, falls
                    // back to false.
                    isDarkTheme = SettingRepository.getSettingByCode(app.stop.Setting.SETTING_THEME).getBoolean();
                } catch (Exception e) {
                    isDarkTheme = Boolean.FALSE;
                }

                // The cache is set before the restart so the rebuilt activity reads the new value.
                ThemeCache.darkTheme = isDarkTheme;
                settingActivity.restartWithSettings();
                break;
            default:
                break;
        }
    }
}
