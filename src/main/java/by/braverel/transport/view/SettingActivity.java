/*
 * Builds the settings screen and keeps the state it hands back to its caller. onCreate first
 * restores four values, taking a saved bundle when one exists and intent extras otherwise. It then
 * loads the settings of every category except OTHER, blocking until each load ends. For each
 * setting it inflates one row into the trip, data or general layout, picking interval spinners, a
 * checkbox, a value spinner or transport checkboxes by the setting's code and type. Listeners
 * created here receive this activity and call back into its public methods and fields. resultCode
 * is returned in finish, and restartWithSettings relaunches the screen with the four values as
 * extras.
 */
package by.braverel.transport.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import app.repository.LastUpdateRepository;
import app.repository.ScheduleRepository;
import app.repository.SettingRepository;
import app.repository.SettingsByGroupLoader;

import app.stop.Category;
import app.stop.Setting;
import app.stop.TransportType;
import app.stop.ValueType;

import app.ui.click.BaseActivity;
import app.ui.click.DialogActionListener;
import app.ui.click.EmptyDialogClickListener;
import app.ui.click.SettingCheckListener;
import app.ui.click.SettingClickListener;
import app.ui.click.TransportCheckListener;
import app.ui.click.TransportOrdinalComparator;

import app.ui.transport.EnumNameFunction;
import app.ui.transport.LocaleManager;
import app.ui.transport.MinskTimeUtils;
import app.ui.transport.TransportViews;

import by.braverel.transport.R;
import by.braverel.transport.app.App;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlin.text.Regex;

import kotlinx.coroutines.BuildersKt;

