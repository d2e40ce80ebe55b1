/*
 * Pages a stop screen into two tabs, a scoreboard and a route list, both built for the same stop
 * id. Titles are loaded once from string resources, getCount follows their number, and
 * getPageTitle upper-cases them in the app's locale. styleTabView bolds a tab label and gives it a
 * shadow whose colour follows the cached theme setting.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.repository.SettingRepository;
import theme.ThemeCache;
import app.ui.transport.LocaleManager;
import app.stop.Setting;

import by.braverel.transport.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class StopTabsAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    public final int stopId;
    public final ArrayList<String> tabs;

    public StopTabsAdapter(Context context, int stopId, FragmentManager fm) {
        super(fm);
        this.context = context;
        this.stopId = stopId;
        this.tabs = new ArrayList<>();
        this.tabs.clear();
        // Title order fixes positions: 0 is the scoreboard and 1 is routes, matching the branches
        // in getItem.
        List<String> tabNames = Arrays.asList(
                new String[]{context.getString(R.string.scoreboard), context.getString(R.string.routes)});
        this.tabs.addAll(tabNames);
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment;
        // Position 0 gets StopRouteFragment2; every other position, here only 1, gets
        // StopRouteFragment, and each call creates a new instance.
        if (position == 0) {
            fragment = new StopRouteFragment2();
            Bundle bundle = new Bundle();
            bundle.putInt("stop_id", this.stopId);
            fragment.setArguments(bundle);
        } else {
            fragment = new StopRouteFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("stop_id", this.stopId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public final String getPageTitle(int position) {
        // A position outside the two titles throws IndexOutOfBoundsException.
        String title = this.tabs.get(position);
        Locale currentLocale = LocaleManager.INSTANCE.getCurrentLocale();
        // Upper-casing uses the locale from LocaleManager, not the device default.
        return title.toUpperCase(currentLocale);
    }

    @Override
    public final int getCount() {
        return this.tabs.size();
    }

    public final void styleTabView(View tabLayout) {
        TextView tabTextView = (TextView) tabLayout.findViewById(R.id.tab_name);
        if (tabTextView != null) {
            // Style 1 is Typeface.BOLD; a null family keeps the view's default typeface.
            tabTextView.setTypeface(null, 1);
        }

        if (tabTextView != null) {
            // The theme setting is read once and cached.
            if (ThemeCache.darkTheme == null) {
                Boolean loaded;
                try {
                    loaded = SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean();
                } catch (Exception e) {
                    // Any exception while reading the setting counts as the light theme, and that
                    // fallback is cached too.
                    loaded = Boolean.FALSE;
                }
                ThemeCache.darkTheme = loaded;
            }
            Boolean darkTheme = ThemeCache.darkTheme;
            // A dark theme gets a light shadow and a light theme a dark one, so the shadow
            // contrasts with the theme.
            int shadowColorRes = darkTheme.booleanValue() ? R.color.colorPrimary_Light : R.color.colorDark;
            // Radius 1 with zero offset draws a thin halo centred on the text.
            tabTextView.setShadowLayer(1.0F, 0.0F, 0.0F, this.context.getResources().getColor(shadowColorRes));
        }

        // Full alpha makes the tab opaque whatever alpha it had before.
        tabLayout.setAlpha(1.0F);
    }

}
