/*
 * Pager adapter for three fixed tabs: routes, stops and trips. Titles come from string resources
 * and are uppercased in the current locale each time they are asked for. getItem builds a new
 * fragment for each position. styleTabTitle bolds a tab's title and gives it a shadow colored by
 * the theme flag that is shared with the route adapter.
 */
package ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import by.braverel.transport.R;

import kotlin.collections.CollectionsKt;

import app.stop.Setting;
import app.stop.StopEvent;

import app.repository.SettingRepository;

import theme.ThemeCache;

import app.ui.TripFragment;

import app.ui.transport.LocaleManager;

import java.util.ArrayList;

public final class TransportTabsAdapter extends FragmentPagerAdapter {

    public final ArrayList<String> tabs;
    public final Context context;

    public TransportTabsAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.context = context;
        tabs = new ArrayList<>();

        tabs.clear();
        // The order of this list must match the position cases in getItem, or titles and pages
        // would not line up.
        tabs.addAll(CollectionsKt.listOf(new String[]{context.getString(R.string.routes), context.getString(R.string.stops), context.getString(R.string.trips)}));
    }

    public void styleTabTitle(View view) {
        TextView textView = view.findViewById(R.id.tab_name);
        if (textView != null) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        if(textView != null) {
            // The theme setting is read once and cached; a failed read counts as false
            if (ThemeCache.darkTheme == null) {
                Boolean value;
                try {
                    value = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                } catch (Exception e) {
                    value = Boolean.FALSE;
                }
                // Once set, the shared flag stops the setting from being read again while the
                // field stays non-null, here or in RouteNumbersAdapter.
                ThemeCache.darkTheme = value;
            }
            Boolean theme = ThemeCache.darkTheme;
            textView.setShadowLayer(1, 0, 0, ContextCompat.getColor(context, theme.booleanValue() ? R.color.colorPrimary_Light : R.color.colorDark));
        }
        view.setAlpha(1);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields the departures trip fragment, so position 2 and
        // any out-of-range value alike get it.
        switch (position) {
            case 0 -> {
                return new RouteListFragment();
            }
            case 1 -> {
                return new StopListFragment();
            }
            default -> {
                return TripFragment.launcher.createFragment(StopEvent.DEPART);
            }
        }
    }

    @Override
    public String getPageTitle(int position) {
        // tabs keeps the resource text unchanged; uppercasing happens on each call.
        return tabs.get(position).toUpperCase(LocaleManager.INSTANCE.getCurrentLocale());
    }
}