import theme.ThemeCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Result code passed to setResult in finish; set to 321 when the shown-transport setting
     * changes or the screen restarts.
     */
    public int resultCode;
    /**
     * Width given to every spinner except the shift-schedule one, which is measured to set this
     * value; carried across restarts and saved state.
     */
    public int spinnerWidth;
    /**
     * When true and the view-type setting is on, onCreate shows the map-language dialog;
     * SettingItemSelectedListener sets it before restarting after a language change.
     */
    public boolean needMapUpdate;
    /**
     * When true, the non-trip settings content is hidden so only trip settings show.
     */
    public boolean isTripView;
    /**
     * Row built for SETTING_TRANSPORT; setTransportCheckBoxEnabled looks up checkboxes in this
     * row, so it stays null until that row is built.
     */
    public View transportListView;

    @SuppressLint("InflateParams")
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt gives 0 for a missing key, so once a bundle exists the saved values always
        // win; the intent extras are read only when there is no saved state, falling back to the
        // field's current value.
        final Integer codeState = savedInstanceState == null ? null : savedInstanceState.getInt("result_code");
        resultCode = codeState == null ? getIntent().getIntExtra("result_code", resultCode) : codeState;

        final Integer widthState = savedInstanceState == null ? null : savedInstanceState.getInt("spinner_width");
        spinnerWidth = widthState == null ? getIntent().getIntExtra("spinner_width", spinnerWidth) : widthState;

        final Boolean mapState = savedInstanceState == null ? null : savedInstanceState.getBoolean("need_map_update");
        needMapUpdate = mapState == null ? getIntent().getBooleanExtra("need_map_update", needMapUpdate) : mapState;

        final Boolean tripState = savedInstanceState == null ? null : savedInstanceState.getBoolean("is_trip_view");
        isTripView = tripState == null ? getIntent().getBooleanExtra("is_trip_view", isTripView) : tripState;

        setContentView(R.layout.activity_settings);
        setupToolbar(R.id.setting_toolbar);

        final LinearLayout tripSettingsLayout = findViewById(R.id.trip_settings);
        final LinearLayout dataSettingsLayout = findViewById(R.id.data_settings);
        final LinearLayout generalSettingsLayout = findViewById(R.id.general_settings);

        if (isTripView) {
            findViewById(R.id.non_trip_settings_content).setVisibility(View.GONE);
        }

        // Categories are rendered in enum declaration order, and OTHER settings never get a row.
        final List<Category> groups = new ArrayList<>();
        for (final Category group : Category.values()) {
            if (group != Category.OTHER) {
                groups.add(group);
            }
        }

        for (final Category group : groups) {
            final List<transit.model.Setting> groupSettings;
            try {
                // runBlocking holds the UI thread until the suspend loader returns, so each
                // group's list is complete before its rows are inflated and the groups are
                // appended in order.
                groupSettings = (List<transit.model.Setting>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, cont) -> new SettingsByGroupLoader(group).load(cont));
            } catch (InterruptedException e) {
                // An interrupted wait is rethrown unchecked, so onCreate fails instead of showing
                // a partial screen.
                throw new IllegalStateException(e);
            }
            for (final transit.model.Setting setting : groupSettings) {
                final LinearLayout settingsView;
                View settingView;
                // The target layout is picked by group; any group other than TRIP or DATA lands in
                // the general layout.
                if (setting.group == Category.TRIP) {
                    settingsView = tripSettingsLayout;
                } else if (setting.group == Category.DATA) {
                    settingsView = dataSettingsLayout;
                } else {
                    settingsView = generalSettingsLayout;
                }

                if (setting.code == Setting.SETTING_TIME_INTERVAL) {
                    settingView = getLayoutInflater().inflate(R.layout.item_setting_interval, null, false);
                    // The stored interval is split into [from, to]; indexOf below returns -1 when
                    // a stored time is not in the resource list.
                    final String[] values = setting.getArrayValue();
                    // each entry is "key,value1;value2;..."
                    final Map<Object, Object> inputValues = new HashMap<>();
                    // Each resource entry becomes a map entry keyed by the text before the comma,
                    // with the ';'-separated tail as its list, so "k,a;b" maps k to [a, b].
                    for (final String value : getResources().getStringArray(R.array.setting_time_interval)) {
                        final List<String> spinnerParts = new Regex(",").split(value, 0);
                        inputValues.put(spinnerParts.get(0), CollectionsKt.toList(new Regex(";").split(spinnerParts.get(1), 0)));
                    }

                    final Spinner settingValueSpinnerFrom = settingView.findViewById(R.id.setting_interval_spinner_from);
                    // MapsKt.getValue throws if the resource array lacks this key, so both
                    // interval keys must be present.
                    final List<String> itemsFrom = (List<String>) MapsKt.getValue(inputValues, "setting_time_interval_from");
                    // Only the from spinner gets a key; the to spinner passes null, which
                    // SettingItemSelectedListener treats as the to slot.
                    setupSpinner(settingValueSpinnerFrom, itemsFrom.indexOf(values[0]), itemsFrom, setting, "setting_time_interval_from");

                    final Spinner settingValueSpinnerTo = settingView.findViewById(R.id.setting_interval_spinner_to);
                    final List<String> itemsTo = (List<String>) MapsKt.getValue(inputValues, "setting_time_interval_to");
                    setupSpinner(settingValueSpinnerTo, itemsTo.indexOf(values[1]), itemsTo, setting, null);
                } else {
                    final int viewId;
                    if (ValueType.ENUM != setting.type) {
                        viewId = R.layout.item_setting;
                    } else {
                        viewId = R.layout.item_transport_setting;
                    }

                    settingView = getLayoutInflater().inflate(viewId, null, false);
                    ((TextView) settingView.findViewById(R.id.setting_name))
                        .setText(setting.code != Setting.SETTING_TIME_INTERVAL && Category.OTHER != setting.group ?
                            getString(getResources().getIdentifier(setting.code.toString().toLowerCase(LocaleManager.INSTANCE.getCurrentLocale()), "string", getPackageName())) : "");
                    ((TextView) settingView.findViewById(R.id.setting_description))
                        .setText(setting.code != Setting.SETTING_TIME_INTERVAL && Category.OTHER != setting.group ?
                            getString(getResources().getIdentifier(setting.code.toString().toLowerCase(LocaleManager.INSTANCE.getCurrentLocale()) + "_description", "string", getPackageName())) : "");

                    if (ValueType.ENUM != setting.type) {
                        final Spinner settingValueSpinner = settingView.findViewById(R.id.setting_spinner_value);
                        // Boolean settings use only the checkbox, so the value spinner is hidden.
                        if (ValueType.BOOLEAN == setting.type) {
                            settingValueSpinner.setVisibility(View.GONE);

                            // The Wi-Fi row is dimmed and made unclickable while the update
                            // setting is off.
                            if (Setting.SETTING_USE_WIFI == setting.code &&
                                    !SettingRepository.getSettingByCode(Setting.SETTING_UPDATE).getBoolean()) {
                                setItemEnabled(settingView, false, true);
                            }

                            // These rows only act in the map view, so they are dimmed while the
                            // view-type setting is false.
                            if (Setting.SETTING_FULL_SCREEN == setting.code ||
                                    Setting.SETTING_LOCK_MAP_ROTATION == setting.code ||
                                    Setting.SETTING_SHOW_FAVORITE_ON_MAP == setting.code ||
                                    Setting.SETTING_ZOOM_CONTROLS == setting.code ||
                                    Setting.SETTING_ACTIVE_MAP == setting.code ||
                                    Setting.SETTING_SHOW_TRIP_SEARCHING == setting.code) {
                                if (!SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
                                    setItemEnabled(settingView, false, true);
                                }
                            }

                            final CheckBox settingValueCheckBox = settingView.findViewById(R.id.setting_checkbox_value);
                            settingValueCheckBox.setChecked(setting.getBoolean());
                            // The listener gets the group layout and this row, which lets it
                            // change sibling rows when the value flips.
                            settingValueCheckBox.setOnCheckedChangeListener(new SettingCheckListener(setting, settingsView, this, settingView));
                        } else {
                            final CheckBox settingValueCheckBox = settingView.findViewById(R.id.setting_checkbox_value);
                            settingValueCheckBox.setVisibility(View.GONE);

                            // Passing no position and no list makes setupSpinner use
                            // setting.values and select the index of setting.value.
                            setupSpinner(settingValueSpinner, null, null, setting, null);

                            // The waiting-time spinner is disabled while the ignore-waiting-time
                            // setting is on; false for the checkbox flag makes setItemEnabled act
                            // on the spinner.
                            if (Setting.SETTING_WAITING_TIME == setting.code) {
                                if (SettingRepository.getSettingByCode(Setting.SETTING_IGNORE_WAITING_TIME).getBoolean()) {
                                    setItemEnabled(settingView, false, false);
                                }
                            }
                        }
                    } else {
                        if (Setting.SETTING_TRANSPORT == setting.code) {
                            transportListView = settingView;
                        }

                        final Iterable<TransportType> transportTypes;
                        // Stored names are upper-cased in the current locale and mapped with
                        // valueOf, which throws for a name that is not a TransportType.
                        if (setting.values == null) {
                            transportTypes = null;
                        } else {
                            final List<TransportType> types = new ArrayList<>();
                            for (final String s : setting.values) {
                                types.add(TransportType.valueOf(s.toUpperCase(LocaleManager.INSTANCE.getCurrentLocale())));
                            }
                            // Sorting by ordinal makes the checkboxes get processed in enum order
                            // regardless of the stored order.
                            transportTypes = CollectionsKt.sortedWith(types, new TransportOrdinalComparator<>());
                        }
                        if (transportTypes != null) {
                            // show transport checkboxes and set their checked states
                            final Ref.ObjectRef<List<TransportType>> activeTransport = new Ref.ObjectRef<>();
                            activeTransport.element = setting.getTransportTypes();
                            for (final TransportType type : transportTypes) {
                                // Each checkbox id is found by name, e.g. BUS resolves to
                                // "bus_checkbox_value".
                                final int checkBoxId = getResources().
                                    getIdentifier(type.toString().toLowerCase(LocaleManager.INSTANCE.getCurrentLocale()) +
                                        "_checkbox_value", "id", getPackageName());
                                final CheckBox transportCheckBox = settingView.findViewById(checkBoxId);

                                // A type without schedule data is skipped only after an update has
                                // been recorded; before the first update every listed type is
                                // shown.
                                if (!ScheduleRepository.isTransportExists(type) &&
                                        LastUpdateRepository.getLastUpdate() != null) {
                                    continue;
                                }
                                transportCheckBox.setVisibility(View.VISIBLE);

                                if (activeTransport.element.contains(type)) {
                                    transportCheckBox.setChecked(true);
                                }

                                // Locked boxes show their state but get no listener, and EXPRESS
                                // is also locked whenever BUS is cached.
                                if (Setting.SETTING_TRANSPORT == setting.code) {
                                    // transport types listed in App.cachedItems cannot be toggled
                                    if (App.cachedItems.contains(type) ||
                                        (TransportType.EXPRESS == type && App.cachedItems.contains(TransportType.BUS))) {
                                        transportCheckBox.setClickable(false);
                                        setViewEnabledState(transportCheckBox, false);
                                        continue;
                                    }
                                }

                                transportCheckBox.setOnCheckedChangeListener(new TransportCheckListener(activeTransport, type, this, setting, checkBoxId, transportCheckBox));
                            }
                        }
                    }
                }
                // The row is added only after it is fully configured, for every setting kind.
                settingsView.addView(settingView);
            }
        }

        ((AppCompatButton) findViewById(R.id.button_reset)).setOnClickListener(new SettingClickListener(this, 0));

        // The dialog cannot be dismissed without a choice; "No" runs DialogActionListener with
        // action 1, while "Yes" only closes it.
        if (needMapUpdate && SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.map_language);
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(R.string.no, new DialogActionListener(this, 1));
            alertDialog.setPositiveButton(R.string.yes, EmptyDialogClickListener.INSTANCE);
            alertDialog.create().show();
        }
    }

    /**
     * Fills a spinner and selects its current value. Items come from itemsList when it is
     * non-empty, otherwise from setting.values, and the method returns without an adapter if both
     * are missing. STRING settings show translated labels while items keep the raw values, so the
     * listener stores the raw value by position.
     */
    public final void setupSpinner(final Spinner settingValueSpinner, final Integer spinnerPosition,
                                   final List<String> itemsList, final transit.model.Setting setting, final String group) {
        final List<String> items;
        if (itemsList == null || itemsList.isEmpty()) {
            if (setting.values == null) {
                return;
            }
            items = setting.values;
        } else {
            items = itemsList;
        }
        final List itemsDescription;
        if (ValueType.STRING == setting.type) {
            // For the shift schedule, "auto" is shown through its string resource and any other
            // item is parsed as a day number for a short weekday name; a non-numeric item throws
            // NumberFormatException.
            if (Setting.SETTING_SHIFT_SCHEDULE == setting.code) {
                itemsDescription = new ArrayList<>();
                for (final String item : items) {
                    itemsDescription.add(item.equals("auto") ?
                            getString(getResources().getIdentifier(item.toLowerCase(LocaleManager.INSTANCE.getCurrentLocale()), "string", getPackageName())) :
                            MinskTimeUtils.getShortDayOfWeekName(Integer.parseInt(item)));
                }
            } else {
                // Other STRING items are each shown through the string resource named by the
                // lower-cased item.
                itemsDescription = new ArrayList<>();
                for (final String item : items) {
                    itemsDescription.add(getString(getResources().getIdentifier(item.toLowerCase(LocaleManager.INSTANCE.getCurrentLocale()), "string", getPackageName())));
                }
            }
        } else {
            // Non-string settings show their raw values unchanged.
            itemsDescription = items;
        }

        final ArrayAdapter<Object> spinnerAdapter = new ArrayAdapter<Object>(this,
                                                                             R.layout.item_spinner,
                                                                             itemsDescription) {

            @NonNull
            @Override
            public View getDropDownView(final int position, final View convertView, @NonNull final ViewGroup parent) {
                final View view = super.getDropDownView(position, convertView, parent);

                // highlight the currently selected item
                if (position == settingValueSpinner.getSelectedItemPosition()) {
                    // The theme flag is read once and cached in ThemeCache; if reading the setting
                    // throws, the light colour is used.
                    if (ThemeCache.darkTheme == null) {
                        Boolean darkMode;
                        try {
                            darkMode = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                        } catch (Exception e) {
                            darkMode = false;
                        }
                        ThemeCache.darkTheme = darkMode;
                    }
                    view.setBackgroundResource(ThemeCache.darkTheme ? R.color.colorWalk_Light : R.color.colorPrimaryDark_Light);
                }

                return view;
            }
        };

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        settingValueSpinner.setAdapter(spinnerAdapter);
        final Ref.IntRef selectedIndex = new Ref.IntRef();
        // The shared index starts at the shown position, or -1 when setting.value is not among the
        // items.
        selectedIndex.element = spinnerPosition == null ? items.indexOf(setting.value) : spinnerPosition;
        settingValueSpinner.setSelection(selectedIndex.element);

        final List<String> finalItems = items;
        // The listener compares against this same IntRef, so the selection callback for the
        // position already shown writes nothing.
        settingValueSpinner.setOnItemSelectedListener(new SettingItemSelectedListener(selectedIndex, setting, group, finalItems, this));

        // Spinners set up before the shift-schedule spinner use whatever spinnerWidth held then,
        // such as the value carried in by restartWithSettings.
        if (Setting.SETTING_SHIFT_SCHEDULE == setting.code) {
            spinnerWidth = TransportViews.INSTANCE.measureViewWidth(settingValueSpinner);
        } else {
            // apply the stored spinner width
            final ViewGroup.LayoutParams params = settingValueSpinner.getLayoutParams();
            params.width = spinnerWidth;
            settingValueSpinner.setLayoutParams(params);
        }

        // Below API 24 the end margin is cleared, but only when the spinner has margin layout
        // params.
        if (Build.VERSION.SDK_INT < 24) {
            // reset the end margin below API 24
            final ViewGroup.LayoutParams params = settingValueSpinner.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMarginEnd(0);
                settingValueSpinner.setLayoutParams(params);
            }
        }
    }

    /**
     * The checkbox flag picks whether the checkbox or the spinner is toggled; the name and
     * description texts are dimmed in both cases.
     */
    public final void setItemEnabled(final View view, final boolean enabled, final boolean checkbox) {
        if (checkbox) {
            final CheckBox checkbox_value = view.findViewById(R.id.setting_checkbox_value);
            checkbox_value.setClickable(enabled);
            setViewEnabledState(checkbox_value, enabled);
        } else {
            final Spinner spinner = view.findViewById(R.id.setting_spinner_value);
            spinner.setEnabled(enabled);
            spinner.setClickable(enabled);
            setViewEnabledState(spinner, enabled);
        }
        setViewEnabledState(view.findViewById(R.id.setting_name), enabled);
        setViewEnabledState(view.findViewById(R.id.setting_description), enabled);
    }

    /**
     * Only the alpha changes, to 1 or 0.4; clickability and enabled state are left to the callers.
     */
    public final void setViewEnabledState(@NonNull View view, boolean enabled) {
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    // stores the transport types as a ';'-joined list sorted by ordinal
    public final void saveTransportSetting(final List<TransportType> transportTypes, final transit.model.Setting setting) {
        // Types are sorted by ordinal, converted by EnumNameFunction and joined with ';' with no
        // length limit, so any input order gives the same stored text.
        final String value = CollectionsKt.joinToString(CollectionsKt.toMutableList((Iterable<TransportType>) CollectionsKt.sortedWith(transportTypes, new OrdinalComparator<>())), ";", "", "", -1, "...", EnumNameFunction.INSTANCE);
        SettingRepository.updateSettingValue(setting, value);
        // A shown-transport change rebuilds the stop filter and sets 321, which finish reports to
        // the caller.
        if (Setting.SETTING_SHOWN_TRANSPORT == setting.code) {
            TransportViews.INSTANCE.buildStopFilter();
            resultCode = 321;
        }
    }

    /**
     * Acts only for SETTING_SHOWN_TRANSPORT and looks up the checkbox inside transportListView.
     */
    public final void setTransportCheckBoxEnabled(final transit.model.Setting setting, final int checkBoxId, final TransportType type, final boolean enabled) {
        if (Setting.SETTING_SHOWN_TRANSPORT != setting.code) {
            return;
        }

        // the express checkbox follows the bus checkbox
        final CheckBox checkBox = transportListView.findViewById(checkBoxId);
        checkBox.setClickable(enabled);
        setViewEnabledState(checkBox, enabled);
        if (type == TransportType.BUS) {
            final int expressCheckBoxId = getResources().getIdentifier(TransportType.EXPRESS.toString().toLowerCase(LocaleManager.INSTANCE.getCurrentLocale()) +
                    "_checkbox_value", "id", getPackageName());
            final CheckBox expressCheckBox = transportListView.findViewById(expressCheckBoxId);
            expressCheckBox.setClickable(enabled);
            setViewEnabledState(expressCheckBox, enabled);
        }
    }

    /**
     * finish runs first, so setResult(321) reaches the caller; the new instance has no saved
     * bundle and reads the four extras in onCreate.
     */
    public final void restartWithSettings() {
        resultCode = 321;
        finish();

        final Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        intent.putExtra("result_code", resultCode);
        intent.putExtra("spinner_width", spinnerWidth);
        intent.putExtra("need_map_update", needMapUpdate);
        intent.putExtra("is_trip_view", isTripView);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish for the caller to receive it.
        setResult(resultCode);
        super.finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // These keys match the ones onCreate reads, so all four values survive recreation.
        outState.putInt("result_code", resultCode);
        outState.putInt("spinner_width", spinnerWidth);
        outState.putBoolean("need_map_update", needMapUpdate);
        outState.putBoolean("is_trip_view", isTripView);
        super.onSaveInstanceState(outState);
    }
}
