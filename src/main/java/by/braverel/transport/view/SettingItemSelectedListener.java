/*
 * Writes a spinner choice back to the setting store. A position equal to the shared selectedIndex
 * is ignored, so the initial selection callback writes nothing. Any other position stores the raw
 * value at that position; for the interval setting, the stored pair is rebuilt as 'from;to' from
 * the current array. The index is then updated, and a language change also applies the locale,
 * flags a map update and restarts the activity.
 */
package by.braverel.transport.view;

import android.view.View;
import android.widget.AdapterView;

import app.repository.SettingRepository;

import app.stop.Setting;

import app.ui.transport.LocaleManager;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Ref;

public final class SettingItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final Ref.IntRef selectedIndex;
    public final transit.model.Setting setting;
    /**
     * "setting_time_interval_from" selects slot 0; any other key, including null, selects slot 1.
     */
    public final String settingKey;
    public final List<String> values;
    public final SettingActivity activity;

    @Override
    public void onItemSelected(final AdapterView<?> parentView, final View view, final int position, final long id) {
        if (position != selectedIndex.element) {
            final String newValue;
            if (Setting.SETTING_TIME_INTERVAL == setting.code) {
                // the interval is stored as "from;to"
                final String[] values = SettingRepository.getSettingByCode(Setting.SETTING_TIME_INTERVAL).getArrayValue();
                if ("setting_time_interval_from".equals(settingKey)) {
                    values[0] = this.values.get(position);
                } else {
                    values[1] = this.values.get(position);
                }
                // The pair is joined with no truncation, so [a, b] becomes "a;b".
                newValue = ArraysKt.joinToString(values, ";", "", "", -1, "...", null);
            } else {
                newValue = values.get(position);
            }
            SettingRepository.updateSettingValue(setting, newValue);
            selectedIndex.element = position;
            if (Setting.SETTING_LANGUAGE == setting.code) {
                // change language immediately
                LocaleManager.INSTANCE.applyLanguageSetting(activity.getApplicationContext());
                activity.needMapUpdate = true;
                activity.restartWithSettings();
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parentView) {
    }

    public SettingItemSelectedListener(final Ref.IntRef selectedIndex, final transit.model.Setting setting, final String settingKey, final List<String> values, final SettingActivity activity) {
        this.selectedIndex = selectedIndex;
        this.setting = setting;
        this.settingKey = settingKey;
        this.values = values;
        this.activity = activity;
    }
}
