package ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.q_2;
import androidx.fragment.app.v_2;

import by.braverel.transport.R;

import collections.ListUtils;

import app.stop.Setting;
import app.stop.StopEvent;

import app.repository.SettingRepository;

import theme.ThemeCache;

import ui.TripFragment;

import app.ui.transport.LocaleManager;

import java.util.ArrayList;

public final class TransportTabsAdapter extends v_2 {

    public final ArrayList<String> tabs;
    public final Context context;

    /**
     * The order of the tab titles must match the positions handled in k(): routes, stops, trips.
     */
    public TransportTabsAdapter(Context context, q_2 fragmentManager) {
        super(fragmentManager);

        this.context = context;
        tabs = new ArrayList<>();

        tabs.clear();
        tabs.addAll(ListUtils.asList(new String[]{context.getString(R.string.routes), context.getString(R.string.stops), context.getString(R.string.trips)}));
    }

    /**
     * Bolds the tab title and tints its shadow by the cached theme flag. Views without a tab_name
     * text are only made fully opaque.
     */
    public void styleTabTitle(View view) {
        TextView textView = view.findViewById(R.id.tab_name);
        if (textView != null) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        if(textView != null) {
            // The theme setting is read once and cached; a failed read counts as false
            if (ThemeCache.theme == null) {
                Boolean value;
                try {
                    value = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                } catch (Exception e) {
                    value = Boolean.FALSE;
                }
                ThemeCache.theme = value;
            }
            // The cache is static and shared with RouteNumbersAdapter, so both adapters use the
            // same first read.
            Boolean theme = ThemeCache.theme;
            textView.setShadowLayer(1, 0, 0, theme.booleanValue() ? R.color.colorPrimary_Light : R.color.colorDark);
        }
        view.setAlpha(1);
    }

    @Override
    public int c() {
        return tabs.size();
    }

    /**
     * Positions 0 and 1 map to fixed lists. Every other position, including out-of-range ones,
     * gets a trip fragment for departures.
     */
    @Override
    public Fragment k(int position) {
        switch (position) {
            case 0 -> {
                return new RouteListFragment();
            }
            case 1 -> {
                return new StopListFragment();
            }
            default -> {
                return TripFragment.launcher.newInstance(StopEvent.DEPART);
            }
        }
    }

    /**
     * Titles are uppercased with the app's current locale rather than the default one, so language
     * rules follow the chosen locale.
     */
    @Override
    public String d(int position) {
        return tabs.get(position).toUpperCase(LocaleManager.INSTANCE.getCurrentLocale());
    }
}
